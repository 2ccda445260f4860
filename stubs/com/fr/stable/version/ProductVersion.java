// Stand-in for the platform's product version: a product and its build.
package com.fr.stable.version;

/**
 * Stand-in for a product version: the product's name and build.
 */
public class ProductVersion {

    private final String product;

    private final String build;

    public ProductVersion(String product, String build) {
        this.product = product;
        this.build = build;
    }

    public String getProduct() {
        return product;
    }

    public String getBuild() {
        return build;
    }
}
