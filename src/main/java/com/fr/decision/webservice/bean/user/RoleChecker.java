package com.fr.decision.webservice.bean.user;

import java.util.List;

/**
 * 对角色的一些扩展内容
 */
public interface RoleChecker {

    /**
     * 可用的用户
     */
    List<String> createUserCheckerIds();

    /**
     * 可用的自定义角色
     */
    List<String> createCustomRoleCheckerIds();

    /**
     * 可用的部门
     */
    List<String> createDepartmentCheckerIds();
}
