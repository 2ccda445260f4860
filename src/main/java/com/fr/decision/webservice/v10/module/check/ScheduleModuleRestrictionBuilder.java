/*
 * Hides the schedule management module when the Schedule licence function is unsupported, applying
 * the same check to the query restriction, authority management and the module entry.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.general.ComparatorUtils;
import com.fr.license.function.VT4FR;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class ScheduleModuleRestrictionBuilder implements ModuleRestrictionBuilder {

    @Override
    public Restriction createRestriction() {

        if (!VT4FR.Schedule.isSupport()) {
            // Excludes only the exact schedule module id, unlike the path-prefix exclusion used
            // for connections.
            return RestrictionFactory.neq("id", "decision-management-schedule");
        }
        return null;
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        return !VT4FR.Schedule.isSupport() && ComparatorUtils.equals(module.getId(),
                "decision-management-schedule");
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        return !VT4FR.Schedule.isSupport() && ComparatorUtils.equals(module.getId(),
                "decision-management-schedule");
    }
}
