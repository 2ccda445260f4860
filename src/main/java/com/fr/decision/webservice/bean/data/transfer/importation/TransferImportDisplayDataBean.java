package com.fr.decision.webservice.bean.data.transfer.importation;

import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;

import java.util.List;

/**
 * One entity of a package as the import shows it: its import id, entity type, exported data,
 * its place in this platform (full path and target id) and its dependencies' paths.
 */
public class TransferImportDisplayDataBean {

    private String id;

    /**
     * Kept here and also inside exportData; nothing here keeps the two values equal.
     */
    private int entityType;

    private TransferExportDataBean exportData;

    /**
     * Despite the name, this holds a whole check result (path, target id, missing flag), not just
     * a path string.
     */
    private TransferImportDataValidBean entityFullPath;

    /**
     * One check result per dependency; null until set, and stored as the caller's own list.
     */
    private List<TransferImportDataValidBean> dependencyOriginPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public TransferExportDataBean getExportData() {
        return exportData;
    }

    public void setExportData(TransferExportDataBean exportData) {
        this.exportData = exportData;
    }

    public TransferImportDataValidBean getEntityFullPath() {
        return entityFullPath;
    }

    public void setEntityFullPath(TransferImportDataValidBean entityFullPath) {
        this.entityFullPath = entityFullPath;
    }

    public List<TransferImportDataValidBean> getDependencyOriginPath() {
        return dependencyOriginPath;
    }

    public void setDependencyOriginPath(List<TransferImportDataValidBean> dependencyOriginPath) {
        this.dependencyOriginPath = dependencyOriginPath;
    }

}
