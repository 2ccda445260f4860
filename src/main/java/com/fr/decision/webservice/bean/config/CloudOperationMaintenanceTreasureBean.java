package com.fr.decision.webservice.bean.config;

/**
 * A data pack to download: its path in the work folder (empty when there is none) and the file
 * name it is sent under.
 */
public class CloudOperationMaintenanceTreasureBean {

    /**
     * Both fields start null; test the path for null and empty before opening a file.
     */
    private String zipPath;

    private String zipName;

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }
}
