/*
 * Static registry of TransferInternalDataBuilder instances, keyed by expand record type. Lookup
 * methods return the first matching builder's result, or null when none matches. The two import
 * methods instead call every matching builder. getImportEntityDependencyPath falls back to an
 * empty list rather than null.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class TransferInternalDataFactory {

    /**
     * Plain static list shared by all methods, with no sandbox wrapping or synchronization.
     */
    private static final List<TransferInternalDataBuilder> builders
            = new ArrayList<TransferInternalDataBuilder>();


    /**
     * A null builder is ignored. Duplicates are kept, so the import methods would call a duplicate
     * twice.
     */
    public static void register(TransferInternalDataBuilder builder) {
        if (builder == null) {
            return;
        }
        builders.add(builder);
    }


    /**
     * 获取实体对应的资源依赖
     *
     * @param entity 实体
     * @return 资源依赖
     */
    public static List<ExportEntityRelatedResourceBean> getRelatedResources(final Authority entity) throws Exception {
        // The null check sits inside the loop, so a null entity logs one error per registered
        // builder and then returns null. With no builders registered, nothing is logged.
        for (TransferInternalDataBuilder builder : builders) {
            if (entity != null) {
                if (builder.acceptExpandRecordType(entity.getExpandType())) {
                    return builder.getRelatedResources(entity);
                }
            } else {
                FineLoggerFactory.getLogger().error("entities are incomplete");
            }
        }
        return null;
    }

    /**
     * 获取实体对应的额外属性
     *
     * @param entity 实体
     * @return 额外属性
     */
    public static TransferExportEntityDataExtraPropsBean buildEntityExtraProps(final Authority entity) throws Exception {
        // Unlike getRelatedResources, this method has no null check, so the entity must be
        // non-null.
        for (TransferInternalDataBuilder builder : builders) {
            if (builder.acceptExpandRecordType(entity.getExpandType())) {
                return builder.buildExportDataExtraProps(entity);
            }
        }
        return null;
    }

    /**
     * 获取实体对应的实体依赖
     *
     * @param entity 实体
     * @return 导出实体依赖
     */
    public static List<TransferEntityDependencyBean> buildEntityDependencies(final Authority entity) throws Exception {
        for (TransferInternalDataBuilder builder : builders) {
            if (builder.acceptExpandRecordType(entity.getExpandType())) {
                return builder.buildEntityDependencies(entity);
            }
        }
        return null;
    }

    public static void importEntityExtraProps(Authority identityEntity, final TransferExportEntityDataExtraPropsBean entityDataExtraPropsBean) throws Exception {
        // No early return: every builder that accepts the expand type writes the entity. The
        // method does nothing silently when no builder matches.
        for (TransferInternalDataBuilder builder : builders) {
            if (builder.acceptExpandRecordType(identityEntity.getExpandType())) {
                builder.importDataExtraProps(identityEntity, entityDataExtraPropsBean);
            }
        }
    }

    public static void importEntityDependencies(Authority identityEntity, final List<TransferEntityDependencyBean> dependencyBeans) throws Exception {
        for (TransferInternalDataBuilder builder : builders) {
            if (builder.acceptExpandRecordType(identityEntity.getExpandType())) {
                builder.importEntityDependencies(identityEntity, dependencyBeans);
            }
        }
    }

    public static List<TransferImportDataValidBean> getImportEntityDependencyPath(final TransferExportEntityDataBean entityDataBean,
                                                                                  final List<TransferEntityDependencyBean> importDynamicEntities) throws Exception {
        for (TransferInternalDataBuilder builder : builders) {
            // Matches on the export bean's entry type rather than on an Authority expand type. The
            // first match wins, and the result is an empty list when nothing matches.
            if (builder.acceptExpandRecordType(entityDataBean.getEntryType())) {
                return builder.getImportEntityDependencyPath(importDynamicEntities);
            }
        }
        return new ArrayList<TransferImportDataValidBean>();
    }

    /**
     * Removes every builder, after which the lookups return null or an empty list.
     */
    public static void reset() {
        builders.clear();
    }
}
