/*
 * The base of the progress messages for plug-in tasks; PluginModificationProgressBean extends it
 * with the plug-in's state. All values are plain text held as given, so progress is a string
 * rather than a number and nothing checks its range.
 */
package com.fr.decision.webservice.bean.plugin.progress;

import com.fr.decision.webservice.bean.BaseBean;
import java.util.HashMap;
import java.util.Map;

/**
 * The progress of a plug-in task sent to the browser: progress in percent, status (success or failed), the text, the error code and extra attributes.
 */
public class PluginProgressBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String progress;

    private String status;

    private String info;

    private String errorCode;

    /**
     * Starts as an empty HashMap, so getExtraAttribute returns a non-null map until
     * setExtraAttribute is given null. The map returned is the bean's own, so entries put into it
     * go straight into the bean.
     */
    private Map<Object, Object> extraAttribute = new HashMap<Object, Object>();

    public PluginProgressBean() {
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Map<Object, Object> getExtraAttribute() {
        return extraAttribute;
    }

    public void setExtraAttribute(Map<Object, Object> extraAttribute) {
        this.extraAttribute = extraAttribute;
    }
}
