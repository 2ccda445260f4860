package com.fr.decision.config;

import java.io.Serializable;

/**
 * How the passwords of one user source are encoded: {@link #NONE} kept as given, {@link #SHA256}
 * as the hex SHA-256 digest, {@link #CUSTOM} by the password validator class named in
 * customEncrypt.
 */
public class Encryption implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These integers are what gets stored; changing one changes what saved settings mean.
     */
    public static final int NONE = 0;
    public static final int SHA256 = 1;
    public static final int CUSTOM = 2;

    /**
     * A new Encryption is SHA-256 with no custom class; EncryptionConfig.removeEncryption relies
     * on this default.
     */
    private int encryption = SHA256;

    private String customEncrypt = "";

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getCustomEncrypt() {
        return customEncrypt;
    }

    public void setCustomEncrypt(String customEncrypt) {
        this.customEncrypt = customEncrypt;
    }
}
