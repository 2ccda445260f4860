package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A theme of the platform's pages: its id, its shown name, and whether it is the current one.
 */
public class ThemeConfigBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields start null.
     */
    private String themeId;
    private String text;
    /**
     * A plain flag; nothing here keeps only one theme current in a list.
     */
    private boolean current;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
