package com.fr.decision.system.entity;

import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.Date;

/**
 * Stored row of one login: who, from which ip and city, and when.
 */
@Entity
@Table(name = "fine_login_detail_info")
public class LoginDetailInfoEntity extends BaseEntity {

    @Column(name = "userId")
    private String userId;

    @Column(name = "ip")
    private String ip;

    @Column(name = "city")
    private String city;

    /**
     * Stored in the column loginTime, though the field and the bean call it time.
     */
    @Column(name = "loginTime")
    private Date time;

    /**
     * The no-argument constructor lets JPA build the entity when it loads a row.
     */
    public LoginDetailInfoEntity() {
    }

    public LoginDetailInfoEntity(String id, String userId, String ip, String city, Date time) {
        this.setId(id);
        this.userId = userId;
        this.ip = ip;
        this.city = city;
        this.time = time;
    }

    /**
     * A new bean holding this row's values.
     */
    public LoginDetailInfo createBean() {
        return new LoginDetailInfo(getId(), userId, ip, city, time);
    }
}
