/*
 * Hides the directory management module. The query restriction and the authority management filter
 * hide it unless FsBI is supported and edit report authority is enabled. The module entry hides it
 * only when FsBI is unsupported.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.config.FSConfig;
import com.fr.general.ComparatorUtils;
import com.fr.license.function.VT4FR;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public class TemplateModuleRestrictionBuilder implements ModuleRestrictionBuilder {

    @Override
    public Restriction createRestriction() {

        // For example, with FsBI supported but edit report authority off, the inner condition is
        // false and the directory id is excluded.
        if (!(VT4FR.FsBI.isSupport() && FSConfig.getInstance().getAuthorizeAttr().isEditReportAuthority())) {
            return RestrictionFactory.neq("id", "decision-management-directory");
        }
        return null;
    }

    @Override
    public boolean filterInAuthorityManagement(Authority module) {

        return ComparatorUtils.equals(module.getId(), "decision-management-directory")
                && (!VT4FR.FsBI.isSupport() || !FSConfig.getInstance().getAuthorizeAttr().isEditReportAuthority());
    }

    @Override
    public boolean filterInModuleEntry(Authority module) {

        // The edit report setting is not consulted here, so in that same case the module stays in
        // the entry.
        return !VT4FR.FsBI.isSupport() && ComparatorUtils.equals(module.getId(), "decision-management-directory");
    }
}
