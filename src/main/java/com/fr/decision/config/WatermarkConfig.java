/*
 * Holds a watermark on/off flag and a WatermarkData object describing the watermark, each in a
 * Conf holder that the getters read and the setters replace. getInstance fetches the instance from
 * ConfigContext on first use and caches it.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.decision.security.WatermarkData;

/**
 * 水印: whether the watermark is shown, and its look.
 */
public class WatermarkConfig extends DefaultConfiguration {

    private Conf<Boolean> valid = Holders.simple(false);

    /**
     * Starts as a fresh WatermarkData; the holder is typed with WatermarkData.class for the stored
     * object.
     */
    private Conf<WatermarkData> watermarkData = Holders.obj(new WatermarkData(), WatermarkData.class);

    private volatile static WatermarkConfig config = null;

    public static WatermarkConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(WatermarkConfig.class);
        }
        return config;
    }

    public boolean isValid() {
        return valid.get();
    }

    public void setValid(boolean valid) {
        this.valid.set(valid);
    }

    public WatermarkData getWatermarkData() {
        return watermarkData.get();
    }

    public void setWatermarkData(WatermarkData data) {
        this.watermarkData.set(data);
    }
}
