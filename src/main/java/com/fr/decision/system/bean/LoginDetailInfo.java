/*
 * Carries one login's user id, ip, city and time, with an id held by the base record, and
 * createEntity copies these into a new LoginDetailInfoEntity for storage. Built with no arguments,
 * all of them stay null until set.
 */
package com.fr.decision.system.bean;

import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.stable.db.data.BaseDataRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * Record of one login of a user: the ip and city it came from and its time.
 */
public class LoginDetailInfo extends BaseDataRecord implements Serializable {
    private static final long serialVersionUID = 7262183563203413750L;

    private String userId;
    private String ip;
    private String city;
    private Date time;

    public LoginDetailInfo() {
    }

    public LoginDetailInfo(String id, String userId, String ip, String city, Date time) {
        this.setId(id);
        this.userId = userId;
        this.ip = ip;
        this.city = city;
        // The Date object is kept as passed, not copied, so changing that Date later also changes
        // this record's time.
        this.time = time;
    }

    /**
     * Builds a new entity from the current field values.
     */
    public LoginDetailInfoEntity createEntity() {
        // The same Date object goes into the entity, so the bean and the entity share one time
        // value.
        return new LoginDetailInfoEntity(this.getId(), this.userId, this.ip, this.city, this.time);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
