/*
 * A mutable holder for one exported entity with no logic of its own. Each setter stores the value
 * it is given, and the list setters keep the caller's list reference rather than a copy. Each
 * getter returns whatever was last set, or null or 0 if nothing was.
 */
package com.fr.decision.webservice.bean.data.transfer.exportation;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;

import java.util.List;

/**
 * One exported entity as it is written to entity.json: its entity type, data, extra data,
 * dependencies and (when asked for) authority entries.
 */
public class TransferExportDataBean {

    /**
     * Left at 0 when never set, since an int field has no null state, so an unset type reads the
     * same as type 0.
     */
    private int entityType;

    private TransferExportEntityDataBean data;

    /**
     * Declared as the abstract base, so Jackson writes a "kind" property naming the concrete
     * subtype; "homepage" is the only name the base declares.
     */
    private TransferExportEntityDataExtraPropsBean extraProperties;

    private List<TransferEntityDependencyBean> dependencies;

    /**
     * Stays null unless set, so code reading it must allow for a missing list as well as an empty
     * one.
     */
    private List<TransferEntityAuthorityBean> authorities;

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public TransferExportEntityDataBean getData() {
        return data;
    }

    public void setData(TransferExportEntityDataBean data) {
        this.data = data;
    }

    public TransferExportEntityDataExtraPropsBean getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(TransferExportEntityDataExtraPropsBean extraProperties) {
        this.extraProperties = extraProperties;
    }

    public List<TransferEntityDependencyBean> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<TransferEntityDependencyBean> dependencies) {
        this.dependencies = dependencies;
    }

    public List<TransferEntityAuthorityBean> getAuthorities() {
        return authorities;
    }

    public void setAuthorities(List<TransferEntityAuthorityBean> authorities) {
        this.authorities = authorities;
    }

}
