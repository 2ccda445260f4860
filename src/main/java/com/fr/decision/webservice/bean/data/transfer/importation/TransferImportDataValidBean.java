package com.fr.decision.webservice.bean.data.transfer.importation;

/**
 * A path checked before an import: the path, the id of the data it imports into (empty for new
 * data) and whether the data is missing in this platform.
 */
public class TransferImportDataValidBean {

    private String path;

    private String importDataId;

    /**
     * Defaults to false, so a bean built with the no-argument constructor reads as data that is
     * present.
     */
    private boolean missing;

    public TransferImportDataValidBean() {
    }

    /**
     * Stores the three values as given; none is checked, and a null id is not turned into an empty
     * one.
     */
    public TransferImportDataValidBean(String path, String importDataId, boolean missing) {
        this.path = path;
        this.importDataId = importDataId;
        this.missing = missing;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImportDataId() {
        return importDataId;
    }

    public void setImportDataId(String importDataId) {
        this.importDataId = importDataId;
    }

    public boolean isMissing() {
        return missing;
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }

}
