// Stand-in for the platform's version interval: the platform versions a plug-in fits.
package com.fr.plugin.basic.version;

/**
 * Stand-in for an interval of versions, made by {@link VersionIntervalFactory}.
 */
public class VersionInterval {

    private final Version lower;

    private final boolean lowerClosed;

    private final Version upper;

    private final boolean upperClosed;

    private final Version prefix;

    VersionInterval(Version lower, boolean lowerClosed, Version upper, boolean upperClosed, Version prefix) {
        this.lower = lower;
        this.lowerClosed = lowerClosed;
        this.upper = upper;
        this.upperClosed = upperClosed;
        this.prefix = prefix;
    }

    /**
     * Whether the version lies in the interval.
     */
    public boolean contain(Version version) {
        if (prefix != null) {
            return version.startsWith(prefix);
        }
        if (lower != null) {
            int c = version.compareTo(lower);
            if (c < 0 || (c == 0 && !lowerClosed)) {
                return false;
            }
        }
        if (upper != null) {
            int c = version.compareTo(upper);
            if (c > 0 || (c == 0 && !upperClosed)) {
                return false;
            }
        }
        return true;
    }
}
