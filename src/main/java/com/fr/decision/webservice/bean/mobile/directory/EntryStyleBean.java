package com.fr.decision.webservice.bean.mobile.directory;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * An entry style that can be chosen: its id and shown name.
 */
public class EntryStyleBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * The id is what a chosen style is referred to by; text is only shown.
     */
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
