package com.fr.decision.webservice.bean.data.transfer;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A file or resource that an exported entity depends on: where it is kept (origin path, in the
 * work folder), its name in the package's resource.zip (export path), and whether the package
 * carries the file.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind", defaultImpl = TransferEntityDependencyBean.class)
@JsonSubTypes({@JsonSubTypes.Type(value = TransferAttachmentDependencyBean.class, name = "attachment")})
public class TransferEntityDependencyBean {

    private String originPath;

    // For a home page template this is TransferDataFactory.EXPORT_TEMP_DIR joined with the origin
    // path.
    private String exportPath;

    // When false, only the paths travel and the import expects the file at the origin path.
    private boolean containsAttach;

    // Used by Jackson; a "kind" of "attachment" gives the attachment subclass, and a missing or
    // unmapped kind falls back to this class.
    public TransferEntityDependencyBean() {
    }

    public TransferEntityDependencyBean(String originPath, String exportPath, boolean containsAttach) {
        this.originPath = originPath;
        this.exportPath = exportPath;
        this.containsAttach = containsAttach;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getExportPath() {
        return exportPath;
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    public boolean isContainsAttach() {
        return containsAttach;
    }

    public void setContainsAttach(boolean containsAttach) {
        this.containsAttach = containsAttach;
    }

}
