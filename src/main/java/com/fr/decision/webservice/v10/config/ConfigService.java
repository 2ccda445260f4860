package com.fr.decision.webservice.v10.config;

import com.fr.config.Configuration;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.config.PrewarningConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.webservice.bean.config.PrewarningConfigBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.log.FineLoggerFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

/**
 * 配置: reads and writes the data set sync config as the pages exchange it.
 */
public class ConfigService {

    private static volatile ConfigService instance;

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
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(SyncOperationType.KEY);
        bean.setEncryption(encryption.getEncryption());
        bean.setCustomEncrypt(encryption.getCustomEncrypt());
        return bean;
    }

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
                    Encryption encryption = new Encryption();
                    encryption.setEncryption(bean.getEncryption());
                    encryption.setCustomEncrypt(bean.getCustomEncrypt());
                    EncryptionConfig.getInstance().setEncryption(SyncOperationType.KEY, encryption);
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{UserDataSetConfig.class, EncryptionConfig.class};
                }
            });
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
