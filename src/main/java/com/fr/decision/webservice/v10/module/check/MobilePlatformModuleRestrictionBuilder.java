/*
 * Hides the mobile platform management module when the OR check over the mobile service's function
 * points fails. The same condition drives the query restriction and both per-module filters.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.annotation.FunctionCheckType;
import com.fr.decision.webservice.v10.mobile.MobileService;
import com.fr.general.ComparatorUtils;
import com.fr.regist.FunctionPoint;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class MobilePlatformModuleRestrictionBuilder implements ModuleRestrictionBuilder {

    /**
     * The array is obtained once from the MobileService singleton at class load and reused by
     * every check.
     */
    private static final FunctionPoint[] functions = MobileService.getInstance().getFunctionPoints();

    @Override
    public Restriction createRestriction() {

        if (!FunctionCheckType.OR.isSupport(functions)) {
            return RestrictionFactory.neq("id", "decision-management-mobile");
        }
        return null;
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        // The licence check runs first, so the id comparison happens only when the mobile
        // functions are unsupported.
        return !FunctionCheckType.OR.isSupport(functions) && ComparatorUtils.equals(module.getId(),
                "decision-management-mobile");
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        return !FunctionCheckType.OR.isSupport(functions) && ComparatorUtils.equals(module.getId(),
                "decision-management-mobile");
    }
}
