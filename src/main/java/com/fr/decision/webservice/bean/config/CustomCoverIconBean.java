package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A custom cover icon for entries: its id, its name and the attachment that holds the image.
 */
public class CustomCoverIconBean extends BaseBean {

    /**
     * Fixed serial version; keep it while the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Holds only the attachment's id, not the image itself.
     */
    private String attachId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }
}
