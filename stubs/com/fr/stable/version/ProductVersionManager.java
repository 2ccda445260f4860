// Stand-in for the platform's version list; the version is the build's Maven version.
package com.fr.stable.version;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's version list: the version of this web app, read from its jar
 * manifest when packaged.
 */
public class ProductVersionManager {

    private static final ProductVersionManager INSTANCE = new ProductVersionManager();

    public static ProductVersionManager getInstance() {
        return INSTANCE;
    }

    public List<ProductVersion> getVersionList() {
        List<ProductVersion> list = new ArrayList<ProductVersion>();
        Package pkg = ProductVersionManager.class.getPackage();
        String version = pkg == null ? null : pkg.getImplementationVersion();
        list.add(new ProductVersion("decision", version == null ? "10.0-SNAPSHOT" : version));
        return list;
    }
}
