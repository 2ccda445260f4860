// Stand-in for the platform's plug-in context: one plug-in of the work folder's plugins folder.
package com.fr.plugin.context;

import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.inner.state.SelfState;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for a plug-in: a folder of the work folder's {@code plugins} folder with a
 * {@code plugin.xml} (elements name, version, price, active) and its jars or classes folder. Every
 * element of plugin.xml with a "class" attribute names an extension, made with a class loader over
 * the plug-in's jars. A plug-in with a price needs a licence, which no stand-in grants, so its
 * registration fails and it does not run.
 */
public class PluginContext {

    private final String id;

    private final String name;

    private final String version;

    private final boolean free;

    private final boolean active;

    private final PluginRuntime runtime;

    private final boolean extensionsLoaded;

    public PluginContext(File folder) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(folder, "plugin.xml")).getDocumentElement();
        id = text(root, "id", folder.getName());
        name = text(root, "name", folder.getName());
        version = text(root, "version", "");
        String price = text(root, "price", "0").trim();
        free = price.isEmpty() || Double.parseDouble(price) == 0;
        active = !"no".equalsIgnoreCase(text(root, "active", "yes").trim());
        List<URL> urls = new ArrayList<URL>();
        File classes = new File(folder, "classes");
        if (classes.isDirectory()) {
            urls.add(classes.toURI().toURL());
        }
        File[] jars = folder.listFiles();
        for (int i = 0; jars != null && i < jars.length; i++) {
            if (jars[i].getName().endsWith(".jar")) {
                urls.add(jars[i].toURI().toURL());
            }
        }
        Set<Object> extensions = new LinkedHashSet<Object>();
        boolean loaded = true;
        if (active && free) {
            ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), PluginContext.class.getClassLoader());
            NodeList all = root.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                String className = ((Element) all.item(i)).getAttribute("class");
                if (className.isEmpty()) {
                    continue;
                }
                try {
                    extensions.add(loader.loadClass(className).getDeclaredConstructor().newInstance());
                } catch (Exception | LinkageError e) {
                    loaded = false;
                }
            }
        }
        runtime = new PluginRuntime(extensions);
        extensionsLoaded = loaded;
    }

    private static String text(Element root, String tag, String defaultValue) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? defaultValue : nodes.item(0).getTextContent();
    }

    /**
     * The plug-in's id: the "id" element of plugin.xml, else the folder's name.
     */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public PluginRuntime getRuntime() {
        return runtime;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * A trial is a licence too, and none is granted.
     */
    public boolean isOnTrial() {
        return false;
    }

    public boolean isRegisterFailed() {
        return !free;
    }

    public boolean isRunning() {
        return getErrorCode() == null;
    }

    /**
     * Why the plug-in does not run, or null when it runs.
     */
    public PluginBaseErrorCode getErrorCode() {
        if (!active) {
            return PluginBaseErrorCode.DISABLED;
        }
        if (!free) {
            return PluginBaseErrorCode.LICENSE_REFUSED;
        }
        return extensionsLoaded ? null : PluginBaseErrorCode.EXTENSION_NOT_LOADED;
    }

    /**
     * Whether the plug-in is switched on (its "active" element is not "no").
     */
    public boolean isActive() {
        return active;
    }

    /**
     * The days the plug-in may still run: no end for a free plug-in, none for a priced one (no
     * licence is granted).
     */
    public int getLeftDays() {
        return free ? Integer.MAX_VALUE : 0;
    }

    /**
     * The code of the plug-in's own state: switched off when its extensions could not be made.
     */
    public int getSelfState() {
        return active && free && !extensionsLoaded ? SelfState.SWITCHED_OFF.getCode() : SelfState.NORMAL.getCode();
    }

    /**
     * Why the plug-in switched itself off; empty when it did not.
     */
    public String getSwitchedReason() {
        return getSelfState() == SelfState.NORMAL.getCode() ? "" : PluginBaseErrorCode.EXTENSION_NOT_LOADED.getDescription();
    }
}
