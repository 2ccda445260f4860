// Stand-in for the platform's detector of the servlet container this web app runs in.
package com.fr.stable.core;

/**
 * Stand-in for the platform's servlet container detector: looks for each known container's main
 * class in the class loaders from this class's loader up (a web app loader may hide the
 * container's classes, its parents do not).
 */
public class ServerDetector {

    /**
     * The known servlet containers.
     */
    public enum Server {
        JETTY("Jetty", "org.eclipse.jetty.server.Server"),
        TOMCAT("Tomcat", "org.apache.catalina.startup.Bootstrap"),
        UNDERTOW("Undertow", "io.undertow.Undertow"),
        WEBLOGIC("WebLogic", "weblogic.Server"),
        WEBSPHERE("WebSphere", "com.ibm.websphere.product.VersionInfo"),
        UNKNOWN("Unknown", null);

        private final String name;

        private final String mainClass;

        Server(String name, String mainClass) {
            this.name = name;
            this.mainClass = mainClass;
        }

        public String getName() {
            return name;
        }
    }

    private static volatile Server current;

    public static Server getCurrentServer() {
        if (current == null) {
            current = detect();
        }
        return current;
    }

    private static Server detect() {
        for (Server server : Server.values()) {
            if (server.mainClass == null) {
                continue;
            }
            for (ClassLoader loader = ServerDetector.class.getClassLoader(); loader != null; loader = loader.getParent()) {
                try {
                    loader.loadClass(server.mainClass);
                    return server;
                } catch (ClassNotFoundException | LinkageError e) {
                    // not in this loader
                }
            }
        }
        return Server.UNKNOWN;
    }
}
