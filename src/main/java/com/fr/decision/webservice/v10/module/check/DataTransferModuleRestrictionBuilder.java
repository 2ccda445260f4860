/*
 * Hides the maintenance transference module. Its id is excluded from module queries and from
 * authority management regardless of licence, while in the module entry it is hidden only when the
 * AIOperation licence function is not supported.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.general.ComparatorUtils;
import com.fr.license.function.VT4FR;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class DataTransferModuleRestrictionBuilder implements ModuleRestrictionBuilder {

    @Override
    public Restriction createRestriction() {

        // Unconditional, unlike the licence-dependent check in filterInModuleEntry.
        return RestrictionFactory.neq("id", "decision-management-maintenance-transference");
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        return ComparatorUtils.equals(module.getId(), "decision-management-maintenance-transference");
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        return !VT4FR.AIOperation.isSupport()
                && ComparatorUtils.equals(module.getId(), "decision-management-maintenance-transference");
    }
}
