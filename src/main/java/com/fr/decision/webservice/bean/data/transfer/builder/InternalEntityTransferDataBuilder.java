/*
 * Exports and imports the authority tree's own entries, that is, those of the controller's default
 * entity type. On export each method reads the entry from the authority controller and copies its
 * fields, authority records and dependencies into transfer beans, leaving extra props, related
 * resources and dependency paths to TransferInternalDataFactory. On import, buildImportData first
 * matches each exported entry to an existing id, then importData sorts the entries by full path
 * depth and creates or updates them in that order. A map from exported ids to the ids here is
 * shared across that loop, so a child can find its imported parent. Each entry is imported on its
 * own, so one failure is logged and reported without stopping the rest.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.AuthorityControllerImpl;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferInternalDataFactory;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transfer of the authority tree's own entries (entity type 0: directories, home pages and
 * links), handing the entry-type work to the internal builders of
 * {@link TransferInternalDataFactory}.
 */
public class InternalEntityTransferDataBuilder implements TransferDataBuilder {

    @Override
    public boolean acceptEntityType(int entityType) {
        // Accepts only the controller's default entity type.
        return entityType == AuthorityControllerImpl.DEFAULT_ENTITY_TYPE;
    }

    @Override
    public List<ExportEntityRelatedResourceBean> getRelatedResources(String entityId) throws Exception {
        // The entry goes straight to the factory, so when getById finds nothing the factory is
        // handed null.
        return TransferInternalDataFactory.getRelatedResources(controller().getById(entityId));
    }

    @Override
    public TransferExportEntityDataBean exportEntityData(String entityId) throws Exception {
        Authority entity = controller().getById(entityId);
        // When no entry has this id, the method returns null rather than throwing, as the
        // interface asks.
        if (entity == null) {
            return null;
        }
        TransferExportEntityDataBean data = new TransferExportEntityDataBean();
        data.setId(entity.getId());
        data.setParentId(entity.getParentId());
        data.setDisplayName(entity.getDisplayName());
        data.setFullPath(entity.getFullPath());
        data.setPath(entity.getPath());
        // The expand type is exported as the entry type, and importEntity reads it back to create
        // a new entry of the same kind.
        data.setEntryType(entity.getExpandType());
        return data;
    }

    @Override
    public TransferExportEntityDataExtraPropsBean exportDataExtraProps(String entityId) throws Exception {
        return TransferInternalDataFactory.buildEntityExtraProps(controller().getById(entityId));
    }

    @Override
    public List<TransferEntityDependencyBean> exportEntityDependencies(String entityId) throws Exception {
        List<TransferEntityDependencyBean> dependencies = TransferInternalDataFactory.buildEntityDependencies(controller().getById(entityId));
        // Copies the result into a new list, or makes an empty one for null, so the caller may add
        // to it without touching the factory's list.
        return dependencies == null ? new ArrayList<TransferEntityDependencyBean>() : new ArrayList<TransferEntityDependencyBean>(dependencies);
    }

    @Override
    public List<TransferEntityAuthorityBean> exportEntityAuthorities(String entityId) throws Exception {
        List<TransferEntityAuthorityBean> authorities = new ArrayList<TransferEntityAuthorityBean>();
        for (AuthorityRecord record : controller().getAuthorityRecords(entityId)) {
            // Each enum is stored as its integer; importEntity turns the integers back with
            // fromInteger.
            authorities.add(new TransferEntityAuthorityBean(record.getRoleId(), record.getRoleType().toInteger(),
                    record.getAuthorityType().toInteger(), record.getAuthorityValue().toInteger()));
        }
        return authorities;
    }

    /**
     * The Excel files among the attachments that the entry's address or pages name.
     */
    @Override
    public List<TransferEntityDependencyBean> exportExcelDependencies(String entityId) throws Exception {
        List<TransferEntityDependencyBean> dependencies = new ArrayList<TransferEntityDependencyBean>();
        Authority entity = controller().getById(entityId);
        List<String> names = new ArrayList<String>();
        // The entry's own path is checked first, then the path of each related resource.
        names.add(entity.getPath());
        List<ExportEntityRelatedResourceBean> resources = TransferInternalDataFactory.getRelatedResources(entity);
        if (resources != null) {
            for (ExportEntityRelatedResourceBean resource : resources) {
                names.add(resource.getPath());
            }
        }
        List<String> attachmentIds = new ArrayList<String>();
        for (String name : names) {
            // An empty name is skipped without a lookup.
            Attachment attachment = StringUtils.isEmpty(name) ? null : AttachmentSource.getAttachment(name);
            // Only file names ending in .xls or .xlsx, in any letter case, count. For example
            // "Report.XLSX" lowercases to "report.xlsx" and matches the whole pattern, while
            // "report.xlsm" does not.
            if (attachment != null && attachment.getFilename() != null && attachment.getFilename().toLowerCase().matches(".*\\.xlsx?")) {
                // The name is kept as the attachment id because it is the key the attachment was
                // found under.
                attachmentIds.add(name);
            }
        }
        // The returned list holds whatever TransferDataFactory.importAttachmentFile puts in it for
        // these ids; this method adds nothing to it itself.
        TransferDataFactory.importAttachmentFile(dependencies, attachmentIds);
        return dependencies;
    }

    /**
     * An entry whose id exists here is imported into it; any other is new.
     */
    @Override
    public TransferImportDisplayDataBean buildImportData(TransferExportDataBean exportData) throws Exception {
        TransferExportEntityDataBean data = exportData.getData();
        // The entry is looked up by its exported id, so the same id here marks the entry that will
        // be updated.
        Authority existing = controller().getById(data.getId());
        TransferImportDisplayDataBean display = new TransferImportDisplayDataBean();
        display.setId(data.getId());
        display.setEntityType(exportData.getEntityType());
        display.setExportData(exportData);
        // The third argument is existing == null, so this flag is true only for an entry that will
        // be created; the existing id is empty in that case.
        display.setEntityFullPath(new TransferImportDataValidBean(data.getFullPath(),
                existing == null ? StringUtils.EMPTY : existing.getId(), existing == null));
        display.setDependencyOriginPath(TransferInternalDataFactory.getImportEntityDependencyPath(data, exportData.getDependencies()));
        return display;
    }

    /**
     * Imports parents before children (by full path depth), so a new entry goes under the new id
     * of its imported parent; a parent neither imported nor here leaves the entry at the top.
     */
    @Override
    public List<TransferImportResultBean> importData(List<TransferImportEntityBean> importEntityList) {
        List<TransferImportEntityBean> ordered = new ArrayList<TransferImportEntityBean>(importEntityList);
        // Sorting by depth imports each parent, and records its new id, before any child looks
        // that id up. For example, a full path of two parts sorts before one of three parts.
        // Collections.sort is stable, so entries of equal depth keep their given order.
        Collections.sort(ordered, new Comparator<TransferImportEntityBean>() {
            @Override
            public int compare(TransferImportEntityBean a, TransferImportEntityBean b) {
                return depth(a) - depth(b);
            }
        });
        // Maps each exported id to the id the entry got here; importEntity fills it as each entry
        // is imported, and later children read it to find their parents.
        Map<String, String> newIds = new HashMap<String, String>();
        List<TransferImportResultBean> results = new ArrayList<TransferImportResultBean>();
        for (TransferImportEntityBean bean : ordered) {
            // Each entry has its own try, so a failure is logged and reported with its message and
            // the bean's given entity id, and the later entries still import.
            try {
                Authority entity = importEntity(bean, newIds);
                results.add(new TransferImportResultBean(bean.getImportId(), entity.getId(), true, StringUtils.EMPTY));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                results.add(new TransferImportResultBean(bean.getImportId(), bean.getEntityId(), false, e.getMessage()));
            }
        }
        return results;
    }

    private Authority importEntity(TransferImportEntityBean bean, Map<String, String> newIds) throws Exception {
        TransferExportEntityDataBean data = bean.getEntityDataBean();
        // An empty entity id, or one not found here, leads to a new entry; otherwise the existing
        // entry is updated in place.
        Authority entity = StringUtils.isEmpty(bean.getEntityId()) ? null : controller().getById(bean.getEntityId());
        if (entity == null) {
            // A parent imported in this run comes first. Failing that, the exported parent id is
            // kept if that entry exists here; otherwise parentId stays null.
            String parentId = newIds.get(data.getParentId());
            if (parentId == null && controller().getById(data.getParentId()) != null) {
                parentId = data.getParentId();
            }
            // The parent and expand type are set only for a new entry, so an existing entry keeps
            // its place and kind.
            entity = new Authority().parentId(parentId).expandType(data.getEntryType());
        }
        entity.displayName(data.getDisplayName()).path(data.getPath());
        TransferDataFactory.transferAttachmentFile(bean.getEntityDependencyBeans());
        TransferInternalDataFactory.importEntityExtraProps(entity, bean.getEntityDataExtraPropsBean());
        // The mapping is recorded before dependencies and authorities are applied, so if those
        // steps throw, the entry is reported as failed but later children still map to its id.
        newIds.put(data.getId(), entity.getId());
        TransferInternalDataFactory.importEntityDependencies(entity, bean.getEntityDependencyBeans());
        // A null authority list leaves the records alone, while any list, even an empty one, is
        // passed to setAuthorityRecords.
        if (bean.getEntityAuthorityBeans() != null) {
            List<AuthorityRecord> records = new ArrayList<AuthorityRecord>();
            for (TransferEntityAuthorityBean authority : bean.getEntityAuthorityBeans()) {
                records.add(new AuthorityRecord().roleId(authority.getRoleId())
                        .roleType(RoleType.fromInteger(authority.getRoleType()))
                        .authorityType(AuthorityType.fromInteger(authority.getAuthorityType()))
                        .authorityValue(AuthorityValue.fromInteger(authority.getAuthority())));
            }
            controller().setAuthorityRecords(entity.getId(), records);
        }
        return entity;
    }

    private static int depth(TransferImportEntityBean bean) {
        String fullPath = bean.getEntityDataBean().getFullPath();
        // Depth is the number of parts after splitting on the controller's separator. The limit of
        // -1 keeps trailing empty parts in the count, so an empty path gives 1 and a null path
        // gives 0, which sorts first.
        return fullPath == null ? 0 : fullPath.split(AuthorityControllerImpl.FULL_PATH_SEPARATOR, -1).length;
    }

    private static AuthorityController controller() {
        // The controller is fetched from AuthorityContext on every call rather than kept in a
        // field.
        return AuthorityContext.getInstance().getAuthorityController();
    }
}
