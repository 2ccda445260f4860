/*
 * Holds the alert settings as configuration holders: a master switch plus three notification
 * channels (SMS, platform message and mail), each with its own boolean switch and its own list of
 * receivers. Callers reach the shared instance through getInstance and use a getter/setter pair
 * per value, and each pair reads or writes its matching holder directly. Every switch defaults to
 * false and every receiver list starts as an empty ArrayList.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 告警配置
 *
 */
public class PrewarningConfig extends DefaultConfiguration {

    /**
     * 开启告警
     */
    private Conf<Boolean> warningOpen = Holders.simple(false);

    /**
     * 短信提醒开启
     */
    private Conf<Boolean> messageRemindOpen = Holders.simple(false);

    /**
     * 接收信息的手机号
     */
    private ColConf<Collection<String>> phoneNumbers = Holders.collection(new ArrayList<String>(), String.class);

    /**
     * 平台消息提醒可用
     */
    private Conf<Boolean> platformMessageRemindOpen = Holders.simple(false);

    /**
     * 平台消息提醒接受者
     */
    private ColConf<Collection<String>> platformMessageReceiver = Holders.collection(new ArrayList<String>(), String.class);

    /**
     * 提供邮件提醒
     */
    private Conf<Boolean> mailRemindOpen = Holders.simple(false);

    /**
     * 接收告警邮件的账号
     */
    private ColConf<Collection<String>> mailReceivers = Holders.collection(new ArrayList<String>(), String.class);



    /**
     * Cached shared instance. It is null until the first getInstance call and is reused after
     * that.
     */
    private volatile static PrewarningConfig prewarningConfig = null;

    /**
     * The instance comes from ConfigContext rather than from a constructor, so every accessor
     * works on the holders of that supplied object. A null cache triggers the lookup, and any
     * later call returns the cached reference.
     */
    public static PrewarningConfig getInstance() {
        if(prewarningConfig == null) {
            prewarningConfig = ConfigContext.getConfigInstance(PrewarningConfig.class);
        }
        return prewarningConfig;
    }

    public boolean isWarningOpen() {
        return warningOpen.get();
    }

    public void setWarningOpen(boolean warningOpen) {
        this.warningOpen.set(warningOpen);
    }

    public boolean isMessageRemindOpen() {
        return messageRemindOpen.get();
    }

    public void setMessageRemindOpen(boolean messageRemindOpen) {
        this.messageRemindOpen.set(messageRemindOpen);
    }

    /**
     * The raw cast relies on the holder yielding a List. The default is an ArrayList and each
     * receiver setter only accepts List. The platform-message and mail receiver getters use the
     * same cast.
     */
    public List<String> getPhoneNumbers() {
        return (List) phoneNumbers.get();
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers.set(phoneNumbers);
    }

    public boolean isPlatformMessageRemindOpen() {
        return platformMessageRemindOpen.get();
    }

    public void setPlatformMessageRemindOpen(boolean platformMessageRemindOpen) {
        this.platformMessageRemindOpen.set(platformMessageRemindOpen);
    }

    public List<String> getPlatformMessageReceiver() {
        return (List) platformMessageReceiver.get();
    }

    public void setPlatformMessageReceiver(List<String> platformMessageReceiver) {
        this.platformMessageReceiver.set(platformMessageReceiver);
    }

    public boolean isMailRemindOpen() {
        return mailRemindOpen.get();
    }

    public void setMailRemindOpen(boolean mailRemindOpen) {
        this.mailRemindOpen.set(mailRemindOpen);
    }

    public List<String> getMailReceivers() {
        return (List) mailReceivers.get();
    }

    public void setMailReceivers(List<String> mailReceivers) {
        this.mailReceivers.set(mailReceivers);
    }
}
