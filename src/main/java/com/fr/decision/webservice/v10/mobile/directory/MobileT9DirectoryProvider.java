/*
 * Builds the mobile directory style settings from a shared style configuration. getStyleSettings
 * returns a map holding a nested "firstDirectory" map only when the configuration says to modify
 * the default style. That nested map embeds an icon-size map built by getIconSize.
 */
package com.fr.decision.webservice.v10.mobile.directory;

import com.fr.decision.config.mobile.directory.style.IconSizeConfig;
import com.fr.decision.config.mobile.directory.style.T9DirectoryStyleConfig;
import com.fr.decision.fun.mobile.impl.DefaultMobileDirectoryProvider;

import java.util.HashMap;
import java.util.Map;

public class MobileT9DirectoryProvider extends DefaultMobileDirectoryProvider {

    /**
     * Read once when the class loads, so every instance and every call uses this same
     * configuration object.
     */
    private static T9DirectoryStyleConfig config = T9DirectoryStyleConfig.getInstance();

    @Override
    public Map<Object, Object> getStyleSettings() {

        Map<Object, Object> map = new HashMap<Object, Object>();
        // When the default style is not modified, the caller gets an empty map rather than null.
        if (config.isModifyDefaultStyle()) {
            map.put("firstDirectory", getFirstDirectoryConfig());
        }
        return map;
    }

    private Map<Object, Object> getFirstDirectoryConfig() {

        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("columnCount", config.getColumnCount());
        map.put("iconSize", getIconSize());
        map.put("fontSize", config.getFontSize());
        map.put("fontColor", config.getFontColor());
        map.put("bold", config.isBold());
        return map;
    }

    private Map<Object, Object> getIconSize() {

        Map<Object, Object> map = new HashMap<Object, Object>();
        IconSizeConfig iconSizeConfig = config.getIconSizeConfig();
        map.put("width", iconSizeConfig.getWidth());
        map.put("height", iconSizeConfig.getHeight());
        return map;
    }
}
