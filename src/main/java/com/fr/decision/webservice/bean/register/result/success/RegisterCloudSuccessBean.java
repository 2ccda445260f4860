/*
 * Builds the success data for a cloud license. The parent constructor fills the common license
 * fields first; then the cloud server's total and used capacity and the configured app key are
 * read, and the machine code and MAC address are overwritten with blanks.
 */
package com.fr.decision.webservice.bean.register.result.success;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.json.JSONObject;
import com.fr.license.cloud.CloudServerConnector;

/**
 * Description: 处理云授权后注册成功的数据
 */
public class RegisterCloudSuccessBean extends RegisterSuccessBean {

    private static final long serialVersionUID = -7608251424441914907L;

    /**
     * 云端总容量
     */
    private int cloudCapacity;

    /**
     * 云端剩余的可用容量
     */
    private int cloudRemain;

    /**
     * 云端授权ID
     */
    private String cloudUsername;

    public RegisterCloudSuccessBean() {

        super();
        JSONObject result = CloudServerConnector.requireServerInfo();
        this.cloudCapacity = result.optInt("max", 0);
        // Remaining capacity is max minus used, with absent keys read as 0; max 50 and used 20
        // gives 30, while a missing max with used 5 gives -5.
        this.cloudRemain = cloudCapacity - result.optInt("used", 0);
        this.cloudUsername = LicenseConfigManager.getInstance().getAppKey();
        // Blank strings replace the "no limit" text the parent constructor stored.
        setMacAddress("");
        setMachineCode("");
    }

    public int getCloudCapacity() {
        return cloudCapacity;
    }

    public void setCloudCapacity(int cloudCapacity) {
        this.cloudCapacity = cloudCapacity;
    }

    public int getCloudRemain() {
        return cloudRemain;
    }

    public void setCloudRemain(int cloudRemain) {
        this.cloudRemain = cloudRemain;
    }

    public String getCloudUsername() {
        return cloudUsername;
    }

    public void setCloudUsername(String cloudUsername) {
        this.cloudUsername = cloudUsername;
    }
}
