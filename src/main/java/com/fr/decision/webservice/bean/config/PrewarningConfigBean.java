/*
 * Carries the memory pre-warning settings as a serializable bean: one overall switch, and for each
 * of three channels (SMS, platform message and mail) a switch and a receiver list. The getters
 * hand out the stored lists themselves and the setters replace them without copying or checks, so
 * each switch and list can change on its own.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The memory pre-warning settings as the page exchanges them: the switch, and per channel (SMS,
 * platform message, mail) its switch and receivers.
 */
public class PrewarningConfigBean extends BaseBean {

    /**
     * A fixed serial version ties serialized copies to this id rather than to one computed from
     * the members.
     */
    private static final long serialVersionUID = 5021342918452391263L;

    /**
     * The overall switch and the three channel switches are separate booleans, and nothing in this
     * class makes a channel's switch depend on warningOpen.
     */
    private boolean warningOpen;
    private boolean messageRemindOpen;
    /**
     * Each receiver list starts empty rather than null, so a new bean can be iterated at once,
     * although a setter may still store null.
     */
    private List<String> phoneNumbers = new ArrayList<String>();
    private boolean platformMessageRemindOpen;
    private List<String> platformMessageReceiver = new ArrayList<String>();
    private boolean mailRemindOpen;
    private List<String> mailReceivers = new ArrayList<String>();

    public boolean isWarningOpen() {
        return warningOpen;
    }

    public void setWarningOpen(boolean warningOpen) {
        this.warningOpen = warningOpen;
    }

    public boolean isMessageRemindOpen() {
        return messageRemindOpen;
    }

    public void setMessageRemindOpen(boolean messageRemindOpen) {
        this.messageRemindOpen = messageRemindOpen;
    }

    /**
     * Returns the stored list itself, so a number added through it is added to this bean.
     */
    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public boolean isPlatformMessageRemindOpen() {
        return platformMessageRemindOpen;
    }

    public void setPlatformMessageRemindOpen(boolean platformMessageRemindOpen) {
        this.platformMessageRemindOpen = platformMessageRemindOpen;
    }

    public List<String> getPlatformMessageReceiver() {
        return platformMessageReceiver;
    }

    public void setPlatformMessageReceiver(List<String> platformMessageReceiver) {
        this.platformMessageReceiver = platformMessageReceiver;
    }

    public boolean isMailRemindOpen() {
        return mailRemindOpen;
    }

    public void setMailRemindOpen(boolean mailRemindOpen) {
        this.mailRemindOpen = mailRemindOpen;
    }

    public List<String> getMailReceivers() {
        return mailReceivers;
    }

    public void setMailReceivers(List<String> mailReceivers) {
        this.mailReceivers = mailReceivers;
    }
}
