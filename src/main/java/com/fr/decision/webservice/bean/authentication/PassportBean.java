package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * The login authentication as the pages show and set it: its mark type.
 */
public class PassportBean<T extends Passport> extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String type = DefaultPassport.TYPE;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The passport of the bean; only the platform's own authentication is known here.
     */
    @SuppressWarnings("unchecked")
    public T createPassport() {
        return (T) new DefaultPassport();
    }
}
