/*
 * A plain pair of id and name with no logic, both starting null and stored as given. A
 * StorePluginBean refers to its category by the same two values, in categoryId and category.
 */
package com.fr.decision.webservice.bean.plugin;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A category of the plug-in store: its id and name.
 */
public class StorePluginCategoryBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public StorePluginCategoryBean() {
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
}
