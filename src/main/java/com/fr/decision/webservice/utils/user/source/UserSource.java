package com.fr.decision.webservice.utils.user.source;

import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.stable.query.condition.QueryCondition;

/**
 * Where users come from (added by hand, or synchronised from a data set): which records belong to
 * it and how its passwords are encoded.
 */
public interface UserSource {

    /**
     * Narrows the condition (a new one when null) to the records this source shows.
     */
    QueryCondition createSourceCondition(QueryCondition condition);

    /**
     * The encoder of the passwords of this source's users.
     */
    PasswordValidator getPasswordValidator();
}
