/*
 * Wraps a single redirect address so it reaches the page as a named field, originUrl, rather than
 * a bare string; it serves as the url field of a login answer.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * Where the browser goes after a login.
 */
public class OriginUrlResponseBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String originUrl;

    public OriginUrlResponseBean() {
    }

    public OriginUrlResponseBean(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
