package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.impl.privilege.UpdatePrivilegeClearOption;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;

import java.util.List;
import java.util.Set;

/**
 * 可以通过treeview对权限配置的类型
 *
 */
public interface ExternalPrivilegeType<T extends BaseAuthority> {

    /**
     * @return 外部关联的类型
     */
    String externalType();

    /**
     * @return 外部关联的数据类(这个数据类应该是BaseAuthority的子类，如GradeAuthority等等)
     */
    Class<T> externalClass();

    /**
     * 查询某个节点的信息
     * @param nodeId
     * @param queryCondition
     * @return 子节点的授权信息，返回一个T的数组
     */
    T[] findChildren(String nodeId, QueryCondition queryCondition) throws Exception;

    /**
     * 指定部门岗位，查询部门、岗位的授权信息
     * @param depRole 部门岗位
     * @param queryCondition 查询条件
     */
    T[] findByDepartmentPost(DepRole depRole, QueryCondition queryCondition) throws Exception;

    /**
     * * 指定自定义角色，查询权限
     * @param customRoleId 角色ID
     * @param queryCondition 查询条件
     */
    T[] findByCustomRole(String customRoleId, QueryCondition queryCondition) throws Exception;

    /**
     * 指定查询某个用户的权限
     * @param userId 用户ID
     * @param queryCondition 查询条件
     */
    T[] findByUser(String userId, QueryCondition queryCondition) throws Exception;

    /**
     * 查询某一个角色的授权内容
     * @param roleId
     * @param roleType
     * @throws Exception
     */
    List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType) throws Exception;


    /**
     * 指定部门岗位，配置部门、岗位的权限
     * @param depRole 部门岗位
     * @param nodeId 节点ID
     * @param detail 授权内容
     * @param option 授权时候的一些配置（子节点授权，部门继承授权）
     * @throws Exception
     */
    void updateByDepartmentPost(DepRole depRole, String nodeId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception;

    /**
     * 指定自定义角色，配置角色的权限
     * @param customRoleId 角色ID
     * @param nodeId 节点ID
     * @param detail 授权内容
     * @param option 授权时候的一些配置（子节点授权）
     * @throws Exception
     */
    void updateByCustomRole(String customRoleId, String nodeId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception;

    /**
     * 指定用户，配置用户的权限
     * @param userId 用户ID
     * @param nodeId 节点ID
     * @param detail 授权内容
     * @param option 授权时候的一些配置（子节点授权）
     * @throws Exception
     */
    void updateByUser(String userId, String nodeId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception;

    /**
     * 按部门角色，清除权限
     * @param depId
     * @param postId
     * @throws Exception
     */
    void clearByDepartmentPost(String depId, String postId) throws Exception;

    /**
     * 清除自定义角色的权限
     * @param customRoleId
     * @throws Exception
     */
    void clearByCustomRole(String customRoleId) throws Exception;

    /**
     * 清除用户的权限
     * @param userId
     * @throws Exception
     */
    void clearByUser(String userId)throws Exception;

    /**
     * 按角色查询删除用户权限
     *
     * @param restriction
     * @param roleKey
     * @param roleType
     * @param nodeId
     * @param authorityTypes
     * @throws Exception
     */
    void clearByRoleRestriction(Restriction restriction, String roleKey, RoleType roleType, String nodeId, Set<AuthorityType> authorityTypes) throws Exception;

    /**
     * 获取角色的查询条件
     * @param roleKey
     * @param nodeId
     * @throws Exception
     */
    Restriction getRoleRestriction(String roleKey, String nodeId) throws Exception;

    /**
     * 获取权限类型的国际化key
     * @return 多语言
     */
    String externalPrivilegeLocaleKey();

    /**
     * 获取节点的名称
     * @param nodeId
     */
    String getDetailNodeName(String nodeId);
}
