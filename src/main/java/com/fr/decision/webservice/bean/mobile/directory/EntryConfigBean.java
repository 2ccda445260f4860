package com.fr.decision.webservice.bean.mobile.directory;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.Map;

/**
 * The entry settings of the mobile app: the chosen entry style and its settings (sent back, not set), whether empty folders are shown and whether the entry list can be pulled to refresh.
 */
public class EntryConfigBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String styleId;
    /**
     * Holds whatever settings the chosen style has; its shape depends on styleId and is not
     * checked here.
     */
    private Map<Object, Object> styleSettings;
    /**
     * Both flags default to false, so empty folders are hidden and pull-to-refresh is off unless
     * they are set.
     */
    private boolean emptyDirVisible;
    private boolean refreshable;

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public Map<Object, Object> getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(Map<Object, Object> styleSettings) {
        this.styleSettings = styleSettings;
    }

    public boolean isEmptyDirVisible() {
        return emptyDirVisible;
    }

    public void setEmptyDirVisible(boolean emptyDirVisible) {
        this.emptyDirVisible = emptyDirVisible;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }
}
