package com.fr.decision.authorize.impl;

import com.fr.decision.authorize.Passport;
import com.fr.decision.webservice.bean.authentication.HttpPassportBean;
import com.fr.decision.webservice.bean.authentication.LdapPassportBean;
import com.fr.decision.webservice.bean.authentication.PassportBean;
import com.fr.general.ComparatorUtils;

/**
 * The kinds of authentication by mark type, and how each turns into the bean the pages edit.
 */
public class Passports {

    private Passports() {
    }

    /**
     * The bean maker of the mark type; the platform's own authentication for an unknown type.
     */
    public static Passports.BeanBuilder buildBean(String markType) {
        // The casts below expect a passport of the matching class. A passport of another class
        // with this mark type throws ClassCastException.
        if (ComparatorUtils.equals(markType, "ldap")) {
            return new BeanBuilder() {
                @Override
                public PassportBean<? extends Passport> createPassportBean(Passport passport) {
                    return new LdapPassportBean((LdapPassport) passport);
                }
            };
        }
        if (ComparatorUtils.equals(markType, "http")) {
            return new BeanBuilder() {
                @Override
                public PassportBean<? extends Passport> createPassportBean(Passport passport) {
                    return new HttpPassportBean((HttpPassport) passport);
                }
            };
        }
        // Any other mark type, null included, gets a plain bean that holds only the type.
        return new BeanBuilder();
    }

    /**
     * Turns a passport into its page bean.
     */
    public static class BeanBuilder {

        /**
         * Copies only the mark type; the LDAP and HTTP builders above make beans that also carry
         * their own settings.
         */
        public PassportBean<? extends Passport> createPassportBean(Passport passport) {
            PassportBean<Passport> bean = new PassportBean<Passport>();
            bean.setType(passport.markType());
            return bean;
        }
    }
}
