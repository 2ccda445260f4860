package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * One privilege value of a privilege bean.
 */
public class PrivilegeDetailBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
