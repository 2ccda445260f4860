/*
 * Contract for builders keyed by an Authority's expand record type. Each builder exports related
 * resources, extra properties and dependencies, imports them back, and reports which dependency
 * paths are missing. TransferInternalDataFactory chooses builders with acceptExpandRecordType.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;

import java.util.List;

/**
 * 获取权限实体相关数据的基类
 */
public interface TransferInternalDataBuilder {
    /**
     * Decides whether this builder handles an expand record type. The factory tries builders in
     * registration order.
     */
    boolean acceptExpandRecordType(int expandRecordType);

    /**
     * 获取实体对应的资源依赖
     *
     * @param entity 实体
     * @return 资源依赖
     */
    List<ExportEntityRelatedResourceBean> getRelatedResources(Authority entity) throws Exception;

    /**
     * 获取实体对应的额外属性
     *
     * @param entity 实体
     * @return 额外属性
     */
    TransferExportEntityDataExtraPropsBean buildExportDataExtraProps(Authority entity) throws Exception;

    /**
     * 获取实体对应的实体依赖
     *
     * @param entity 实体
     * @return 导出实体依赖
     */
    List<TransferEntityDependencyBean> buildEntityDependencies(Authority entity) throws Exception;

    /**
     * Writes the entity, along with any extra properties its type carries, into the authority
     * store. Existing builders decide between add and update by whether the entity id is empty.
     */
    void importDataExtraProps(Authority entity, final TransferExportEntityDataExtraPropsBean dataExtraPropsBean) throws Exception;

    /**
     * Called per entity with the exported dependency list. Implementations may receive null.
     */
    void importEntityDependencies(Authority entity, final List<TransferEntityDependencyBean> dependencyBeans) throws Exception;

    /**
     * Reports the validation state of each dependency's origin path for the import preview.
     */
    List<TransferImportDataValidBean> getImportEntityDependencyPath(final List<TransferEntityDependencyBean> importDynamicEntities) throws Exception;
}
