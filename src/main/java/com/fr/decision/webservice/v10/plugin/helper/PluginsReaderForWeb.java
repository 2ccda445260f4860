package com.fr.decision.webservice.v10.plugin.helper;

import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed plug-ins against the plug-in store for the web pages.
 */
public class PluginsReaderForWeb {

    /**
     * The ids of the installed plug-ins of which the store has a newer version; a plug-in the
     * store does not know is left out.
     */
    public static String[] readPluginsForUpdate() {
        List<String> ids = new ArrayList<String>();
        for (PluginContext context : PluginManager.getContexts()) {
            try {
                JSONObject latest = PluginUtils.getLatestPluginInfo(context.getID());
                // Only a strictly newer store version counts; an equal or older one leaves the
                // plug-in out.
                if (Version.create(latest.getString("version")).compareTo(Version.create(context.getVersion())) > 0) {
                    ids.add(context.getID());
                }
            } catch (Exception e) {
                // Any failure (plug-in unknown to the store, unreadable version, no answer) skips
                // only this plug-in, so the others are still read.
                FineLoggerFactory.getLogger().debug("no newer version of plug-in {} in the store: {}", context.getID(), e.getMessage());
            }
        }
        return ids.toArray(new String[0]);
    }
}
