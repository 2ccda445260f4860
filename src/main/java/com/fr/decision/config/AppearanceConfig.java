/*
 * Holds the appearance settings as persisted Conf values, each with a default and a getter/setter
 * pair that reads or writes its holder directly. The shared instance is fetched from ConfigContext
 * on the first getInstance call and cached. The three collection settings are stored under raw
 * ArrayList/HashMap types, so their getters need unchecked casts. The getters hand out a new copy,
 * and the setters store a copy of the argument, so a caller never holds the stored outer list or
 * map.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外观配置: the platform's title, the login page's title and logo image, the login page's
 * appearance, the theme, the header style, the custom cover icons and the entries' covers.
 */
public class AppearanceConfig extends DefaultConfiguration {

    /**
     * Default title is "Decision" until a setter changes it.
     */
    private Conf<String> platformTitle = Holders.simple("Decision");

    private Conf<String> loginTitle = Holders.simple("");

    private Conf<String> loginLogoImgId = Holders.simple("");

    /**
     * A boolean switch kept apart from loginImgId; setting the image id does not change it, and
     * the reverse also holds.
     */
    private Conf<Boolean> loginImg = Holders.simple(false);

    private Conf<String> loginImgId = Holders.simple("");

    private Conf<String> loginLogoImgName = Holders.simple("");

    private Conf<String> loginUrl = Holders.simple("");

    private Conf<Integer> loginType = Holders.simple(0);

    private Conf<String> loginColor = Holders.simple("");

    private Conf<String> loginPageId = Holders.simple("");

    private Conf<String> cookiePath = Holders.simple("");

    private Conf<Boolean> copyrightInfoDisplay = Holders.simple(true);

    /**
     * Theme defaults to "classic".
     */
    private Conf<String> currentTheme = Holders.simple("classic");

    private Conf<Integer> headerType = Holders.simple(0);

    private Conf<String> logoImgId = Holders.simple("");

    private Conf<String> logoImgName = Holders.simple("");

    private Conf<Integer> headBgMode = Holders.simple(0);

    private Conf<String> headBgImgId = Holders.simple("");

    private Conf<String> headBgImgName = Holders.simple("");

    private Conf<String> headBgColor = Holders.simple("");

    private Conf<Integer> colorScheme = Holders.simple(0);

    /**
     * Kept under the raw ArrayList type, which is why getCustomColors needs an unchecked cast when
     * copying it into a List<String>.
     */
    private Conf<ArrayList> customColors = Holders.obj(new ArrayList(), ArrayList.class);

    /**
     * The custom cover icons, each a map of id, name and attachId.
     */
    private Conf<ArrayList> customCoverIcons = Holders.obj(new ArrayList(), ArrayList.class);

    /**
     * The entries given a cover icon, by entry id: each a map of pId, text and coverId.
     */
    private Conf<HashMap> entryCovers = Holders.obj(new HashMap(), HashMap.class);

    private volatile static AppearanceConfig config = null;

    public static AppearanceConfig getInstance() {
        // Fetched from ConfigContext on first use and cached in the volatile static afterwards.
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

    public void setLoginTitle(String loginTitle) {
        this.loginTitle.set(loginTitle);
    }

    public void setLoginLogoImgId(String loginLogoImgId) {
        this.loginLogoImgId.set(loginLogoImgId);
    }

    public boolean isLoginImg() {
        return loginImg.get();
    }

    public void setLoginImg(boolean loginImg) {
        this.loginImg.set(loginImg);
    }

    public String getLoginImgId() {
        return loginImgId.get();
    }

    public void setLoginImgId(String loginImgId) {
        this.loginImgId.set(loginImgId);
    }

    public String getLoginLogoImgName() {
        return loginLogoImgName.get();
    }

    public void setLoginLogoImgName(String loginLogoImgName) {
        this.loginLogoImgName.set(loginLogoImgName);
    }

    public String getLoginUrl() {
        return loginUrl.get();
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl.set(loginUrl);
    }

    public int getLoginType() {
        return loginType.get();
    }

    public void setLoginType(int loginType) {
        this.loginType.set(loginType);
    }

    public String getLoginColor() {
        return loginColor.get();
    }

    public void setLoginColor(String loginColor) {
        this.loginColor.set(loginColor);
    }

    public String getLoginPageId() {
        return loginPageId.get();
    }

    public void setLoginPageId(String loginPageId) {
        this.loginPageId.set(loginPageId);
    }

    public String getCookiePath() {
        return cookiePath.get();
    }

    public void setCookiePath(String cookiePath) {
        this.cookiePath.set(cookiePath);
    }

    public boolean isCopyrightInfoDisplay() {
        return copyrightInfoDisplay.get();
    }

    public void setCopyrightInfoDisplay(boolean copyrightInfoDisplay) {
        this.copyrightInfoDisplay.set(copyrightInfoDisplay);
    }

    public String getCurrentTheme() {
        return currentTheme.get();
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme.set(currentTheme);
    }

    public int getHeaderType() {
        return headerType.get();
    }

    public void setHeaderType(int headerType) {
        this.headerType.set(headerType);
    }

    public String getLogoImgId() {
        return logoImgId.get();
    }

    public void setLogoImgId(String logoImgId) {
        this.logoImgId.set(logoImgId);
    }

    public String getLogoImgName() {
        return logoImgName.get();
    }

    public void setLogoImgName(String logoImgName) {
        this.logoImgName.set(logoImgName);
    }

    public int getHeadBgMode() {
        return headBgMode.get();
    }

    public void setHeadBgMode(int headBgMode) {
        this.headBgMode.set(headBgMode);
    }

    public String getHeadBgImgId() {
        return headBgImgId.get();
    }

    public void setHeadBgImgId(String headBgImgId) {
        this.headBgImgId.set(headBgImgId);
    }

    public String getHeadBgImgName() {
        return headBgImgName.get();
    }

    public void setHeadBgImgName(String headBgImgName) {
        this.headBgImgName.set(headBgImgName);
    }

    public String getHeadBgColor() {
        return headBgColor.get();
    }

    public void setHeadBgColor(String headBgColor) {
        this.headBgColor.set(headBgColor);
    }

    public int getColorScheme() {
        return colorScheme.get();
    }

    public void setColorScheme(int colorScheme) {
        this.colorScheme.set(colorScheme);
    }

    @SuppressWarnings("unchecked")
    public List<String> getCustomColors() {
        // A new list on each call, so edits by the caller reach the configuration only when passed
        // back through setCustomColors.
        return new ArrayList<String>(customColors.get());
    }

    public void setCustomColors(List<String> colors) {
        // A null argument becomes an empty list, so this setter never stores null.
        this.customColors.set(colors == null ? new ArrayList<String>() : new ArrayList<String>(colors));
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getCustomCoverIcons() {
        // Shallow copy: the outer list is new, but the maps inside are the objects the holder
        // returned, so changing one in place bypasses setCustomCoverIcons.
        return new ArrayList<Map<String, String>>(customCoverIcons.get());
    }

    public void setCustomCoverIcons(List<Map<String, String>> icons) {
        // Unlike setCustomColors, there is no null check here: new ArrayList(null) throws
        // NullPointerException, so pass an empty list to clear the icons.
        this.customCoverIcons.set(new ArrayList<Map<String, String>>(icons));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, String>> getEntryCovers() {
        // Also a shallow copy: the outer map is new, while each entry's inner map is shared with
        // what the holder returned.
        return new HashMap<String, Map<String, String>>(entryCovers.get());
    }

    public void setEntryCovers(Map<String, Map<String, String>> covers) {
        // icons and covers follow the same rule: new HashMap(null) throws NullPointerException, so
        // callers must pass an empty map to clear the covers.
        this.entryCovers.set(new HashMap<String, Map<String, String>>(covers));
    }
}
