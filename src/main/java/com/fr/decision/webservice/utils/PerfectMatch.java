package com.fr.decision.webservice.utils;

import com.fr.decision.authority.tool.AliasUtils;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * How a search keyword meets a name column and its alias column: ONLY takes the exact matches,
 * EXCLUDED the partial matches that are not exact, IGNORE every partial match.
 */
public enum PerfectMatch {

    ONLY {
        @Override
        public Restriction genereate(String column, String aliasColumn, String keyword) {
            // The alias column is compared with the keyword's alias, not with the keyword itself.
            return RestrictionFactory.or(RestrictionFactory.eq(column, keyword),
                    RestrictionFactory.eq(aliasColumn, AliasUtils.getAlias(keyword)));
        }
    },
    EXCLUDED {
        @Override
        public Restriction genereate(String column, String aliasColumn, String keyword) {
            // EXCLUDED is built from the other two, so a change to either one changes it as well.
            return RestrictionFactory.and(IGNORE.genereate(column, aliasColumn, keyword),
                    RestrictionFactory.not(ONLY.genereate(column, aliasColumn, keyword)));
        }
    },
    IGNORE {
        @Override
        public Restriction genereate(String column, String aliasColumn, String keyword) {
            // Partial matching uses like on both columns. An exact match meets it too, which
            // EXCLUDED then takes away.
            return RestrictionFactory.or(RestrictionFactory.like(column, keyword),
                    RestrictionFactory.like(aliasColumn, AliasUtils.getAlias(keyword)));
        }
    };

    /**
     * The restriction of this kind of match of the keyword on the column or on its alias column.
     */
    public abstract Restriction genereate(String column, String aliasColumn, String keyword);
}
