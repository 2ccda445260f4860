/*
 * Takes a snapshot of the current license at construction and turns it into display strings for a
 * successful registration. A blank app name, MAC address, machine code or description is replaced
 * with a localized "no limit" text. The expiry time is formatted as a date, or left empty when the
 * license never expires. Because the class is serialized with NON_EMPTY, an empty deadline is left
 * out of the output.
 */
package com.fr.decision.webservice.bean.register.result.success;

import com.fr.decision.webservice.bean.register.result.RegisterResultBean;
import com.fr.general.Inter;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 处理注册成功的数据
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class RegisterSuccessBean extends RegisterResultBean {


    private static final long serialVersionUID = -4618645658373397929L;
    /**
     * 机器码
     */
    private String machineCode;

    /**
     * Mac地址
     */
    private String macAddress;

    /**
     * 授权类型
     */
    private String appName;

    /**
     * 截止日期
     */
    private String deadline;

    /**
     * 版本号
     */
    private String version;

    /**
     * 授权描述
     */
    private String appContent;

    public RegisterSuccessBean() {

        // Every field is read from the license that is current at construction; later license
        // changes are not reflected in an existing bean.
        License license = FRCoreContext.getLicense();
        version = license.getVersion();
        String noLimit = Inter.getLocText("Dec-Register_No_Limit");
        appName = StringUtils.isBlank(license.getAppName()) ? noLimit : license.getAppName();
        macAddress = StringUtils.isBlank(license.getMacAddress()) ? noLimit : license.getMacAddress();
        machineCode = StringUtils.isBlank(license.getUUID()) ? noLimit : license.getUUID();
        // Uses the same localization key as noLimit, but looks it up through a different provider.
        appContent = StringUtils.isBlank(license.getAppContent()) ? InterProviderFactory.getProvider().getLocText("Dec-Register_No_Limit") : license.getAppContent();
        long deadLine = license.deadline();
        // Long.MAX_VALUE marks a license without an end date; the resulting empty string is
        // dropped by NON_EMPTY serialization.
        if (Long.MAX_VALUE == deadLine) {
            deadline = StringUtils.EMPTY;
        } else {
            final Date deadDate = new Date(deadLine);
            // Formatted in the JVM default time zone, so an expiry near midnight can show a
            // different day on servers in different zones.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            deadline = dateFormat.format(deadDate);
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppContent() {
        return appContent;
    }

    public void setAppContent(String appContent) {
        this.appContent = appContent;
    }
}
