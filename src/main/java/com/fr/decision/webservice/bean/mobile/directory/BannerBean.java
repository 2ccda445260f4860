package com.fr.decision.webservice.bean.mobile.directory;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A banner of the mobile entry page: its id, name, image (an attachment id) and the link opened on a tap.
 */
public class BannerBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String imageId;
    /**
     * The tap target, kept apart from imageId; either may be null until set, and neither is
     * checked.
     */
    private String url;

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

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
