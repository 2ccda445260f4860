package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;

import java.util.List;

/**
 * Exports and imports the entities of the entity types it accepts; registered with
 * {@link TransferDataFactory}.
 */
public interface TransferDataBuilder {

    /**
     * True for the entity types this builder handles.
     */
    boolean acceptEntityType(int entityType);

    /**
     * May throw; callers decide how a failure for one entity is handled.
     */
    List<ExportEntityRelatedResourceBean> getRelatedResources(String entityId) throws Exception;

    /**
     * The entity's own data; null when there is no such entity.
     */
    TransferExportEntityDataBean exportEntityData(String entityId) throws Exception;

    /**
     * The entry-type-specific properties, exported alongside the entity data.
     */
    TransferExportEntityDataExtraPropsBean exportDataExtraProps(String entityId) throws Exception;

    /**
     * The entity's dependencies, as a list that the caller may add to.
     */
    List<TransferEntityDependencyBean> exportEntityDependencies(String entityId) throws Exception;

    /**
     * Authority records as integers, in the form of TransferEntityAuthorityBean.
     */
    List<TransferEntityAuthorityBean> exportEntityAuthorities(String entityId) throws Exception;

    /**
     * The Excel attachments the entity carries.
     */
    List<TransferEntityDependencyBean> exportExcelDependencies(String entityId) throws Exception;

    /**
     * How the exported entity is imported here: its target (existing id or new) and which of its
     * dependencies are missing.
     */
    TransferImportDisplayDataBean buildImportData(TransferExportDataBean exportData) throws Exception;

    /**
     * Imports the entities of one type; one result each.
     */
    List<TransferImportResultBean> importData(List<TransferImportEntityBean> importEntityList);
}
