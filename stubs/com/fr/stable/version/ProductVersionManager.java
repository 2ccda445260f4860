// Stand-in for the platform's product version list: the versions of the running products, read
// from the build properties on the class path.
package com.fr.stable.version;

import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the product version list: this web app and its build number.
 */
public class ProductVersionManager {

    private static final ProductVersionManager INSTANCE = new ProductVersionManager();

    public static ProductVersionManager getInstance() {
        return INSTANCE;
    }

    public List<ProductVersion> getVersionList() {
        List<ProductVersion> versions = new ArrayList<ProductVersion>();
        String build = GeneralUtils.readBuildNO();
        if (StringUtils.isNotEmpty(build)) {
            versions.add(new ProductVersion("decision", build));
        }
        return versions;
    }
}
