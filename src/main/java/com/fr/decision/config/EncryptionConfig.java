/*
 * Keeps two password encryption settings as four persisted values: one pair for synchronised users
 * and one pair for every other operation type. getEncryption builds a new Encryption from the pair
 * that isSync selects, and setEncryption writes an Encryption back into that pair.
 * removeEncryption writes a fresh Encryption, whose defaults are SHA256 and an empty custom class
 * name.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.general.ComparatorUtils;

/**
 * 密码加密方式 of the two user sources: the hand-kept users and the users synchronised from a data
 * set. Both start with the default encryption (SHA-256).
 */
public class EncryptionConfig extends DefaultConfiguration {

    private Conf<Integer> manualEncryption = Holders.simple(Encryption.SHA256);

    private Conf<String> manualCustomEncrypt = Holders.simple("");

    private Conf<Integer> syncEncryption = Holders.simple(Encryption.SHA256);

    private Conf<String> syncCustomEncrypt = Holders.simple("");

    private volatile static EncryptionConfig config = null;

    public static EncryptionConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(EncryptionConfig.class);
        }
        return config;
    }

    /**
     * Returns a new object on each call, so changing it has no effect until it is passed to
     * setEncryption.
     */
    public Encryption getEncryption(OperationType type) {
        Encryption result = new Encryption();
        if (isSync(type)) {
            result.setEncryption(syncEncryption.get());
            result.setCustomEncrypt(syncCustomEncrypt.get());
        } else {
            result.setEncryption(manualEncryption.get());
            result.setCustomEncrypt(manualCustomEncrypt.get());
        }
        return result;
    }

    public void setEncryption(OperationType type, Encryption encryption) {
        // Any type not equal to SyncOperationType.KEY is written to the manual pair, so all
        // non-sync types share one setting.
        if (isSync(type)) {
            syncEncryption.set(encryption.getEncryption());
            syncCustomEncrypt.set(encryption.getCustomEncrypt());
        } else {
            manualEncryption.set(encryption.getEncryption());
            manualCustomEncrypt.set(encryption.getCustomEncrypt());
        }
    }

    /**
     * Puts the source back to the default encryption.
     */
    public void removeEncryption(OperationType type) {
        // A new Encryption holds SHA256 and "", so this resets both the mode and the custom class
        // name of the selected pair.
        setEncryption(type, new Encryption());
    }

    private static boolean isSync(OperationType type) {
        return ComparatorUtils.equals(type, SyncOperationType.KEY);
    }
}
