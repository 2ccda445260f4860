package com.fr.decision.authorize.impl;

import com.fr.decision.authorize.Passport;
import com.fr.decision.webservice.bean.authentication.PassportBean;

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
        return new BeanBuilder();
    }

    /**
     * Turns a passport into its page bean.
     */
    public static class BeanBuilder {

        public PassportBean<? extends Passport> createPassportBean(Passport passport) {
            PassportBean<Passport> bean = new PassportBean<Passport>();
            bean.setType(passport.markType());
            return bean;
        }
    }
}
