/*
 * Creates, renames, deletes and lists custom roles for an operator. Add and list go through the
 * per-operator controller from ControllerFactory; update and delete first find the role among
 * those that controller returns, then change it through the AuthorityContext controller. Names are
 * checked against every stored role before add and rename, and each change submits an operate
 * message to the metric registry.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义角色的增删改查, as the operator may see them; role names are unique.
 */
public class CustomRoleService {

    /**
     * getVisibleRole refuses this id before any lookup, so update and delete never reach this
     * role.
     */
    private static final String SUPER_USER_CUSTOM_ROLE = "super-user-custom-role";

    /**
     * Double-checked lazy creation; volatile keeps another thread from seeing a half-built
     * instance.
     */
    private static volatile CustomRoleService instance;

    public static CustomRoleService getInstance() {
        if (instance == null) {
            synchronized (CustomRoleService.class) {
                if (instance == null) {
                    instance = new CustomRoleService();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a custom role; a graded manager gets to manage it.
     *
     * @return the new role's id
     */
    public String addCustomRole(String currentUserId, String name, String description) throws Exception {
        // exceptId null counts any role with this name, so an existing name stops the add before
        // anything is created.
        checkDuplicatedRole(name, null);
        CustomRole role = new CustomRole().name(name).description(description == null ? StringUtils.EMPTY : description)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY).enable(true);
        ControllerFactory.getInstance().getCustomRoleController(currentUserId).addCustomRole(currentUserId, role);
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role", name, "Dec-Log_Add"));
        // The id is read from the role object after the controller's add.
        return role.getId();
    }

    public void updateCustomRole(String currentUserId, String roleId, String name, String description) throws Exception {
        CustomRole role = getVisibleRole(currentUserId, roleId);
        // An unchanged name skips the query; otherwise the role's own id is excluded, so renaming
        // A to B fails only when another role already holds B.
        if (!ComparatorUtils.equals(name, role.getName())) {
            checkDuplicatedRole(name, roleId);
        }
        role.setName(name);
        role.setDescription(description == null ? StringUtils.EMPTY : description);
        role.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getCustomRoleController().update(role);
        // The log entry carries the new name.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role", name, "Dec-Log_Update"));
    }

    public void deleteCustomRole(String currentUserId, String roleId) throws Exception {
        CustomRole role = getVisibleRole(currentUserId, roleId);
        AuthorityContext.getInstance().getCustomRoleController().remove(roleId);
        // The name comes from the role read before removal.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role", role.getName(), "Dec-Log_Delete"));
    }

    /**
     * The role as a node (id and name).
     */
    public DepartmentPostBean getCustomRole(String roleId) throws Exception {
        // No visibility check here. A missing role still yields a node with the requested id and
        // an empty name rather than null.
        CustomRole role = AuthorityContext.getInstance().getCustomRoleController().getById(roleId);
        if (role == null) {
            return new DepartmentPostBean(roleId, false, false, StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY);
        }
        return new DepartmentPostBean(role.getId(), false, false, StringUtils.EMPTY, StringUtils.EMPTY, role.getName());
    }

    /**
     * A page of the roles the operator may see, exact name matches first.
     */
    public Map<String, Object> getCustomRoles(String currentUserId, int page, int count, String keyword) throws Exception {
        DataList<CustomRole> roles = ControllerFactory.getInstance().getCustomRoleController(currentUserId)
                .getCustomRoles(currentUserId, page, count, keyword);
        List<DepartmentPostBean> items = new ArrayList<DepartmentPostBean>();
        for (CustomRole role : roles.getList()) {
            items.add(new DepartmentPostBean(role.getId(), false, false, StringUtils.EMPTY, StringUtils.EMPTY, role.getName()));
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("items", items);
        // total is the controller's count over all matches, page is echoed as passed, and items
        // holds only this page.
        result.put("total", roles.getTotalCount());
        result.put("page", page);
        return result;
    }

    private CustomRole getVisibleRole(String currentUserId, String roleId) throws Exception {
        if (ComparatorUtils.equals(roleId, SUPER_USER_CUSTOM_ROLE)) {
            throw new NoPrivilegeException();
        }
        // Scans every role visible to the operator; an unknown id and a hidden one both end in
        // NoPrivilegeException, so callers cannot tell them apart.
        for (CustomRole role : ControllerFactory.getInstance().getCustomRoleController(currentUserId).getAllCustomRoles(currentUserId, null)) {
            if (ComparatorUtils.equals(role.getId(), roleId)) {
                return role;
            }
        }
        throw new NoPrivilegeException();
    }

    private void checkDuplicatedRole(String name, String exceptId) throws Exception {
        // Matches the name exactly across all roles, not just those the operator sees.
        List<CustomRole> sameName = AuthorityContext.getInstance().getCustomRoleController()
                .find(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", name)));
        for (CustomRole role : sameName) {
            if (!ComparatorUtils.equals(role.getId(), exceptId)) {
                throw new DuplicatedNameException();
            }
        }
    }
}
