package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The base of the template restriction settings exchanged by the pages.
 */
public class TempRestrictionConfigBean extends BaseBean {

    /**
     * No fields of its own; only the serial version is fixed here.
     */
    private static final long serialVersionUID = 1L;
}
