/*
 * Adds the dongle serial number to the registration success data; it is read from the license
 * context when the bean is built, after the parent constructor has filled the common license
 * fields.
 */
package com.fr.decision.webservice.bean.register.result.success;

import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;

/**
 * Description: 处理加密锁注册成功的那部分数据
 */
public class RegisterDongleSuccessBean extends RegisterSuccessBean {

    /**
     * 加密锁的序列号
     */
    private String dongleSerialNumber = FRCoreContext.getLicenseItem(LicenseItem.RegtoolSerial);

    public String getDongleSerialNumber() {
        return dongleSerialNumber;
    }

    public void setDongleSerialNumber(String dongleSerialNumber) {
        this.dongleSerialNumber = dongleSerialNumber;
    }
}
