/*
 * Holds one login record: the IP, a city name and the moment of the login. All three are plain
 * settable fields, and the bean checks none of them, so any may be null.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.webservice.bean.BaseBean;
import java.util.Date;

/**
 * Where and when a user logged in.
 */
public class LoginDetailInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String ip;
    private String city;
    private Date time;

    public LoginDetailInfoBean() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
