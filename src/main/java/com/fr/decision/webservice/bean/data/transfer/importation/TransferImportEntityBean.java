/*
 * Gathers what the import needs for one entity into one object. It holds the parts of
 * TransferExportDataBean (node data, authorities, extra data, dependencies) under different
 * property names, plus the path checks that TransferImportDisplayDataBean also carries. There is
 * no logic: setters store references as given and getters return them, so a list set here and on
 * another bean is the same list in both.
 */
package com.fr.decision.webservice.bean.data.transfer.importation;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;

import java.util.List;

/**
 * One entity as a builder imports it: the import id, the target entity id (empty for a new
 * entity), the type and the exported data, authorities, extra data and dependencies.
 */
public class TransferImportEntityBean {

    /**
     * Kept apart from entityId: this id names the entity within the imported package, while
     * entityId names its place in this platform.
     */
    private String importId;

    /**
     * The field starts null, not empty, so code treating empty as "new entity" must also handle
     * null or set the field first.
     */
    private String entityId;

    /**
     * An int that starts at 0, so an unset type cannot be told apart from type 0.
     */
    private int entityType;

    /**
     * The same node-data type that TransferExportDataBean exposes as getData, here under the name
     * entityDataBean.
     */
    private TransferExportEntityDataBean entityDataBean;

    private List<TransferEntityAuthorityBean> entityAuthorityBeans;

    /**
     * Typed as the abstract base, so when Jackson reads or writes it, the "kind" property picks
     * the subtype, with "homepage" the only one declared.
     */
    private TransferExportEntityDataExtraPropsBean entityDataExtraPropsBean;

    private List<TransferEntityDependencyBean> entityDependencyBeans;

    /**
     * Each element pairs a dependency path with the id it imports into and a missing flag, so one
     * list covers both found and missing dependencies.
     */
    private List<TransferImportDataValidBean> dependencyOriginPath;

    /**
     * One check of the same type as each dependency entry, made for the entity's own full path.
     */
    private TransferImportDataValidBean entityFullPath;

    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public TransferExportEntityDataBean getEntityDataBean() {
        return entityDataBean;
    }

    public void setEntityDataBean(TransferExportEntityDataBean entityDataBean) {
        this.entityDataBean = entityDataBean;
    }

    public List<TransferEntityAuthorityBean> getEntityAuthorityBeans() {
        return entityAuthorityBeans;
    }

    public void setEntityAuthorityBeans(List<TransferEntityAuthorityBean> entityAuthorityBeans) {
        this.entityAuthorityBeans = entityAuthorityBeans;
    }

    public TransferExportEntityDataExtraPropsBean getEntityDataExtraPropsBean() {
        return entityDataExtraPropsBean;
    }

    public void setEntityDataExtraPropsBean(TransferExportEntityDataExtraPropsBean entityDataExtraPropsBean) {
        this.entityDataExtraPropsBean = entityDataExtraPropsBean;
    }

    public List<TransferEntityDependencyBean> getEntityDependencyBeans() {
        return entityDependencyBeans;
    }

    public void setEntityDependencyBeans(List<TransferEntityDependencyBean> entityDependencyBeans) {
        this.entityDependencyBeans = entityDependencyBeans;
    }

    public List<TransferImportDataValidBean> getDependencyOriginPath() {
        return dependencyOriginPath;
    }

    public void setDependencyOriginPath(List<TransferImportDataValidBean> dependencyOriginPath) {
        this.dependencyOriginPath = dependencyOriginPath;
    }

    public TransferImportDataValidBean getEntityFullPath() {
        return entityFullPath;
    }

    public void setEntityFullPath(TransferImportDataValidBean entityFullPath) {
        this.entityFullPath = entityFullPath;
    }

}
