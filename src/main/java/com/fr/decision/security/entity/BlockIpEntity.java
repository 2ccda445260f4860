/*
 * Maps one blocked address to the fine_block_ip table, keeping the address in the ip column beside
 * the id that comes from the base entity.
 */
package com.fr.decision.security.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stored row of one blocked ip address.
 */
@Entity
@Table(name = "fine_block_ip")
public class BlockIpEntity extends BaseEntity {

    @Column(name = "ip")
    private String ip;

    /**
     * The no-argument constructor lets the persistence layer create the object before filling its
     * fields.
     */
    public BlockIpEntity() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
