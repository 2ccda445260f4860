/*
 * Turns a numeric enabled-state code into a query restriction on the user's enable field: 1
 * selects enabled users, 0 selects disabled users, and -1 yields no restriction at all.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.gen.Transformer;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

public enum UserAvailableFilter implements Transformer<Integer> {

    ALL(-1) {
        @Override
        public Restriction generateRestriction() {
            return null;
        }
    },
    ENABLE(1) {
        @Override
        public Restriction generateRestriction() {
            return RestrictionFactory.eq("enable", true);
        }
    },
    DISABLE(0) {
        @Override
        public Restriction generateRestriction() {
            return RestrictionFactory.eq("enable", false);
        }
    };

    private int value;

    UserAvailableFilter(int value) {

        this.value = value;
    }

    public static UserAvailableFilter parse(int value) {

        for (UserAvailableFilter userAvailableType : values()) {
            if (userAvailableType.value == value) {
                return userAvailableType;
            }
        }

        // Any unrecognised code, for example 5, falls back to ALL, so the caller gets no
        // restriction instead of an error.
        return ALL;
    }

    public int getValue() {

        return value;
    }

    /**
     * Changing the value alters the shared constant for every caller, including which code parse
     * matches.
     */
    public void setValue(int value) {

        this.value = value;
    }

    public abstract Restriction generateRestriction();

    @Override
    public Integer result() {

        return this.value;
    }
}
