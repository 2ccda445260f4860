package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 外观配置: the platform's title, the login page's title and logo image.
 */
public class AppearanceConfig extends DefaultConfiguration {

    private Conf<String> platformTitle = Holders.simple("Decision");

    private Conf<String> loginTitle = Holders.simple("");

    private Conf<String> loginLogoImgId = Holders.simple("");

    private volatile static AppearanceConfig config = null;

    public static AppearanceConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(AppearanceConfig.class);
        }
        return config;
    }

    public String getPlatformTitle() {
        return platformTitle.get();
    }

    public void setPlatformTitle(String platformTitle) {
        this.platformTitle.set(platformTitle);
    }

    public String getLoginTitle() {
        return loginTitle.get();
    }

    public String getLoginLogoImgId() {
        return loginLogoImgId.get();
    }
}
