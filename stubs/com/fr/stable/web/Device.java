// Stand-in for the platform's client device kinds.
package com.fr.stable.web;

/**
 * Stand-in for the platform's client device kinds.
 */
public enum Device {
    PC, PHONE, PAD;

    public boolean isMobile() {
        return this != PC;
    }
}
