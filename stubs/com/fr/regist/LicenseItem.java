// Stand-in for the platform's licence items: the names of the entries of a licence.
package com.fr.regist;

/**
 * Stand-in for the items of a licence, each with the key of its entry in the licence's JSON.
 */
public enum LicenseItem {

    /**
     * The purchased plug-ins, each entry "id,name".
     */
    Plugin("plugins"),

    /**
     * The serial number of the dongle the licence came from.
     */
    RegtoolSerial("regtoolSerial");

    private final String key;

    LicenseItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
