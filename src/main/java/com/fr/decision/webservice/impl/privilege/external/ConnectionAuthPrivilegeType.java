/*
 * Privilege type for data connections, used through the single KEY instance, since the constructor
 * is private. The find methods delegate to ConnectionAuthorityController and choose the
 * department-only query when the post id is empty. Updates and clears are inherited and go through
 * the same controller class. Connection nodes return no children, and node names pass through
 * unchanged except one reserved name, which is mapped to a locale key.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.ConnectionAuthorityController;
import com.fr.decision.authority.controller.DefaultExternalAuthorityController;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.ConnectionAuthority;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.StringUtils;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * 数据连接权限类型
 *
 */
public class ConnectionAuthPrivilegeType extends AbstractExternalPrivilegeType<ConnectionAuthority> {

    /**
     * This is the only instance that can exist, because the constructor is private.
     */
    public static final ConnectionAuthPrivilegeType KEY = new ConnectionAuthPrivilegeType();

    private ConnectionAuthPrivilegeType() {
    }

    @Override
    public String externalType() {
        return "connection";
    }

    @Override
    public Class<ConnectionAuthority> externalClass() {
        return ConnectionAuthority.class;
    }

    @Override
    protected Class<? extends DefaultExternalAuthorityController<? extends BaseAuthority>> externalAuthorityControllerClass() {
        return ConnectionAuthorityController.class;
    }

    @Override
    public ConnectionAuthority[] findChildren(String nodeId, QueryCondition queryCondition) throws Exception {
        // Always an empty array, whatever nodeId and condition are passed.
        return new ConnectionAuthority[0];
    }

    @Override
    public ConnectionAuthority[] findByDepartmentPost(DepRole depRole, QueryCondition queryCondition) throws Exception {
        String departmentId = depRole.getDepartmentId();
        String postId = depRole.getPostId();
        List<ConnectionAuthority> connectionAuthorities;
        // With an empty post id only the department is queried: department d1 with post "" calls
        // findByDepartment(d1), while post p2 calls findByDepartmentAndPost(d1, p2).
        if(StringUtils.isEmpty(postId)) {
            connectionAuthorities = AuthorityContext.getInstance().getAuthorityController(ConnectionAuthorityController.class).findByDepartment(departmentId, queryCondition);
        }else {
            connectionAuthorities = AuthorityContext.getInstance().getAuthorityController(ConnectionAuthorityController.class).findByDepartmentAndPost(departmentId, postId, queryCondition);
        }
        return connectionAuthorities.toArray(new ConnectionAuthority[0]);
    }

    @Override
    public ConnectionAuthority[] findByCustomRole(String roleId, QueryCondition queryCondition) throws Exception {
        List<ConnectionAuthority> connectionAuthorities = AuthorityContext.getInstance().getAuthorityController(ConnectionAuthorityController.class).findByCustomRole(roleId, queryCondition);
        return connectionAuthorities.toArray(new ConnectionAuthority[0]);
    }

    @Override
    public ConnectionAuthority[] findByUser(String userId, QueryCondition queryCondition) throws Exception {
        List<ConnectionAuthority> connectionAuthorities = AuthorityContext.getInstance().getAuthorityController(ConnectionAuthorityController.class).findByUser(userId, queryCondition);
        return connectionAuthorities.toArray(new ConnectionAuthority[0]);
    }

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Connection";
    }

    @Override
    public String getDetailNodeName(String connectionName) {
        // The reserved server dataset name is replaced by a locale key for display; every other
        // connection name is returned unchanged.
        if ("server-data-set".equals(connectionName)) {
            return "Dec-Server_Table_Data";
        }
        return connectionName;
    }
}
