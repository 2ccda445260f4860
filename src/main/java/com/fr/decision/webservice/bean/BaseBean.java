package com.fr.decision.webservice.bean;

import java.io.Serializable;

/**
 * Base of the beans the web services exchange as JSON.
 */
public class BaseBean implements Serializable {

    /**
     * The fixed id keeps serialized beans readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;
}
