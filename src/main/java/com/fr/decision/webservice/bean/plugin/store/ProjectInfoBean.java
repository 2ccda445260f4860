package com.fr.decision.webservice.bean.plugin.store;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The facts the plug-in store page needs: whether the app is deployed as a war and whether the store page resources are installed.
 */
public class ProjectInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Both flags stay false until set, so a bean that is never filled reads as not a war and with
     * no store resources installed.
     */
    private boolean war;

    private boolean resourceExist;

    public ProjectInfoBean() {
    }

    public boolean isWar() {
        return war;
    }

    public void setWar(boolean war) {
        this.war = war;
    }

    public boolean isResourceExist() {
        return resourceExist;
    }

    public void setResourceExist(boolean resourceExist) {
        this.resourceExist = resourceExist;
    }
}
