/*
 * Defines three license kinds, each storing a lowercase description set by its constructor.
 */
package com.fr.decision.system.monitor.container;

public enum LicType {
    TEMP("temp"),
    OFFICIAL("official"),
    TRIAL("trial");

    private String description;

    LicType(String description) {
        this.description = description;
    }
}
