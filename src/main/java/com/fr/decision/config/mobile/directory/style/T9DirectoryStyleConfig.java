/*
 * Stores the settings of the T9 mobile entry style in separate Conf holders, each with a default
 * (4 columns, font size 12, not bold, default style not modified). Each setting has a getter and
 * setter pair, except the icon size, which is one nested IconSizeConfig object. getInstance
 * fetches the instance from ConfigContext on first use and caches it.
 */
package com.fr.decision.config.mobile.directory.style;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The T9 entry style of the mobile app: whether its default look is changed, and then the first
 * directory level's column count, icon size, font size, font colour and weight.
 */
public class T9DirectoryStyleConfig extends DefaultConfiguration {

    private volatile static T9DirectoryStyleConfig config = null;

    /**
     * Only a flag; the other settings keep their own stored values whatever it holds.
     */
    private Conf<Boolean> modifyDefaultStyle = Holders.simple(false);

    private Conf<Integer> columnCount = Holders.simple(4);

    /**
     * There is no setter for the icon size, so callers change it through setWidth and setHeight on
     * the object getIconSizeConfig returns; both sides default to 48.
     */
    private Conf<IconSizeConfig> iconSize = Holders.obj(new IconSizeConfig(), IconSizeConfig.class);

    private Conf<Integer> fontSize = Holders.simple(12);

    private Conf<String> fontColor = Holders.simple("#333333");

    private Conf<Boolean> bold = Holders.simple(false);

    public static T9DirectoryStyleConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(T9DirectoryStyleConfig.class);
        }
        return config;
    }

    public boolean isModifyDefaultStyle() {
        return modifyDefaultStyle.get();
    }

    public void setModifyDefaultStyle(boolean modifyDefaultStyle) {
        this.modifyDefaultStyle.set(modifyDefaultStyle);
    }

    public int getColumnCount() {
        return columnCount.get();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount.set(columnCount);
    }

    public IconSizeConfig getIconSizeConfig() {
        return iconSize.get();
    }

    public int getFontSize() {
        return fontSize.get();
    }

    public void setFontSize(int fontSize) {
        this.fontSize.set(fontSize);
    }

    public String getFontColor() {
        return fontColor.get();
    }

    /**
     * Stores any string without checking its form.
     */
    public void setFontColor(String fontColor) {
        this.fontColor.set(fontColor);
    }

    public boolean isBold() {
        return bold.get();
    }

    public void setBold(boolean bold) {
        this.bold.set(bold);
    }
}
