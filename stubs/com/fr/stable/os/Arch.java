// Stand-in for the platform's processor architecture kinds.
package com.fr.stable.os;

/**
 * Stand-in for the platform's processor architectures, read from the JVM's "os.arch".
 */
public enum Arch {
    x86("x86"),
    x86_64("x86_64"),
    ARM("arm"),
    UNKNOWN("unknown");

    private final String name;

    Arch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    static Arch parse(String osArch) {
        String arch = osArch == null ? "" : osArch.toLowerCase();
        if (arch.equals("amd64") || arch.equals("x86_64") || arch.equals("x64")) {
            return x86_64;
        }
        if (arch.matches("i[3-6]86|x86")) {
            return x86;
        }
        if (arch.startsWith("arm") || arch.startsWith("aarch")) {
            return ARM;
        }
        return UNKNOWN;
    }
}
