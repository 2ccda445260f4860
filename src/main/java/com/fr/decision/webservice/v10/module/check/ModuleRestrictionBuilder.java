package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.stable.query.restriction.Restriction;

/**
 * One rule that hides management modules: the restriction that leaves them out of the module
 * queries (null when nothing is hidden), and whether a module is hidden in authority management
 * and in the module entry.
 */
public interface ModuleRestrictionBuilder {

    /**
     * Null when this rule hides nothing.
     */
    Restriction createRestriction() throws Exception;

    /**
     * True when the module is hidden in authority management.
     */
    boolean filterInAuthorityManagement(Authority module);

    /**
     * True when the module is hidden in the module entry.
     */
    boolean filterInModuleEntry(Authority module);
}
