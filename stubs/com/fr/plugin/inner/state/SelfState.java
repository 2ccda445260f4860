// Stand-in for the platform's plug-in self states: whether a plug-in switched itself off.
package com.fr.plugin.inner.state;

/**
 * Stand-in for the states a plug-in puts itself in: normal, or switched off by itself (its
 * extensions could not be made).
 */
public enum SelfState {
    NORMAL(0),
    SWITCHED_OFF(1);

    private final int code;

    SelfState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
