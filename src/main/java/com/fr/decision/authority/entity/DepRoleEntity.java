/*
 * Maps a row of fine_dep_role to a JPA entity that pairs a department id with a post id, plus a
 * full path and the two operation types. Every field has both a chained method that assigns and
 * returns this and a getter and setter on the same field, so the two styles can be mixed freely.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.entity.converter.OperationTypeConverter;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored dep role (department post); "" stands for no department or no post.
 */
@Entity
@Table(name = "fine_dep_role")
public class DepRoleEntity extends BaseEntity {

    /**
     * Holds only the id text; no department is loaded or checked here.
     */
    @Column(name = "departmentId", length = 255)
    private String departmentId;

    @Column(name = "postId", length = 255)
    private String postId;

    /**
     * Up to 4000 characters, the same limit that DepartmentEntity gives its own full path.
     */
    @Column(name = "fullPath", length = 4000)
    private String fullPath;

    /**
     * Converted to and from an integer column by OperationTypeConverter, with null kept as null.
     */
    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "creationType")
    private OperationType creationType;

    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "lastOperationType")
    private OperationType lastOperationType;

    /**
     * Delegates to the inherited setId so the id can be set inside a chain.
     */
    public DepRoleEntity id(String id) {
        setId(id);
        return this;
    }

    public DepRoleEntity departmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    public DepRoleEntity postId(String postId) {
        this.postId = postId;
        return this;
    }

    public DepRoleEntity fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public DepRoleEntity creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public DepRoleEntity lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }
}
