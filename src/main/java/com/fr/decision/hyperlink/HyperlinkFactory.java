package com.fr.decision.hyperlink;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The help links the pages show (documentation and the like), by name, from the class path
 * resource {@code com/fr/decision/hyperlink/hyperlink.properties}; none when it is absent.
 */
public class HyperlinkFactory {

    private static final String RESOURCE = "/com/fr/decision/hyperlink/hyperlink.properties";

    public static Map<String, String> getHyperlinks() {
        // A TreeMap keeps the links sorted by name.
        Map<String, String> links = new TreeMap<String, String>();
        // The resource is read anew on each call; try-with-resources closes the stream.
        try (InputStream in = HyperlinkFactory.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                for (String name : properties.stringPropertyNames()) {
                    links.put(name, properties.getProperty(name));
                }
            }
        } catch (Exception e) {
            // no links then
        }
        // The map is empty, never null, when the resource is absent or cannot be read.
        return links;
    }
}
