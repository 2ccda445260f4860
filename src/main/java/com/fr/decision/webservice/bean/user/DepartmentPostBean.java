/*
 * Node data for a department or post tree: the node's id and text, its parent's id and text, a
 * parent flag and an open flag, a type code, optional privileges and, for another use, a chain of
 * parent names. The two constructors fill different subsets. One sets the parent id, parent text
 * and open flag; the other sets the parent names instead. Everything else stays at its default.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.general.ComparatorUtils;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

public class DepartmentPostBean extends BaseBean {

    private static final long serialVersionUID = -5362700332715358510L;
    private String id;
    private String pId;
    private String text;
    private String pText;
    private boolean isParent;
    private boolean open;
    /**
     * NON_DEFAULT leaves this field out of the JSON when it holds 0, the int default.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private int depostType;
    // 部门/岗位的权限
    private List<PrivilegeDetailBean> privilegeDetailBeanList;
    private List<String> parentNames;

    public DepartmentPostBean() {
    }

    public DepartmentPostBean(String id, boolean isParent, boolean open, String pId, String pText, String text) {
        this.id = id;
        this.isParent = isParent;
        this.open = open;
        this.pId = pId;
        this.pText = pText;
        this.text = text;
    }

    public DepartmentPostBean(String id, boolean isParent, String text, List<String> parentNames) {
        this.id = id;
        this.isParent = isParent;
        this.text = text;
        this.parentNames = parentNames;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getpText() {
        return pText;
    }

    public void setpText(String pText) {
        this.pText = pText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The isIsParent/setIsParent pair keeps the serialized property name isParent; renaming the
     * getter to isParent() would change it to parent.
     */
    public boolean isIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public int getDepostType() {
        return depostType;
    }

    public void setDepostType(int depostType) {
        this.depostType = depostType;
    }

    public List<PrivilegeDetailBean> getPrivilegeDetailBeanList() {
        return privilegeDetailBeanList;
    }

    public void setPrivilegeDetailBeanList(List<PrivilegeDetailBean> privilegeDetailBeanList) {
        this.privilegeDetailBeanList = privilegeDetailBeanList;
    }

    public List<String> getParentNames() {
        return parentNames;
    }

    public void setParentNames(List<String> parentNames) {
        this.parentNames = parentNames;
    }

    /**
     * Two beans are equal when id, parent id and text all match; open, isParent, type, privileges
     * and parent names play no part.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DepartmentPostBean && ComparatorUtils.equals(((DepartmentPostBean) obj).id, id)
                && ComparatorUtils.equals(((DepartmentPostBean) obj).pId, pId)
                && ComparatorUtils.equals(((DepartmentPostBean) obj).text, text);
    }
}
