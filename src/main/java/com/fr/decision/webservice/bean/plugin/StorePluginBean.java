/*
 * Carries one store plug-in's listing as plain accessors with no logic, and ignores unknown JSON
 * properties when read, so a store payload with fields beyond these still maps onto it. Values are
 * kept exactly as given; nothing here checks that categoryId and category agree or that envVersion
 * matches this platform.
 */
package com.fr.decision.webservice.bean.plugin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * A plug-in of the plug-in store: id, name, version, the platform versions it fits, price, category, seller, scope and description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorePluginBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String version;

    private String envVersion;

    /**
     * A double that starts at 0.0, so an unset price reads the same as a price of zero; as binary
     * floating point, amounts such as 0.1 are not held exactly.
     */
    private double price;

    /**
     * The category's id and its name are stored separately; StorePluginCategoryBean holds an id
     * and a name of the same kind for one category.
     */
    private String categoryId;

    private String category;

    private String seller;

    private String scope;

    private String description;

    public StorePluginBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnvVersion() {
        return envVersion;
    }

    public void setEnvVersion(String envVersion) {
        this.envVersion = envVersion;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
