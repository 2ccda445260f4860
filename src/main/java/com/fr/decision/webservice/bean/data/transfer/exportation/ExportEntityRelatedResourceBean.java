package com.fr.decision.webservice.bean.data.transfer.exportation;

/**
 * A resource an entity names (a page, a file): its kind and its path or address.
 */
public class ExportEntityRelatedResourceBean {

    private String type;

    private String path;

    /**
     * Leaves type and path null until set; the two-argument constructor sets both at once and
     * checks neither.
     */
    public ExportEntityRelatedResourceBean() {
    }

    public ExportEntityRelatedResourceBean(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
