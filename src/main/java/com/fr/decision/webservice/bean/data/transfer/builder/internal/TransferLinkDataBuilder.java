/*
 * Handles entities whose expand record type is 5. On export it contributes no related resources,
 * extra properties or dependencies. On import it adds the entity only when it has no id yet.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.stable.StringUtils;

import java.util.List;

public class TransferLinkDataBuilder extends AbstractTransferInternalDataBuilder {
    @Override
    public boolean acceptExpandRecordType(int expandRecordType) {
        // Matches expand record type 5 and nothing else.
        return 5 == expandRecordType;
    }

    @Override
    public List<ExportEntityRelatedResourceBean> getRelatedResources(Authority entity) throws Exception {
        // Returns null, which TransferInternalDataFactory passes straight to its caller.
        return null;
    }

    @Override
    public TransferExportEntityDataExtraPropsBean buildExportDataExtraProps(final Authority entity) throws Exception {
        return null;
    }

    @Override
    public List<TransferEntityDependencyBean> buildEntityDependencies(final Authority entity) throws Exception {
        return null;
    }

    @Override
    public void importDataExtraProps(Authority entity, final TransferExportEntityDataExtraPropsBean extraPropsBean) throws Exception {
        // Only a new entity, one with an empty or null id, is added. An existing entity is left
        // unchanged, and the extra properties are not read.
        if (StringUtils.isEmpty(entity.getId())) {
            AuthorityContext.getInstance().getAuthorityController().add(entity);
        }
    }

    @Override
    public void importEntityDependencies(Authority entity, final List<TransferEntityDependencyBean> dependencyBeans) throws Exception {

    }
}
