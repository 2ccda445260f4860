// Stand-in for the platform's description of the operating system this JVM runs on.
package com.fr.stable.os;

/**
 * Stand-in for the platform's operating system description: its kind, architecture and a detailed
 * text, from the JVM's system properties.
 */
public abstract class AbstractOperatingSystem {

    public abstract OperatingSystem getType();

    public Arch getArch() {
        return Arch.parse(System.getProperty("os.arch"));
    }

    /**
     * Name, version and architecture, e.g. "Linux 6.1.0 amd64".
     */
    public String getDetailedString() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
    }
}
