/*
 * Hides grade authority management when the MultiPrivilege licence function is unsupported or
 * grade authority is disabled in the authorization settings.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.config.FSConfig;
import com.fr.license.function.VT4FR;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class GradeAuthorityRestrictionBuilder implements ModuleRestrictionBuilder {

    @Override
    public Restriction createRestriction() {

        if (!VT4FR.MultiPrivilege.isSupport() || !FSConfig.getInstance().getAuthorizeAttr().isGradeAuthority()) {
            // Returns an equality restriction on id with an empty value instead of null, so the
            // box still ANDs it into the query.
            return RestrictionFactory.eq("id", "");
        }
        return null;
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        // The module argument is not consulted, so under this condition every module is filtered
        // and the box's filterInAuthorityManagement returns true for all of them.
        return !VT4FR.MultiPrivilege.isSupport() || !FSConfig.getInstance().getAuthorizeAttr().isGradeAuthority();
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        return false;
    }
}
