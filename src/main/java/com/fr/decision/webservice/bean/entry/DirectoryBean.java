package com.fr.decision.webservice.bean.entry;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * An entry of the directory (a folder or a report) as the pages exchange it: its id, parent, shown name and cover icon.
 */
public class DirectoryBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The bean property comes from getPId and setPId; renaming them changes the name under which
     * the pages see the parent id.
     */
    private String pId;
    private String text;
    /**
     * Null when no cover is set; nothing here checks that the id exists.
     */
    private String coverId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }
}
