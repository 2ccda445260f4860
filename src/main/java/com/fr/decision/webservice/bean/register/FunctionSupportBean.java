package com.fr.decision.webservice.bean.register;

import com.fr.decision.webservice.bean.BaseBean;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A function or plug-in of the licence: its name, id, whether the licence holds it, and for a
 * plug-in package the ids of the plug-ins in it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FunctionSupportBean extends BaseBean {

    private static final long serialVersionUID = 2938475061827364510L;

    private String functionName;

    private String functionID;

    private boolean support;

    /**
     * Null for anything but a plug-in package. Under NON_NULL a null field is left out of the
     * JSON, while support, a primitive, is always written.
     */
    private String subItems;

    /**
     * Each setter returns this so a bean is built in one chained expression; there are no plain
     * setters.
     */
    public FunctionSupportBean functionName(String functionName) {
        this.functionName = functionName;
        return this;
    }

    public FunctionSupportBean functionID(String functionID) {
        this.functionID = functionID;
        return this;
    }

    public FunctionSupportBean support(boolean support) {
        this.support = support;
        return this;
    }

    public FunctionSupportBean subItems(String subItems) {
        this.subItems = subItems;
        return this;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getFunctionID() {
        return functionID;
    }

    public boolean isSupport() {
        return support;
    }

    public String getSubItems() {
        return subItems;
    }
}
