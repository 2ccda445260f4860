/*
 * Combines the registered module restriction builders. createCommonModuleRestriction ANDs the
 * caller's restriction with every non-null builder restriction, and the two filter methods return
 * true as soon as any builder filters the given module. The builder list is filled once in the
 * static initializer and shared by all three methods.
 */
package com.fr.decision.webservice.v10.module.check;

import com.fr.decision.authority.data.Authority;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ModuleRestrictionBuilderBox {

    /**
     * Written only by register during static initialization and only iterated after that.
     */
    private static List<ModuleRestrictionBuilder> builders;

    static {
        builders = new LinkedList<>();
        register(new ConnectionModuleRestrictionBuilder());
        register(new TemplateModuleRestrictionBuilder());
        register(new GradeAuthorityRestrictionBuilder());
        register(new ScheduleModuleRestrictionBuilder());
        register(new MobilePlatformModuleRestrictionBuilder());
        register(new DataTransferModuleRestrictionBuilder());
        register(new TemplateAuthModuleRestrictionBuilder());
    }

    private static void register(ModuleRestrictionBuilder builder) {

        builders.add(builder);
    }

    public static Restriction createCommonModuleRestriction(Restriction restriction) throws Exception {

        List<Restriction> restrictions = new ArrayList<>();
        // The caller's restriction, when given, comes first. For example, with R given and
        // scheduling unlicensed, the list holds R, the schedule exclusion, the transference
        // exclusion, and any others whose conditions hold.
        if(restriction != null){
            restrictions.add(restriction);
        }
        for (ModuleRestrictionBuilder builder : builders) {
            Restriction rst = builder.createRestriction();
            if (rst != null) {
                restrictions.add(rst);
            }
        }
        // Null is returned only when neither the caller nor any builder contributed a restriction.
        return restrictions.isEmpty() ? null : RestrictionFactory.and(restrictions);
    }

    public static boolean filterInAuthorityManagement(Authority module) {

        for (ModuleRestrictionBuilder builder : builders) {
            if (builder.filterInAuthorityManagement(module)) {
                return true;
            }
        }
        return false;
    }

    public static boolean filterInModuleEntry(Authority module) {

        for (ModuleRestrictionBuilder builder : builders) {
            if (builder.filterInModuleEntry(module)) {
                return true;
            }
        }
        return false;
    }
}
