// Stand-in for the platform's market (cloud services) settings, kept by the config store stand-in
// in the work folder: the community account and the cloud operation and maintenance settings.
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.StringUtils;

import java.util.UUID;

/**
 * Stand-in for the market settings: the community account (passport) name, and the cloud
 * operation and maintenance switch, daily upload, this installation's id, the application's name
 * and the app key and secret handed out by the market.
 */
public class MarketConfig extends DefaultConfiguration {

    private Conf<Boolean> smsOpen = Holders.simple(false);

    private Conf<Boolean> smsAppEnable = Holders.simple(false);

    private Conf<String> bbsUsername = Holders.simple(StringUtils.EMPTY);

    private Conf<Boolean> cloudOperationMaintenanceAvailable = Holders.simple(false);

    private Conf<Boolean> cloudOperationMaintenanceAutoUpload = Holders.simple(false);

    private Conf<String> cloudOperationMaintenanceId = Holders.simple(StringUtils.EMPTY);

    private Conf<String> cloudOperationMaintenanceAppName = Holders.simple(StringUtils.EMPTY);

    private Conf<String> cloudOperationMaintenanceAppKey = Holders.simple(StringUtils.EMPTY);

    private Conf<String> cloudOperationMaintenanceAppSecret = Holders.simple(StringUtils.EMPTY);

    public static MarketConfig getInstance() {
        return ConfigContext.getConfigInstance(MarketConfig.class);
    }

    public String getBbsUsername() {
        return bbsUsername.get();
    }

    /**
     * Whether a community account is logged in.
     */
    public boolean isFinePassportAvailable() {
        return StringUtils.isNotEmpty(bbsUsername.get());
    }

    public boolean isCloudOperationMaintenanceAvailable() {
        return cloudOperationMaintenanceAvailable.get();
    }

    public void setCloudOperationMaintenanceAvailable(boolean available) {
        cloudOperationMaintenanceAvailable.set(available);
    }

    public boolean isCloudOperationMaintenanceAutoUpload() {
        return cloudOperationMaintenanceAutoUpload.get();
    }

    public void setCloudOperationMaintenanceAutoUpload(boolean autoUpload) {
        cloudOperationMaintenanceAutoUpload.set(autoUpload);
    }

    /**
     * This installation's id at the market; made (a random UUID) the first time it is asked for.
     */
    public synchronized String getCloudOperationMaintenanceId() {
        if (StringUtils.isEmpty(cloudOperationMaintenanceId.get())) {
            cloudOperationMaintenanceId.set(UUID.randomUUID().toString().replace("-", StringUtils.EMPTY));
        }
        return cloudOperationMaintenanceId.get();
    }

    public synchronized void setCloudOperationMaintenanceId(String id) {
        cloudOperationMaintenanceId.set(id);
    }

    public String getCloudOperationMaintenanceAppName() {
        return cloudOperationMaintenanceAppName.get();
    }

    public void setCloudOperationMaintenanceAppName(String appName) {
        cloudOperationMaintenanceAppName.set(appName);
    }

    public String getCloudOperationMaintenanceAppKey() {
        return cloudOperationMaintenanceAppKey.get();
    }

    public void setCloudOperationMaintenanceAppKey(String appKey) {
        cloudOperationMaintenanceAppKey.set(appKey);
    }

    public String getCloudOperationMaintenanceAppSecret() {
        return cloudOperationMaintenanceAppSecret.get();
    }

    public void setCloudOperationMaintenanceAppSecret(String appSecret) {
        cloudOperationMaintenanceAppSecret.set(appSecret);
    }

    /**
     * Whether the market has handed out an app key and secret.
     */
    public boolean isCloudOperationMaintenanceTokenAvailable() {
        return StringUtils.isNotEmpty(cloudOperationMaintenanceAppKey.get())
                && StringUtils.isNotEmpty(cloudOperationMaintenanceAppSecret.get());
    }

    public boolean isSMSOpen() {
        return smsOpen.get();
    }

    public void setSMSOpen(boolean open) {
        this.smsOpen.set(open);
    }

    public boolean isSMSAppEnable() {
        return smsAppEnable.get();
    }
}
