// Stand-in for the platform's product version record.
package com.fr.stable.version;

/**
 * Stand-in for the version of one part of the product.
 */
public class ProductVersion {

    private final String name;
    private final String version;

    public ProductVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
