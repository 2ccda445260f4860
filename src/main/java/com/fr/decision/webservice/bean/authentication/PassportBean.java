package com.fr.decision.webservice.bean.authentication;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * The login authentication as the pages show and set it: its mark type, which also picks the bean
 * of the passport's settings.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = PassportBean.class)
@JsonSubTypes({@JsonSubTypes.Type(value = LdapPassportBean.class, name = "ldap"), @JsonSubTypes.Type(value = HttpPassportBean.class, name = "http")})
public class PassportBean<T extends Passport> extends BaseBean {

    private static final long serialVersionUID = 1L;

    // The JSON "type" picks the class: "ldap" and "http" get their own beans, any other value
    // gives this base bean, and the value is still read into this field. The default makes a bean
    // without a type stand for the platform's own passport.
    private String type = DefaultPassport.TYPE;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The passport of the bean: the platform's own here; the beans of other passports build theirs.
     */
    @SuppressWarnings("unchecked")
    public T createPassport() {
        return (T) new DefaultPassport();
    }
}
