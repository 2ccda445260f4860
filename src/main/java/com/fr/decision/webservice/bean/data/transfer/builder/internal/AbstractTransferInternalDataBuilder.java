/*
 * Gives internal data builders one shared way to report, for each dependency that has an origin
 * path, whether that resource is still missing from the resource store.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTransferInternalDataBuilder implements TransferInternalDataBuilder {
    @Override
    public List<TransferImportDataValidBean> getImportEntityDependencyPath(final List<TransferEntityDependencyBean> dependencyBeans) throws Exception {
        List<TransferImportDataValidBean> importEntityDependencies = new ArrayList<TransferImportDataValidBean>();
        // A null input yields an empty list, never null.
        if (dependencyBeans == null) {
            return importEntityDependencies;
        }
        for (TransferEntityDependencyBean exportEntityDependency : dependencyBeans) {
            String originPath = exportEntityDependency.getOriginPath();
            // Dependencies with an empty or null origin path are left out. The third argument is
            // true when nothing exists yet at that path, so a missing resource such as "a/b.cpt"
            // is reported as true. The second argument is always an empty string.
            if (StringUtils.isNotEmpty(originPath)) {
                importEntityDependencies.add(new TransferImportDataValidBean(originPath, "", !ResourceIOUtils.exist(originPath)));
            }
        }
        return importEntityDependencies;
    }
}
