/*
 * Handles entities whose expand record type is 3. On export it contributes no related resources,
 * extra properties or dependencies. On import it adds the entity when it has no id and otherwise
 * updates it.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.stable.StringUtils;

import java.util.List;

public class TransferDirectoryDataBuilder extends AbstractTransferInternalDataBuilder {
    @Override
    public boolean acceptExpandRecordType(int expandRecordType) {
        // Matches expand record type 3 and nothing else.
        return 3 == expandRecordType;
    }

    @Override
    public List<ExportEntityRelatedResourceBean> getRelatedResources(Authority entity) throws Exception {
        // Returns null. TransferInternalDataFactory passes this null straight to its caller.
        return null;
    }

    @Override
    public TransferExportEntityDataExtraPropsBean buildExportDataExtraProps(Authority entity) throws Exception {
        return null;
    }

    @Override
    public List<TransferEntityDependencyBean> buildEntityDependencies(Authority entity) throws Exception {
        return null;
    }

    @Override
    public void importDataExtraProps(Authority entity, final TransferExportEntityDataExtraPropsBean extraPropsBean) throws Exception {
        // An empty or null id means the entity does not exist yet, so it is added. Otherwise the
        // existing entity is updated. The extra properties bean is not read.
        if (StringUtils.isEmpty(entity.getId())) {
            AuthorityContext.getInstance().getAuthorityController().add(entity);
        } else {
            AuthorityContext.getInstance().getAuthorityController().update(entity);
        }
    }

    /**
     * No dependencies to import for this type.
     */
    @Override
    public void importEntityDependencies(Authority entity, final List<TransferEntityDependencyBean> dependencyBeans) throws Exception {

    }
}
