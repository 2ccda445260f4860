/*
 * Stores the template-permission settings: an on/off switch, a flag recording whether
 * configuration has been done once, an integer type and a string key. Their defaults are false,
 * false, 0 and an empty string. getInstance supplies the shared instance from ConfigContext, and
 * each getter/setter pair reads or writes one holder, with the wrapped Integer and Boolean values
 * unboxed on return.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**此配置项用于记录模板权限配置中的是否开启模板权限；
 */
public class TemplateAuthConfig extends DefaultConfiguration {

    private Conf<Boolean> tempAuthOpen = Holders.simple(false);

    private Conf<Boolean> configuredOnce = Holders.simple(false);

    private Conf<Integer> tempAuthType = Holders.simple(0);

    private Conf<String> digitalAuthKey = Holders.simple("");

    /**
     * Filled on the first getInstance call so that later calls skip the ConfigContext lookup.
     */
    private static TemplateAuthConfig config = null;

    public static TemplateAuthConfig getInstance() {
        if (config == null){
            config = ConfigContext.getConfigInstance(TemplateAuthConfig.class);
        }
        return config;
    }

    public boolean getTempAuthOpen() {return tempAuthOpen.get();}

    public void setTempAuthOpen(boolean tempAuthOpen){this.tempAuthOpen.set(tempAuthOpen);}

    public boolean getConfiguredOnce(){ return configuredOnce.get(); }

    public void setConfiguredOnce(boolean configuredOnce){ this.configuredOnce.set(configuredOnce); }

    public int getTempAuthType() {
        return tempAuthType.get();
    }

    public void setTempAuthType(int tempAuthType){this.tempAuthType.set(tempAuthType);}

    public String getDigitalAuthKey() {
        return digitalAuthKey.get();
    }

    public void setDigitalAuthKey(String digitalAuthKey){this.digitalAuthKey.set(digitalAuthKey);}

}
