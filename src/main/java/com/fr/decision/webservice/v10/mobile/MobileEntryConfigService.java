package com.fr.decision.webservice.v10.mobile;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.config.Configuration;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.config.mobile.MobileConfig;
import com.fr.decision.config.mobile.directory.banner.BannerConfig;
import com.fr.decision.config.mobile.directory.style.IconSizeConfig;
import com.fr.decision.config.mobile.directory.style.T9DirectoryStyleConfig;
import com.fr.decision.fun.mobile.MobileDirectoryProvider;
import com.fr.decision.mobile.MobileUtil;
import com.fr.decision.webservice.bean.mobile.directory.BannerBean;
import com.fr.decision.webservice.bean.mobile.directory.EntryConfigBean;
import com.fr.decision.webservice.bean.mobile.directory.EntryStyleBean;
import com.fr.decision.webservice.bean.mobile.directory.T9DirectoryStyleConfigBean;
import com.fr.decision.webservice.v10.mobile.directory.MobileT9DirectoryProvider;
import com.fr.decision.webservice.v10.mobile.plugin.DirectoryJsBundleFilter;
import com.fr.decision.webservice.v10.mobile.plugin.JsBundleFilter;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The mobile entry settings: the entry style (the built-in T9 style and the plug-ins' styles) and
 * its settings, the T9 style settings, the banners and the custom icons. Banner and icon images
 * are attachments, kept by {@link MobileUtil}.
 */
public class MobileEntryConfigService {

    private static final String BANNER = "banner";

    private static final String IMAGE = "image";

    /**
     * Volatile, so a thread that passes the unlocked null check never sees a partly built
     * instance.
     */
    private static volatile MobileEntryConfigService instance;

    private final MobileDirectoryProvider defaultProvider = new MobileT9DirectoryProvider();

    private final JsBundleFilter directoryFilter = new DirectoryJsBundleFilter();

    public static MobileEntryConfigService getInstance() {
        // Checked again inside the lock, so two threads racing here still create only one
        // instance.
        if (instance == null) {
            synchronized (MobileEntryConfigService.class) {
                if (instance == null) {
                    instance = new MobileEntryConfigService();
                }
            }
        }
        return instance;
    }

    /**
     * The entry settings; the chosen style's settings are those of the style the directory filter
     * accepts, the built-in style's when none is chosen or the chosen one is gone.
     */
    public EntryConfigBean getEntryConfig() {
        MobileConfig config = MobileConfig.getInstance();
        // The built-in style stands when the filter accepts no provider, so the bean always has a
        // style.
        MobileDirectoryProvider selected = defaultProvider;
        // Providers are walked in providers() order, built-in first, and the first one the filter
        // accepts wins.
        for (MobileDirectoryProvider provider : providers().values()) {
            if (directoryFilter.accept(provider)) {
                selected = provider;
                break;
            }
        }
        EntryConfigBean bean = new EntryConfigBean();
        bean.setStyleId(selected.name());
        bean.setStyleSettings(selected.getStyleSettings());
        bean.setEmptyDirVisible(config.isEmptyDirVisible());
        bean.setRefreshable(config.isRefreshable());
        return bean;
    }

    /**
     * Stores the entry settings; a style that is not in the style list is refused.
     */
    public void setEntryConfig(final EntryConfigBean bean) throws Exception {
        // Checked against the current style list before anything is written, so a refused id
        // leaves the stored settings as they were.
        if (!providers().containsKey(bean.getStyleId())) {
            throw new IllegalArgumentException("unknown entry style: " + bean.getStyleId());
        }
        final MobileConfig config = MobileConfig.getInstance();
        Configurations.update(new Worker() {
            @Override
            public void run() {
                config.setSelectedEntryStyleId(bean.getStyleId());
                config.setEmptyDirVisible(bean.isEmptyDirVisible());
                config.setRefreshable(bean.isRefreshable());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                // Names the configuration this update commits; the three setters in run() are
                // applied in one update.
                return new Class[]{MobileConfig.class};
            }
        });
    }

    /**
     * The styles that can be chosen: the built-in one first, then the plug-ins'.
     */
    public List<EntryStyleBean> getEntryStyleList() {
        List<EntryStyleBean> list = new ArrayList<EntryStyleBean>();
        // One entry per distinct style name, in providers() order.
        for (MobileDirectoryProvider provider : providers().values()) {
            EntryStyleBean bean = new EntryStyleBean();
            bean.setId(provider.name());
            bean.setText(provider.text());
            list.add(bean);
        }
        return list;
    }

    public T9DirectoryStyleConfigBean getT9DirectoryStyleConfig() {
        T9DirectoryStyleConfig config = T9DirectoryStyleConfig.getInstance();
        T9DirectoryStyleConfigBean bean = new T9DirectoryStyleConfigBean();
        bean.setModifyDefaultStyle(config.isModifyDefaultStyle());
        bean.setColumnCount(config.getColumnCount());
        bean.setIconWidth(config.getIconSizeConfig().getWidth());
        bean.setIconHeight(config.getIconSizeConfig().getHeight());
        bean.setFontSize(config.getFontSize());
        bean.setFontColor(config.getFontColor());
        bean.setBold(config.isBold());
        return bean;
    }

    /**
     * Stores the T9 style settings; a column count, icon size or font size below 1 is refused.
     */
    public void setT9StyleSettings(final T9DirectoryStyleConfigBean bean) throws Exception {
        // Checked before the update, so a refused bean changes none of the stored settings; 0
        // columns, for example, is refused.
        if (bean.getColumnCount() < 1 || bean.getIconWidth() < 1 || bean.getIconHeight() < 1 || bean.getFontSize() < 1) {
            throw new IllegalArgumentException("column count, icon size and font size must be at least 1");
        }
        final T9DirectoryStyleConfig config = T9DirectoryStyleConfig.getInstance();
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // The icon size is a nested configuration, changed within the same update as the
                // other T9 settings.
                IconSizeConfig iconSize = config.getIconSizeConfig();
                config.setModifyDefaultStyle(bean.isModifyDefaultStyle());
                config.setColumnCount(bean.getColumnCount());
                iconSize.setWidth(bean.getIconWidth());
                iconSize.setHeight(bean.getIconHeight());
                config.setFontSize(bean.getFontSize());
                config.setFontColor(bean.getFontColor());
                config.setBold(bean.isBold());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{T9DirectoryStyleConfig.class};
            }
        });
    }

    /**
     * The banners in their order; each image is put back into the attachment store if it was lost.
     */
    public List<BannerBean> getBannerList() {
        List<BannerBean> banners = MobileConfig.getInstance().getBannerConfig().getBanners();
        for (BannerBean banner : banners) {
            // Runs for every banner on each read, before the list is returned as the configuration
            // holds it.
            MobileUtil.putImageInAttach(banner.getImageId(), BANNER);
        }
        return banners;
    }

    /**
     * Adds the banner last, under a new id; its image must be an uploaded image.
     */
    public void addBanner(BannerBean bean) {
        // Checked before an id is given and the image is saved, so a refused image adds nothing.
        checkImage(bean.getImageId());
        bean.setId(UUID.randomUUID().toString());
        // A new banner has no old image to replace, hence null.
        MobileUtil.saveAttachToMobile(bean.getImageId(), null, BANNER);
        MobileConfig.getInstance().getBannerConfig().addBanner(bean);
    }

    /**
     * Changes the banner in its place; with a new image the old one is removed, with none the old
     * one is kept.
     */
    public void updateBanner(String bannerId, BannerBean bean) {
        BannerConfig config = MobileConfig.getInstance().getBannerConfig();
        BannerBean old = config.getBanner(bannerId);
        if (old == null) {
            throw new IllegalArgumentException("no banner " + bannerId);
        }
        // An empty image id keeps the old image, and the same id as before saves nothing.
        if (StringUtils.isEmpty(bean.getImageId())) {
            bean.setImageId(old.getImageId());
        } else if (!StringUtils.equals(bean.getImageId(), old.getImageId())) {
            checkImage(bean.getImageId());
            // The new image is saved in place of the old banner's image.
            MobileUtil.saveAttachToMobile(bean.getImageId(), old.getImageId(), BANNER);
        }
        // The id from the path wins over any id in the body, so the banner keeps its id.
        bean.setId(bannerId);
        config.updateBanner(bannerId, bean);
    }

    /**
     * Removes the banner and its image; an unknown id changes nothing.
     */
    public void deleteBanner(String bannerId) {
        BannerBean removed = MobileConfig.getInstance().getBannerConfig().removeBanner(bannerId);
        // removeBanner gives null for an unknown id, and then no image is deleted.
        if (removed != null) {
            MobileUtil.deleteImageInMobile(removed.getImageId(), BANNER);
        }
    }

    public List<String> getCustomIconList() {
        // A copy, so changes to the returned list leave the configuration alone.
        return new ArrayList<String>(MobileConfig.getInstance().getCustomIcons());
    }

    /**
     * Adds the uploaded images as custom icons; an id already there is not added again, and all
     * are refused when one is not an uploaded image.
     */
    public void addCustomIcons(String[] ids) {
        // Every id is checked before any is added, so one bad id adds none of them.
        for (String id : ids) {
            checkImage(id);
        }
        MobileConfig config = MobileConfig.getInstance();
        for (String id : ids) {
            // An id already in the list is skipped, which keeps the icon list free of duplicates.
            if (!config.getCustomIcons().contains(id)) {
                config.addCustomIcon(id);
            }
        }
    }

    /**
     * Removes the custom icon and its image and returns the icons left; an id that is not a
     * custom icon removes nothing, not even an attachment of that id.
     */
    public List<String> deleteCustomIcon(String iconId) throws Exception {
        MobileConfig config = MobileConfig.getInstance();
        if (config.getCustomIcons().contains(iconId)) {
            config.removeCustomIcon(iconId);
        }
        return getCustomIconList();
    }

    /**
     * The styles by name: the built-in one, then the plug-ins' not named like one before.
     */
    private Map<String, MobileDirectoryProvider> providers() {
        // Built anew on each call so that installed or removed plug-ins show at once; insertion
        // order puts the built-in style first, then the plug-ins in the class manager's order.
        Map<String, MobileDirectoryProvider> providers = new LinkedHashMap<String, MobileDirectoryProvider>();
        // Put first so that a plug-in using the built-in style's name cannot replace it.
        providers.put(defaultProvider.name(), defaultProvider);
        for (Object provider : ExtraDecisionClassManager.getInstance().getArray(MobileDirectoryProvider.MARK_STRING)) {
            MobileDirectoryProvider directoryProvider = (MobileDirectoryProvider) provider;
            // Among plug-ins sharing a name, only the first one is kept.
            if (!providers.containsKey(directoryProvider.name())) {
                providers.put(directoryProvider.name(), directoryProvider);
            }
        }
        return providers;
    }

    private static void checkImage(String id) {
        Attachment attachment = AttachmentSource.getAttachment(id);
        // A missing attachment and an attachment of a type other than "image" are both refused.
        if (attachment == null || !IMAGE.equals(attachment.getType())) {
            throw new IllegalArgumentException("not an uploaded image: " + id);
        }
    }
}
