/*
 * Hides the data connection management module when data connection authority is switched off in
 * the authorization settings, both as a query restriction and as a per-module filter in authority
 * management.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.config.FSConfig;
import com.fr.general.ComparatorUtils;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class ConnectionModuleRestrictionBuilder implements ModuleRestrictionBuilder {

    @Override
    public Restriction createRestriction() {

        if (!FSConfig.getInstance().getAuthorizeAttr().isDataConnectionAuthority()) {
            // Excludes the module itself by id and every entry whose full path starts with the
            // connection module's path, so the entries under it are dropped too.
            return RestrictionFactory.and(
                    RestrictionFactory.not(RestrictionFactory.startWith("fullPath",
                            "decision-management-root-_-decision-management-connection")),
                    RestrictionFactory.neq("id", "decision-management-connection")
            );
        }
        // Null means no extra restriction, and the box skips it.
        return null;
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        return !FSConfig.getInstance().getAuthorizeAttr().isDataConnectionAuthority()
                && ComparatorUtils.equals(module.getId(), "decision-management-connection");
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        return false;
    }
}
