/*
 * Sends export and import work for permission entities to the registered TransferDataBuilder
 * instances, choosing builders by entity type through acceptEntityType. On export, buildExportData
 * gathers the entity data, extra properties and dependencies from the first builder that yields
 * data, and adds authorities and Excel dependencies when asked. On import, buildImportData turns
 * an export bean into a display bean, and importWholeData groups display beans by entity type and
 * hands each group to the builders. Package-private helpers copy dependency files out of the
 * workspace import temp directory and collect attachment dependencies. The static builder list is
 * shared by every method, so builders must be registered before any dispatch.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.decision.webservice.bean.data.transfer.TransferAttachmentDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取权限实体相关数据的工厂
 */
public class TransferDataFactory {

    public static final String TRANSFER_DATA_ENTITY_JSON = "entity.json";
    public static final String TRANSFER_DATA_FILE_ZIP = "resource.zip";

    /**
     * Not final, so any code can reassign it. importAttachmentFile builds each attachment's export
     * path under this relative directory name.
     */
    public static String EXPORT_TEMP_DIR = "export_temp_dir";
    /**
     * transferAttachmentFile joins the current workspace path with this name, both for the
     * containment base and for every exported file it copies.
     */
    public static String IMPORT_TEMP_DIR = "import_temp_dir";

    /**
     * Shared registry read by every dispatch method. It is wrapped by ActivatorToolBox.sandbox.
     * Registration order matters, because most lookups stop at the first builder that accepts the
     * type.
     */
    private static final List<TransferDataBuilder> builders
            = ActivatorToolBox.sandbox(new ArrayList<TransferDataBuilder>(), new TransferDataBuilder[0]);

    /**
     * A null builder is ignored. Duplicates are not checked, so a builder registered twice is
     * called twice for its type by importWholeData.
     */
    public static void register(TransferDataBuilder transferDataBuilder) {
        if (transferDataBuilder != null) {
            builders.add(transferDataBuilder);
        }
    }

    /**
     * After this, every lookup returns null and importWholeData returns an empty list until
     * builders are registered again.
     */
    public static void reset() {
        builders.clear();
    }

    /**
     * 获取实体对应的资源依赖
     *
     * @param entityId   实体id
     * @param entityType 实体类型
     * @return 资源依赖
     */
    public static List<ExportEntityRelatedResourceBean> getEntityRelatedResources(String entityId, int entityType) throws Exception {
        // Only the first accepting builder is asked, even if it returns null. When no builder
        // accepts the type, the method returns null.
        for (TransferDataBuilder builder : builders) {
            if (builder.acceptEntityType(entityType)) {
                return builder.getRelatedResources(entityId);
            }
        }
        return null;
    }

    /**
     * 构建导出数据
     *
     * @param entityId            实体id
     * @param entityType          实体类型
     * @param withPrivileges      实体是否携带权限
     * @param withExcelAttachment 报表节点是否包含excel附件
     * @return 导出数据
     */
    public static TransferExportDataBean buildExportData(String entityId, int entityType, boolean withPrivileges, boolean withExcelAttachment) throws Exception {
        for (TransferDataBuilder builder : builders) {
            if (builder.acceptEntityType(entityType)) {
                TransferExportEntityDataBean entityDataBean = builder.exportEntityData(entityId);
                // A builder that accepts the type but has no data for this id does not end the
                // search: later builders for the same type still get a chance. If none yield data,
                // the method returns null.
                if (entityDataBean == null) {
                    continue;
                }
                TransferExportDataBean exportDataBean = new TransferExportDataBean();
                exportDataBean.setEntityType(entityType);

                // The extra properties and dependencies are stored as returned, including null.
                TransferExportEntityDataExtraPropsBean entityDataExtraPropsBean = builder.exportDataExtraProps(entityId);
                List<TransferEntityDependencyBean> entityDependencyBeanList = builder.exportEntityDependencies(entityId);
                exportDataBean.setData(entityDataBean);
                exportDataBean.setExtraProperties(entityDataExtraPropsBean);
                exportDataBean.setDependencies(entityDependencyBeanList);

                // Authorities are fetched only on request. Otherwise the bean keeps whatever
                // default it was created with.
                if (withPrivileges) {
                    exportDataBean.setAuthorities(builder.exportEntityAuthorities(entityId));
                }
                // Excel dependencies are appended in place to the list stored a few lines above,
                // so that list must be non-null and mutable. Entry type 3 is excluded even when
                // the flag is set.
                if (withExcelAttachment && entityDataBean.getEntryType() != 3) {
                    exportDataBean.getDependencies().addAll(builder.exportExcelDependencies(entityId));
                }

                return exportDataBean;
            }
        }
        return null;
    }

    /**
     * Dispatches on the entity type recorded in the export bean. Only the first accepting builder
     * is used, and the method returns null when none accepts.
     */
    public static TransferImportDisplayDataBean buildImportData(TransferExportDataBean exportData) throws Exception {
        for (TransferDataBuilder builder : builders) {
            if (builder.acceptEntityType(exportData.getEntityType())) {
                return builder.buildImportData(exportData);
            }
        }
        return null;
    }

    /**
     * Unlike the other dispatchers, this one does not stop at the first match: every builder
     * accepting a type imports that group, and all results are concatenated. For example, beans of
     * types 1, 1 and 2 become {1:[a,b], 2:[c]}, which gives two importData calls if one builder
     * matches each type. HashMap order decides which type group is imported first. A null array
     * yields an empty list.
     */
    public static List<TransferImportResultBean> importWholeData(final TransferImportDisplayDataBean[] importDataArray) {
        Map<Integer, List<TransferImportEntityBean>> importWholeEntityMap = getImportWholeEntityMap(importDataArray);
        List<TransferImportResultBean> resultBeans = new ArrayList<TransferImportResultBean>();
        for (Map.Entry<Integer, List<TransferImportEntityBean>> entry : importWholeEntityMap.entrySet()) {
            for (TransferDataBuilder builder : builders) {
                int entityType = entry.getKey();
                List<TransferImportEntityBean> importEntityList = entry.getValue();
                if (builder.acceptEntityType(entityType)) {
                    resultBeans.addAll(builder.importData(importEntityList));
                }
            }
        }
        return resultBeans;
    }

    /**
     * Streams the extracted file into the resource store at originPath. An IOException is only
     * logged by its message and does not propagate, so the caller goes on with the next
     * dependency. The finally block closes the stream on both paths.
     */
    static void importDependencyFile(String originPath, File exportFile) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(exportFile);
            ResourceIOUtils.write(originPath, fileInputStream);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Appends to the caller's list. Ids that AttachmentSource does not know are skipped without
     * logging. Each known attachment gets the export path EXPORT_TEMP_DIR/attachment/<attachment
     * path>.
     */
    static void importAttachmentFile(List<TransferEntityDependencyBean> dependencyBeans, List<String> attachmentIds) {
        for (String attachmentId : attachmentIds) {
            Attachment attachment = AttachmentSource.getAttachment(attachmentId);
            if (attachment != null) {
                dependencyBeans.add(new TransferAttachmentDependencyBean(attachment.getPath(),
                        StableUtils.pathJoin(EXPORT_TEMP_DIR, "attachment", attachment.getPath()), attachmentId));
            }
        }
    }

    static void transferAttachmentFile(List<TransferEntityDependencyBean> exportEntityDependencies) {
        // A null list is a no-op. Only dependencies flagged as carrying an attachment are copied.
        if (exportEntityDependencies != null) {
            for (TransferEntityDependencyBean exportEntityDependency : exportEntityDependencies) {
                if (exportEntityDependency.isContainsAttach()) {
                    String originPath = exportEntityDependency.getOriginPath();
                    File importDir = new File(StableUtils.pathJoin(WorkContext.getCurrent().getPath(), IMPORT_TEMP_DIR));
                    File exportFile = new File(StableUtils.pathJoin(WorkContext.getCurrent().getPath(),
                            IMPORT_TEMP_DIR, exportEntityDependency.getExportPath()));
                    // A dependency is copied only when two checks pass: its canonical export file
                    // lies strictly inside the import directory, and its origin path keeps no ".."
                    // after normalization. Any other dependency is logged and skipped, and the
                    // loop continues.
                    if (!isInsideDirectory(importDir, exportFile) || escapesResourceRoot(originPath)) {
                        FineLoggerFactory.getLogger().error("Invalid dependency path: " + originPath);
                        continue;
                    }
                    importDependencyFile(originPath, exportFile);
                }
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments. The appended separator rejects the base
     * itself and any sibling that shares its prefix. For example, with base /w/import_temp_dir,
     * the file /w/import_temp_dir2/x fails because its path does not start with
     * "/w/import_temp_dir/". If canonicalization fails, the file counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true when the path is null, cannot be parsed, or still has a ".." segment after
     * normalization. Backslashes are first turned into slashes so that both separator styles split
     * into segments. Normalizing removes inner pairs: "a/../b" becomes "b" and returns false,
     * while "a/../../b" becomes "../b" and returns true.
     */
    private static boolean escapesResourceRoot(String path) {
        if (path == null) {
            return true;
        }
        try {
            Path normalized = Paths.get(path.replace('\\', '/')).normalize();
            for (Path part : normalized) {
                if ("..".equals(part.toString())) {
                    return true;
                }
            }
            return false;
        } catch (InvalidPathException e) {
            return true;
        }
    }

    /**
     * Groups display beans by entity type and keeps the array order within each group. A null
     * array gives an empty map. Every element, together with its export data and entity full path,
     * must be non-null, because each is dereferenced.
     */
    private static Map<Integer, List<TransferImportEntityBean>> getImportWholeEntityMap(final TransferImportDisplayDataBean[] importDataArray) {
        Map<Integer, List<TransferImportEntityBean>> importWholeEntityMap
                = new HashMap<Integer, List<TransferImportEntityBean>>();
        if (importDataArray != null) {
            for (TransferImportDisplayDataBean importDisplayData : importDataArray) {
                TransferExportDataBean exportData = importDisplayData.getExportData();
                TransferImportDataValidBean entityFullPath = importDisplayData.getEntityFullPath();
                // Looks up the group for this type or creates one. The put at the end stores a new
                // list, and for an existing list it stores the same list again.
                List<TransferImportEntityBean> importDataList = importWholeEntityMap.get(importDisplayData.getEntityType());
                if (importDataList == null) {
                    importDataList = new ArrayList<TransferImportEntityBean>();
                }
                TransferImportEntityBean transferImportWholeEntity = new TransferImportEntityBean();
                transferImportWholeEntity.setImportId(importDisplayData.getId());
                // The target entity id comes from the full-path validation bean's import data id,
                // not from the exported data.
                transferImportWholeEntity.setEntityId(entityFullPath.getImportDataId());
                transferImportWholeEntity.setEntityType(importDisplayData.getEntityType());
                transferImportWholeEntity.setEntityDataBean(exportData.getData());
                transferImportWholeEntity.setEntityAuthorityBeans(exportData.getAuthorities());
                transferImportWholeEntity.setEntityDataExtraPropsBean(exportData.getExtraProperties());
                transferImportWholeEntity.setEntityDependencyBeans(exportData.getDependencies());
                transferImportWholeEntity.setDependencyOriginPath(importDisplayData.getDependencyOriginPath());
                transferImportWholeEntity.setEntityFullPath(importDisplayData.getEntityFullPath());
                importDataList.add(transferImportWholeEntity);
                importWholeEntityMap.put(importDisplayData.getEntityType(), importDataList);
            }
        }
        return importWholeEntityMap;
    }


}
