/*
 * Serves the settings pages through one lazily created shared instance. Each getter copies a
 * configuration object's fields into a bean, and each setter copies a bean back inside
 * Configurations.update, with a Worker whose targets() names the configuration classes its run()
 * writes. Appearance setters first hand the new and old image ids to AttachUtil, before the
 * update, while the configuration still holds the old ids. Custom cover icons are kept as maps
 * with the keys id, name and attachId in the appearance config. Deleting an icon also drops the
 * entry covers that point at it and then its attachment.
 */
package com.fr.decision.webservice.v10.config;

import com.fr.config.Configuration;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.config.PrewarningConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.webservice.bean.config.PrewarningConfigBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.base.EmailManager;
import com.fr.cache.AttachmentSource;
import com.fr.config.EmailServerConfig;
import com.fr.decision.base.util.AttachUtil;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.webservice.bean.config.CustomCoverIconBean;
import com.fr.decision.webservice.bean.config.EmailConfigBean;
import com.fr.decision.webservice.bean.config.LoginAppearanceConfigBean;
import com.fr.decision.webservice.bean.config.StyleConfigBean;
import com.fr.decision.webservice.bean.config.ThemeConfigBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 配置: reads and writes the data set sync config, the appearance (login page, themes, style,
 * custom cover icons) and the e-mail server settings as the pages exchange them. Images named by
 * the appearance are kept as files under {@code appearance/} in the work folder.
 */
public class ConfigService {

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object once
     * another thread has set it.
     */
    private static volatile ConfigService instance;

    /**
     * The second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static ConfigService getInstance() {
        if (instance == null) {
            synchronized (ConfigService.class) {
                if (instance == null) {
                    instance = new ConfigService();
                }
            }
        }
        return instance;
    }

    /**
     * Plain copy of the stored sync settings for the page; the encryption is read under
     * SyncOperationType.KEY, the same key setUserDataSetConfig writes.
     */
    public UserDataSetBean getUserDataSetConfig() {
        UserDataSetConfig config = UserDataSetConfig.getInstance();
        UserDataSetBean bean = new UserDataSetBean();
        bean.setDataSetName(config.getDataSetName());
        bean.setTurnOn(config.isTurnOn());
        bean.setRate(config.getRate());
        bean.setUsernameColumn(config.getUsernameColumn());
        bean.setUserIdColumn(config.getUserIdColumn());
        bean.setRealNameColumn(config.getRealNameColumn());
        bean.setPasswordColumn(config.getPasswordColumn());
        bean.setEmailColumn(config.getEmailColumn());
        bean.setMobileColumn(config.getMobileColumn());
        bean.setDepartmentColumn(config.getDepartmentColumn());
        bean.setDepartmentIdColumn(config.getDepartmentIdColumn());
        bean.setPostColumn(config.getPostColumn());
        bean.setPostIdColumn(config.getPostIdColumn());
        bean.setRoleColumn(config.getRoleColumn());
        bean.setRoleIdColumn(config.getRoleIdColumn());
        bean.setKeepOtherSourceSameData(config.isKeepOtherSourceSameData());
        // The Encryption object is read here, but only its encryption and custom-encrypt values go
        // into the bean.
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(SyncOperationType.KEY);
        bean.setEncryption(encryption.getEncryption());
        bean.setCustomEncrypt(encryption.getCustomEncrypt());
        return bean;
    }

    /**
     * Plain copy of the stored pre-warning switches and receivers for the page.
     */
    public PrewarningConfigBean getPrewarningConfig() {
        PrewarningConfig config = PrewarningConfig.getInstance();
        PrewarningConfigBean bean = new PrewarningConfigBean();
        bean.setWarningOpen(config.isWarningOpen());
        bean.setMessageRemindOpen(config.isMessageRemindOpen());
        bean.setPhoneNumbers(config.getPhoneNumbers());
        bean.setPlatformMessageRemindOpen(config.isPlatformMessageRemindOpen());
        bean.setPlatformMessageReceiver(config.getPlatformMessageReceiver());
        bean.setMailRemindOpen(config.isMailRemindOpen());
        bean.setMailReceivers(config.getMailReceivers());
        return bean;
    }

    /**
     * Stores the pre-warning settings as sent, together.
     */
    public void setPrewarningConfig(final PrewarningConfigBean bean) {
        // run() does the writes, and targets() names PrewarningConfig, the only class run()
        // changes.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                PrewarningConfig config = PrewarningConfig.getInstance();
                config.setWarningOpen(bean.isWarningOpen());
                config.setMessageRemindOpen(bean.isMessageRemindOpen());
                config.setPhoneNumbers(bean.getPhoneNumbers());
                config.setPlatformMessageRemindOpen(bean.isPlatformMessageRemindOpen());
                config.setPlatformMessageReceiver(bean.getPlatformMessageReceiver());
                config.setMailRemindOpen(bean.isMailRemindOpen());
                config.setMailReceivers(bean.getMailReceivers());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{PrewarningConfig.class};
            }
        });
    }

    /**
     * Stores the sync config and its password encryption together.
     *
     * @return whether it was stored
     */
    public boolean setUserDataSetConfig(final UserDataSetBean bean) {
        // Any exception from the update is logged and turned into false, so callers get a boolean
        // instead of an exception.
        try {
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    UserDataSetConfig config = UserDataSetConfig.getInstance();
                    config.setDataSetName(bean.getDataSetName());
                    config.setTurnOn(bean.isTurnOn());
                    config.setRate(bean.getRate());
                    config.setUsernameColumn(bean.getUsernameColumn());
                    config.setUserIdColumn(bean.getUserIdColumn());
                    config.setRealNameColumn(bean.getRealNameColumn());
                    config.setPasswordColumn(bean.getPasswordColumn());
                    config.setEmailColumn(bean.getEmailColumn());
                    config.setMobileColumn(bean.getMobileColumn());
                    config.setDepartmentColumn(bean.getDepartmentColumn());
                    config.setDepartmentIdColumn(bean.getDepartmentIdColumn());
                    config.setPostColumn(bean.getPostColumn());
                    config.setPostIdColumn(bean.getPostIdColumn());
                    config.setRoleColumn(bean.getRoleColumn());
                    config.setRoleIdColumn(bean.getRoleIdColumn());
                    config.setKeepOtherSourceSameData(bean.isKeepOtherSourceSameData());
                    // A fresh Encryption replaces the stored one, so it keeps only the two values
                    // the bean carries.
                    Encryption encryption = new Encryption();
                    encryption.setEncryption(bean.getEncryption());
                    encryption.setCustomEncrypt(bean.getCustomEncrypt());
                    EncryptionConfig.getInstance().setEncryption(SyncOperationType.KEY, encryption);
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    // Both classes are listed because run() writes the sync config and the
                    // encryption config in the same update.
                    return new Class[]{UserDataSetConfig.class, EncryptionConfig.class};
                }
            });
            // Reached only when the update returned without throwing.
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * The folder of the work folder holding the appearance's images.
     */
    private static final String APPEARANCE_FOLDER = "appearance";

    /**
     * The themes the pages come with: id and the locale key of the shown name.
     */
    private static final String[][] THEMES = {{"classic", "Dec-Theme_Classic"}, {"dark", "Dec-Theme_Dark"}};

    /**
     * checkImage is called for both login images with the stored ids, the appearance folder and a
     * fixed file name, before the bean is filled.
     */
    public LoginAppearanceConfigBean getLoginAppearanceConfig() {
        AppearanceConfig config = AppearanceConfig.getInstance();
        AttachUtil.checkImage(config.getLoginImgId(), APPEARANCE_FOLDER, "login_img");
        AttachUtil.checkImage(config.getLoginLogoImgId(), APPEARANCE_FOLDER, "login_logo_img");
        LoginAppearanceConfigBean bean = new LoginAppearanceConfigBean();
        bean.setLoginImg(config.isLoginImg());
        bean.setLoginImgId(config.getLoginImgId());
        bean.setLoginLogoImgId(config.getLoginLogoImgId());
        bean.setLoginLogoImgName(config.getLoginLogoImgName());
        bean.setLoginUrl(config.getLoginUrl());
        bean.setLoginType(config.getLoginType());
        bean.setLoginTitle(config.getLoginTitle());
        bean.setLoginColor(config.getLoginColor());
        bean.setLoginPageId(config.getLoginPageId());
        bean.setCookiePath(config.getCookiePath());
        bean.setCopyrightInfoDisplay(config.isCopyrightInfoDisplay());
        return bean;
    }

    /**
     * Stores the login appearance as sent; a new image is copied to the work folder and the old
     * one's attachment removed.
     */
    public void setLoginAppearanceConfig(final LoginAppearanceConfigBean bean) {
        final AppearanceConfig config = AppearanceConfig.getInstance();
        // saveAttach gets the new id, the stored id and the target path. It must run before the
        // update below, because afterwards config would already return the new id as the old one.
        AttachUtil.saveAttach(bean.getLoginImgId(), config.getLoginImgId(), APPEARANCE_FOLDER + "/login_img");
        AttachUtil.saveAttach(bean.getLoginLogoImgId(), config.getLoginLogoImgId(), APPEARANCE_FOLDER + "/login_logo_img");
        // run() writes to the same config instance read above, which is why it is captured as
        // final.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                config.setLoginImg(bean.isLoginImg());
                config.setLoginImgId(bean.getLoginImgId());
                config.setLoginLogoImgId(bean.getLoginLogoImgId());
                config.setLoginLogoImgName(bean.getLoginLogoImgName());
                config.setLoginUrl(bean.getLoginUrl());
                config.setLoginType(bean.getLoginType());
                config.setLoginTitle(bean.getLoginTitle());
                config.setLoginColor(bean.getLoginColor());
                config.setLoginPageId(bean.getLoginPageId());
                config.setCookiePath(bean.getCookiePath());
                config.setCopyrightInfoDisplay(bean.isCopyrightInfoDisplay());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{AppearanceConfig.class};
            }
        });
    }

    /**
     * The themes, the current one marked.
     */
    public List<ThemeConfigBean> getAllThemes() {
        // The current theme is read once; if it matches none of THEMES, no bean is marked current.
        String current = AppearanceConfig.getInstance().getCurrentTheme();
        List<ThemeConfigBean> themes = new ArrayList<ThemeConfigBean>();
        for (String[] theme : THEMES) {
            ThemeConfigBean bean = new ThemeConfigBean();
            bean.setThemeId(theme[0]);
            // The shown name is the locale text of the theme's key, in the provider's default
            // locale.
            bean.setText(InterProviderFactory.getProvider().getLocText(theme[1]));
            bean.setCurrent(StringUtils.equals(theme[0], current));
            themes.add(bean);
        }
        return themes;
    }

    /**
     * Makes the bean's theme the current one.
     *
     * @throws IllegalArgumentException for a theme that is not one of {@link #getAllThemes()}
     */
    public void setCurrentTheme(ThemeConfigBean bean) {
        // Only ids listed in THEMES are accepted, and the stored value is the THEMES entry itself.
        // This write is not wrapped in Configurations.update.
        for (String[] theme : THEMES) {
            if (StringUtils.equals(theme[0], bean.getThemeId())) {
                AppearanceConfig.getInstance().setCurrentTheme(theme[0]);
                return;
            }
        }
        // For example, a bean with the theme id blue ends here with the message no theme blue.
        throw new IllegalArgumentException("no theme " + bean.getThemeId());
    }

    public StyleConfigBean getStyleConfig() {
        AppearanceConfig config = AppearanceConfig.getInstance();
        // Same check as for the login images, here for the logo and the header background.
        AttachUtil.checkImage(config.getLogoImgId(), APPEARANCE_FOLDER, "logo_img");
        AttachUtil.checkImage(config.getHeadBgImgId(), APPEARANCE_FOLDER, "head_bg_img");
        StyleConfigBean bean = new StyleConfigBean();
        bean.setPlatformTitle(config.getPlatformTitle());
        bean.setHeaderType(config.getHeaderType());
        bean.setLogoImgId(config.getLogoImgId());
        bean.setLogoImgName(config.getLogoImgName());
        bean.setHeadBgMode(config.getHeadBgMode());
        bean.setHeadBgImgId(config.getHeadBgImgId());
        bean.setHeadBgImgName(config.getHeadBgImgName());
        bean.setHeadBgColor(config.getHeadBgColor());
        bean.setColorScheme(config.getColorScheme());
        bean.setCustomColors(config.getCustomColors());
        return bean;
    }

    public void setStyleConfig(final StyleConfigBean bean) {
        final AppearanceConfig config = AppearanceConfig.getInstance();
        // As in setLoginAppearanceConfig, the attachments are saved before the update so the
        // stored ids are still the old ones.
        AttachUtil.saveAttach(bean.getLogoImgId(), config.getLogoImgId(), APPEARANCE_FOLDER + "/logo_img");
        AttachUtil.saveAttach(bean.getHeadBgImgId(), config.getHeadBgImgId(), APPEARANCE_FOLDER + "/head_bg_img");
        Configurations.update(new Worker() {
            @Override
            public void run() {
                config.setPlatformTitle(bean.getPlatformTitle());
                config.setHeaderType(bean.getHeaderType());
                config.setLogoImgId(bean.getLogoImgId());
                config.setLogoImgName(bean.getLogoImgName());
                config.setHeadBgMode(bean.getHeadBgMode());
                config.setHeadBgImgId(bean.getHeadBgImgId());
                config.setHeadBgImgName(bean.getHeadBgImgName());
                config.setHeadBgColor(bean.getHeadBgColor());
                config.setColorScheme(bean.getColorScheme());
                config.setCustomColors(bean.getCustomColors());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{AppearanceConfig.class};
            }
        });
    }

    /**
     * Adds the icon (a new id when it has none); a name already used is refused.
     */
    public void addCustomCoverIcon(CustomCoverIconBean bean) {
        // The icon list is changed in place and stored back with setCustomCoverIcons; the add is
        // not wrapped in Configurations.update.
        AppearanceConfig config = AppearanceConfig.getInstance();
        List<Map<String, String>> icons = config.getCustomCoverIcons();
        for (Map<String, String> icon : icons) {
            // Names are compared only when the new one is non-empty. For example, adding Chart
            // when Chart exists throws, while an empty name is never refused, even if another icon
            // has one.
            if (StringUtils.isNotEmpty(bean.getName()) && StringUtils.equals(icon.get("name"), bean.getName())) {
                throw new DuplicatedNameException();
            }
        }
        Map<String, String> icon = new HashMap<String, String>();
        // A given id is kept as it is and is not checked against existing ids; only a missing or
        // empty one gets a random UUID.
        icon.put("id", StringUtils.isEmpty(bean.getId()) ? UUID.randomUUID().toString() : bean.getId());
        icon.put("name", bean.getName());
        icon.put("attachId", bean.getAttachId());
        icons.add(icon);
        config.setCustomCoverIcons(icons);
    }

    public List<CustomCoverIconBean> getCustomCoverIcon() {
        List<CustomCoverIconBean> beans = new ArrayList<CustomCoverIconBean>();
        for (Map<String, String> icon : AppearanceConfig.getInstance().getCustomCoverIcons()) {
            CustomCoverIconBean bean = new CustomCoverIconBean();
            bean.setId(icon.get("id"));
            bean.setName(icon.get("name"));
            bean.setAttachId(icon.get("attachId"));
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Removes the icon of the bean's id with its image; entries that used it lose their cover.
     */
    public void deleteCustomCoverIcon(final CustomCoverIconBean bean) {
        final AppearanceConfig config = AppearanceConfig.getInstance();
        final List<Map<String, String>> icons = config.getCustomCoverIcons();
        String attachId = null;
        // The loop does not stop at the first match, so every icon with this id is removed;
        // attachId ends up as the last match's attachment.
        for (Iterator<Map<String, String>> it = icons.iterator(); it.hasNext(); ) {
            Map<String, String> icon = it.next();
            if (StringUtils.equals(icon.get("id"), bean.getId())) {
                attachId = icon.get("attachId");
                it.remove();
            }
        }
        final Map<String, Map<String, String>> covers = config.getEntryCovers();
        // Removing through the values view's iterator deletes the whole entry from the covers map.
        // Each entry cover whose coverId is the icon's id is dropped.
        for (Iterator<Map<String, String>> it = covers.values().iterator(); it.hasNext(); ) {
            if (StringUtils.equals(it.next().get("coverId"), bean.getId())) {
                it.remove();
            }
        }
        // Both changed collections are stored in one update of AppearanceConfig.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                config.setCustomCoverIcons(icons);
                config.setEntryCovers(covers);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{AppearanceConfig.class};
            }
        });
        // The attachment is removed only after the update returned, so a failing update leaves the
        // image in place; when no icon matched, attachId stays null and nothing is removed.
        if (StringUtils.isNotEmpty(attachId)) {
            AttachmentSource.removeAttachment(attachId);
        }
    }

    /**
     * The e-mail server settings; the password is not sent back.
     */
    public EmailConfigBean getEmailConfig() {
        // The bean gets every field except the password; valid is copied from the config's own
        // validity check.
        EmailServerConfig config = EmailServerConfig.getInstance();
        EmailConfigBean bean = new EmailConfigBean();
        bean.setSmtpServer(config.getSmtpServer());
        bean.setPort(config.getPort());
        bean.setAccount(config.getAccount());
        bean.setFromEmail(config.getFromEmail());
        bean.setNeedAuth(config.isNeedAuth());
        bean.setSsl(config.isSsl());
        bean.setValid(config.isEmailConfigValid());
        return bean;
    }

    /**
     * Stores the settings; an empty password keeps the stored one.
     */
    public void setEmailConfig(final EmailConfigBean bean) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                EmailServerConfig config = EmailServerConfig.getInstance();
                config.setSmtpServer(bean.getSmtpServer());
                config.setPort(bean.getPort());
                config.setAccount(bean.getAccount());
                // This lets a page that received the blank password from getEmailConfig save other
                // changes without retyping it.
                if (StringUtils.isNotEmpty(bean.getPassword())) {
                    config.setPassword(bean.getPassword());
                }
                config.setFromEmail(bean.getFromEmail());
                config.setNeedAuth(bean.isNeedAuth());
                config.setSsl(bean.isSsl());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{EmailServerConfig.class};
            }
        });
    }

    /**
     * Sends a test mail with the bean's settings (not stored) to the sender's own address; a
     * server that cannot be reached or refuses the mail is thrown. An empty password is the
     * stored one.
     */
    public void testEmailConnection(EmailConfigBean bean, Locale locale) throws Exception {
        String password = StringUtils.isNotEmpty(bean.getPassword()) ? bean.getPassword() : EmailServerConfig.getInstance().getPassword();
        // The from address is passed as both sender and receiver, and the subject and body are the
        // locale texts for the caller's locale.
        EmailManager.getInstance().send(bean.getSmtpServer(), bean.getPort(), bean.isNeedAuth(), bean.getAccount(), password, bean.isSsl(),
                bean.getFromEmail(), bean.getFromEmail(),
                InterProviderFactory.getProvider().getLocText(locale, "Dec-Email_Test_Subject"),
                InterProviderFactory.getProvider().getLocText(locale, "Dec-Email_Test_Content"));
    }
}
