/*
 * Hides the template authority module when the ReportletPrivilege licence function is unsupported.
 * The restriction and both filters share this single condition.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.general.ComparatorUtils;
import com.fr.license.function.VT4FR;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class TemplateAuthModuleRestrictionBuilder implements ModuleRestrictionBuilder {

    @Override
    public Restriction createRestriction() {

        if (!VT4FR.ReportletPrivilege.isSupport()) {
            // Returns null when supported, so the box adds nothing for this builder.
            return RestrictionFactory.neq("id", "decision-management-template");
        }
        return null;
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        // The licence check is evaluated before the id comparison, so the id is compared only when
        // privilege support is missing.
        return !VT4FR.ReportletPrivilege.isSupport() && ComparatorUtils.equals(module.getId(), "decision-management-template");
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        return !VT4FR.ReportletPrivilege.isSupport() && ComparatorUtils.equals(module.getId(), "decision-management-template");
    }
}
