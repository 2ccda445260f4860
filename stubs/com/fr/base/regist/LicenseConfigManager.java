// Stand-in for the platform's licence settings: how the licence is had (file, dongle, public or
// private cloud), the cloud server address and app key, kept in the config store.
package com.fr.base.regist;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Stand-in for the licence settings, stored as a configuration in the work folder.
 */
public class LicenseConfigManager extends DefaultConfiguration {

    private Conf<Integer> type = Holders.simple(RegisterType.FILE.toInt());

    private Conf<String> serverAddress = Holders.simple("");

    private Conf<String> appKey = Holders.simple("");

    private volatile static LicenseConfigManager manager = null;

    public static LicenseConfigManager getInstance() {
        if (manager == null) {
            manager = ConfigContext.getConfigInstance(LicenseConfigManager.class);
        }
        return manager;
    }

    public RegisterType getType() {
        return RegisterType.fromInt(type.get());
    }

    public void setType(RegisterType type) {
        this.type.set(type.toInt());
    }

    public boolean isUseFile() {
        return getType() == RegisterType.FILE;
    }

    public boolean isUseDongle() {
        return getType() == RegisterType.DONGLE;
    }

    public String getServerAddress() {
        return serverAddress.get();
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress.set(serverAddress);
    }

    public String getAppKey() {
        return appKey.get();
    }

    public void setAppKey(String appKey) {
        this.appKey.set(appKey);
    }

    /**
     * How the licence is had.
     */
    public enum RegisterType {

        FILE(0), DONGLE(1), PUBLIC_CLOUD(2), PRIVATE_CLOUD(3);

        private final int value;

        RegisterType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        public static RegisterType fromInt(Integer value) {
            for (RegisterType type : values()) {
                if (value != null && type.value == value) {
                    return type;
                }
            }
            return FILE;
        }
    }
}
