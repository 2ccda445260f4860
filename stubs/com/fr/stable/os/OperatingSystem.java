// Stand-in for the platform's operating system kinds and the current one.
package com.fr.stable.os;

/**
 * Stand-in for the platform's operating system kinds; the current one is read from "os.name".
 */
public enum OperatingSystem {
    WINDOWS,
    LINUX,
    MACOS,
    UNIX,
    OTHER;

    private static final AbstractOperatingSystem CURRENT = new AbstractOperatingSystem() {
        private final OperatingSystem type = parse(System.getProperty("os.name"));

        @Override
        public OperatingSystem getType() {
            return type;
        }
    };

    public static AbstractOperatingSystem getOperatingSystem() {
        return CURRENT;
    }

    private static OperatingSystem parse(String osName) {
        String name = osName == null ? "" : osName.toLowerCase();
        if (name.startsWith("windows")) {
            return WINDOWS;
        }
        if (name.startsWith("linux")) {
            return LINUX;
        }
        if (name.startsWith("mac")) {
            return MACOS;
        }
        if (name.contains("nix") || name.contains("nux") || name.contains("aix") || name.contains("sunos") || name.contains("bsd")) {
            return UNIX;
        }
        return OTHER;
    }
}
