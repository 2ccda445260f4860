package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.authorize.impl.HttpPassport;

/**
 * The HTTP authentication as the pages show and set it: the address of the service that decides
 * and the public key of the tickets sent to it.
 */
public class HttpPassportBean extends PassportBean<HttpPassport> {

    private static final long serialVersionUID = 1L;

    private String url;
    private String publicKey;

    /**
     * Starts from a new passport, so the bean's defaults match those of a fresh HTTP passport.
     */
    public HttpPassportBean() {
        this(new HttpPassport());
    }

    public HttpPassportBean(HttpPassport passport) {
        setType(passport.markType());
        url = passport.getUrl();
        publicKey = passport.getPublicKey();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public HttpPassport createPassport() {
        HttpPassport passport = new HttpPassport();
        passport.setUrl(url);
        passport.setPublicKey(publicKey);
        return passport;
    }
}
