/*
 * Holds the mobile-client settings: device binding, the QR code image and server fields, the entry
 * style, banner and template sub-configurations, custom icon ids, launch image ids for phone and
 * pad, the theme and several switches. Most accessors pass straight to configuration holders. The
 * image-related ones also call MobileUtil: getters for the QR code, launch images and custom icons
 * hand each stored id to putImageInAttach, the QR code and launch image setters hand the new and
 * previous ids to saveAttachToMobile, and removing an icon calls deleteImageInMobile. Each value
 * uses the same category string in all of its MobileUtil calls.
 */
package com.fr.decision.config.mobile;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.decision.config.mobile.directory.TemplateConfig;
import com.fr.decision.config.mobile.directory.banner.BannerConfig;
import com.fr.decision.mobile.MobileUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MobileConfig extends DefaultConfiguration {

    /**
     * Shared instance, filled lazily by getInstance.
     */
    private volatile static MobileConfig mobileConfig = null;
    /**
     * Starting value of biComponentHeight.
     */
    private final static String DEFAULT_BI_COMPONENT_HEIGHT = "standard";

    private Conf<Boolean> mobileDeviceBinding = Holders.simple(false);
    //存储二维码图片的ID值
    private Conf<String> qrcodeImageID4FS = Holders.simple("");
    //存储二维码服务器的相关信息
    private Conf<String> qrcodeServerName = Holders.simple("");
    private Conf<String> qrcodeServerUrl = Holders.simple("");

    private Conf<String> selectedEntryStyleId = Holders.simple("");

    /**
     * Banner settings are kept as a whole object in a holder, starting from a freshly constructed
     * default. getBannerConfig returns whatever the holder yields.
     */
    private Conf<BannerConfig> banner = Holders.obj(new BannerConfig(), BannerConfig.class);

    /**
     * Ids of custom icons. Starts as an empty ArrayList, which getCustomIcons casts to List.
     */
    private ColConf<Collection<String>> customIcons = Holders.collection(new ArrayList<String>(), String.class);
    private Conf<String> phoneLaunchImgId = Holders.simple("");
    private Conf<String> padLaunchImgId = Holders.simple("");
    private Conf<String> activeTheme = Holders.simple("");

    private Conf<String> appMsgProxy = Holders.simple("");

    private Conf<String> biComponentHeight = Holders.simple(DEFAULT_BI_COMPONENT_HEIGHT);

    /**
     * The only boolean setting in this class that defaults to true. The other boolean settings
     * start false.
     */
    private Conf<Boolean> productPlan = Holders.simple(true);

    private Conf<TemplateConfig> template = Holders.obj(new TemplateConfig(), TemplateConfig.class);

    private Conf<Boolean> refreshable = Holders.simple(false);
    private Conf<Boolean> persistedAttach = Holders.simple(false);
    private Conf<Boolean> emptyDirVisible = Holders.simple(false);

    /**
     * When the cache is null the instance is fetched from ConfigContext. After that the cached
     * reference is returned.
     */
    public static MobileConfig getInstance() {
        if (mobileConfig == null) {
            mobileConfig = ConfigContext.getConfigInstance(MobileConfig.class);
        }
        return mobileConfig;
    }

    public void setMobileDeviceBinding(boolean isMobileBinding) {
        mobileDeviceBinding.set(isMobileBinding);
    }

    public boolean isMobileDeviceBinding() {
        return mobileDeviceBinding.get();
    }

    public String getSelectedEntryStyle() {
        return selectedEntryStyleId.get();
    }

    public void setSelectedEntryStyleId(String id) {
        this.selectedEntryStyleId.set(id);
    }

    /**
     * The id is added to the holder before MobileUtil is called. Null is passed as the previous id
     * because adding an icon replaces no earlier one.
     */
    public void addCustomIcon(String icon) {
        customIcons.add(icon);
        MobileUtil.saveAttachToMobile(icon, null, "custom_icon");
    }

    public List<String> getCustomIcons() {
        // The unchecked cast assumes the holder yields a List, as the ArrayList default does.
        List<String> customIcons = (List<String>) this.customIcons.get();
        // Every read passes each stored id to putImageInAttach. For example, a list of three icons
        // makes three calls and an empty list makes none.
        for (String id : customIcons) {
            MobileUtil.putImageInAttach(id, "custom_icon");
        }
        return customIcons;
    }

    public void removeCustomIcon(String icon) {
        // Removes the id from the holder, then calls deleteImageInMobile with the same
        // "custom_icon" category used when the icon was added.
        customIcons.remove(icon);
        MobileUtil.deleteImageInMobile(icon, "custom_icon");
    }

    public BannerConfig getBannerConfig() {
        return banner.get();
    }

    public String getPhoneLaunchImgId() {
        // Reading also calls putImageInAttach with the stored id, even while it is still the empty
        // default.
        String id = phoneLaunchImgId.get();
        MobileUtil.putImageInAttach(id, "launch_img/phone");
        return id;
    }

    public String getPadLaunchImgId() {
        String id = padLaunchImgId.get();
        MobileUtil.putImageInAttach(id, "launch_img/pad");
        return id;
    }

    public void setPhoneLaunchImgId(String img) {
        // The old id must be read before set overwrites it. Reading it afterwards would send the
        // new id twice: replacing a with b would pass (b, b) to saveAttachToMobile instead of (b,
        // a).
        String oldId = phoneLaunchImgId.get();
        phoneLaunchImgId.set(img);
        MobileUtil.saveAttachToMobile(img, oldId, "launch_img/phone");
    }

    /**
     * Same read-then-set order as setPhoneLaunchImgId, under the "launch_img/pad" category.
     */
    public void setPadLaunchImgId(String img){
        String oldId = padLaunchImgId.get();
        padLaunchImgId.set(img);
        MobileUtil.saveAttachToMobile(img, oldId, "launch_img/pad");
    }

    public String getActiveTheme() {
        return activeTheme.get();
    }

    public void setActiveTheme(String theme) {
        this.activeTheme.set(theme);
    }

    public String getQrcodeImageID4FS() {
        String id = qrcodeImageID4FS.get();
        MobileUtil.putImageInAttach(id, "qrcode");
        return id;
    }

    public void setQrcodeImageID4FS(String qrcodeImageID4FS) {
        // Captured before the set for the same reason, so saveAttachToMobile receives both the new
        // id and the one it replaces.
        String oldId = this.qrcodeImageID4FS.get();
        this.qrcodeImageID4FS.set(qrcodeImageID4FS);
        MobileUtil.saveAttachToMobile(qrcodeImageID4FS, oldId, "qrcode");
    }

    public String getQrcodeServerName() {
        return qrcodeServerName.get();
    }

    public void setQrcodeServerName(String qrcodeServerName) {
        this.qrcodeServerName.set(qrcodeServerName);
    }

    public String getQrcodeServerUrl() {
        return qrcodeServerUrl.get();
    }

    public void setQrcodeServerUrl(String qrcodeServerUrl) {
        this.qrcodeServerUrl.set(qrcodeServerUrl);
    }

    public String getAppMsgProxy() {
        return appMsgProxy.get();
    }

    public void setAppMsgProxy(String proxy) {
        this.appMsgProxy.set(proxy);
    }

    public String getBiComponentHeight() {
        return biComponentHeight.get();
    }

    public void setBiComponentHeight(String height) {
        this.biComponentHeight.set(height);
    }

    public boolean getProductPlan() {
        return productPlan.get();
    }

    public void setProductPlan(boolean productPlan) {
        this.productPlan.set(productPlan);
    }

    /**
     * Returns whatever the template holder yields. It starts from a freshly constructed
     * TemplateConfig.
     */
    public TemplateConfig getTemplateConfig() {
        return template.get();
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable.set(refreshable);
    }

    public boolean isRefreshable() {
        return refreshable.get();
    }

    public void setPersistedAttach(boolean persistedAttach) {
        this.persistedAttach.set(persistedAttach);
    }

    public boolean isPersistedAttach() {
        return persistedAttach.get();
    }

    public void setEmptyDirVisible(boolean emptyDirVisible) {
        this.emptyDirVisible.set(emptyDirVisible);
    }

    public boolean isEmptyDirVisible() {
        return emptyDirVisible.get();
    }
}
