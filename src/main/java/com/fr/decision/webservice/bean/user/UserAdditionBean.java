/*
 * Extends the user bean with two display strings built from authority data: department-post pairs
 * and custom role names. setDepPostNames resolves each pair through the department and post
 * controllers and climbs parent departments to build a full path. setRoleIdNames also hands the
 * role ids to the parent class. Both results are joined with semicolons and keep their previous
 * value when given null.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAdditionBean extends UserBean {

    private static final long serialVersionUID = 1148264387410003442L;
    private static final String DEP_POST_NAME_CONCAT = "-";
    private static final String DEPARTMENT_NAME_CONCAT = ",";
    private static final String NAME_SPLITTER = ";";

    /**
     * Both strings stay empty until their setter is called with a non-null array.
     */
    private String depPostNames = StringUtils.EMPTY;
    private String roleNames = "";

    public UserAdditionBean() {

    }

    public UserAdditionBean(String email, boolean enable, String mobile, String realName, String username, String id) {

        super(email, enable, mobile, realName, username, id);
    }

    //对应部门的名称
    public String getDepPostNames() {
        return depPostNames;
    }

    //把部门名称和岗位名称拼接起来
    public void setDepPostNames(DepRole[] depRoles) throws Exception {

        if (depRoles != null) {
            List<String> depPostNameList = new ArrayList<String>();
            for (DepRole depRole : depRoles) {
                String departmentId = depRole.getDepartmentId();
                StringBuilder departBuilder;
                // An empty department id gives the name "root", and an empty post id also gives
                // "root"; a pair with both empty becomes "root-root".
                if (StringUtils.isNotEmpty(departmentId)) {
                    Department department = AuthorityContext.getInstance().getDepartmentController().getById(departmentId);
                    // A pair whose department or post id no longer resolves is logged and left
                    // out, so the result can hold fewer entries than the input.
                    if (department == null) {
                        FineLoggerFactory.getLogger().error("Department Id {} does not exist in fine_department!", departmentId);
                        continue;
                    }
                    departBuilder = new StringBuilder(department.getName());
                    //拼接对应的部门信息
                    while (department.getParentId() != null) {
                        Department parentDepartment = AuthorityContext.getInstance().getDepartmentController().findParent(department.getId());
                        if (parentDepartment == null) {
                            FineLoggerFactory.getLogger().error("Department Id {} does not exist parent!", department.getId());
                            break;
                        }
                        departBuilder.insert(0, parentDepartment.getName() + DEPARTMENT_NAME_CONCAT);
                        department = parentDepartment;
                    }
                } else {
                    departBuilder = new StringBuilder("root");
                }
                String postId = depRole.getPostId();
                String postName = "root";
                if (StringUtils.isNotEmpty(postId)) {
                    Post post = AuthorityContext.getInstance().getPostController().getById(postId);
                    if (post == null) {
                        FineLoggerFactory.getLogger().error("Post Id {} does not exist fine_post!", postId);
                        continue;
                    }
                    postName = post.getName();
                }
                //加上岗位的名称
                depPostNameList.add(departBuilder.toString() + DEP_POST_NAME_CONCAT + postName);
            }
            //把部门岗位分开
            depPostNames = StableUtils.join(depPostNameList, NAME_SPLITTER);
        }
    }

    //角色名称
    public String getRoleNames() {
        return roleNames;
    }

    //把名称和id都返回
    public void setRoleIdNames(CustomRole[] roles) {

        if (roles != null) {
            List<String> roleNameList = new ArrayList<String>();
            List<String> roleIdList = new ArrayList<String>();
            // Names and ids are collected in the same order, so the i-th name belongs to the i-th
            // id passed to setRoleIds.
            for (CustomRole role : roles) {
                roleNameList.add(role.getName());
                roleIdList.add(role.getId());
            }
            //名称分开
            roleNames = StableUtils.join(roleNameList, NAME_SPLITTER);
            //把角色id保存到父类里面
            setRoleIds(roleIdList.toArray(new String[0]));
        }
    }


}
