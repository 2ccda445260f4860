package com.fr.decision.webservice.utils.user.source;

import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.privilege.encrpt.PasswordValidatorFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * The users, departments, posts and roles kept by hand: records made by a data set sync are not
 * shown; passwords are encoded as the manual encryption config says.
 */
public class ManualUserSource implements UserSource {

    /**
     * The only instance; the constructor is private.
     */
    public static final ManualUserSource KEY = new ManualUserSource();

    private ManualUserSource() {
    }

    @Override
    public QueryCondition createSourceCondition(QueryCondition condition) {
        QueryCondition result = condition == null ? QueryFactory.create() : condition;
        // Every record not made by a sync is kept, so records of any other creation type show too.
        // A null condition starts a new one.
        return result.addRestriction(RestrictionFactory.neq("creationType", SyncOperationType.KEY));
    }

    @Override
    public PasswordValidator getPasswordValidator() {
        // The manual encryption config picks the encoder; its custom class is used when the config
        // names one.
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(ManualOperationType.KEY);
        return PasswordValidatorFactory.getInstance().getPasswordValidator(encryption.getEncryption(), encryption.getCustomEncrypt());
    }
}
