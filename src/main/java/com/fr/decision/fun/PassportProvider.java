/*
 * Plugin hook that names a passport type and maps it to its bean class and its config class.
 */
package com.fr.decision.fun;

import com.fr.decision.authorize.Passport;
import com.fr.decision.webservice.bean.authentication.PassportBean;
import com.fr.stable.fun.mark.Mutable;

public interface PassportProvider extends Mutable {
    String MARK_STRING = "PassportProvider";
    int CURRENT_LEVEL = 1;

    String passportType();

    Class<? extends PassportBean> classForPassportBean();

    Class<? extends Passport> classForPassportConfig();
}
