/*
 * Maps one backup node to a table row with its module, time, name, save path, size and type, and
 * converts the row into a BackupNodeBean field by field.
 */
package com.fr.decision.system.entity;

import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.Date;

/**
 * Stored row of one backup node.
 */
@Entity
@Table(name = "fine_backup_node")
public class BackupNodeEntity extends BaseEntity {

    @Column(name = "backupModule")
    private String backupModule;

    @Column(name = "backupTime")
    private Date backupTime;

    @Column(name = "backupName")
    private String backupName;

    /**
     * The save path column allows up to 1000 characters.
     */
    @Column(name = "savePath", length = 1000)
    private String savePath;

    /**
     * The field is named size, but its column is backupSize.
     */
    @Column(name = "backupSize")
    private double size;

    @Column(name = "type")
    private String type;

    public BackupNodeEntity() {
    }

    /**
     * The id goes through the base entity's setter, and the other values are stored as given.
     */
    public BackupNodeEntity(String id, String backupModule, Date backupTime, String backupName,
                            String savePath, double size, String type) {
        this.setId(id);
        this.backupModule = backupModule;
        this.backupTime = backupTime;
        this.backupName = backupName;
        this.savePath = savePath;
        this.size = size;
        this.type = type;
    }

    /**
     * A new bean holding this row's values.
     */
    public BackupNodeBean createBean() {
        return new BackupNodeBean(getId(), backupModule, backupTime, backupName, savePath, size, type);
    }
}
