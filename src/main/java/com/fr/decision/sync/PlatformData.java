/*
 * Loads a snapshot of the platform's personnel data, through init and initAdmins, into lookup maps
 * keyed both by name and by id, so a sync can compare incoming rows against it. Departments are
 * first put into an id map, and only then given full names, because each full name walks the
 * parent chain through that map. Users and their role memberships go into caches sized by the user
 * count. The getters hand out the live maps and caches, so a change one caller makes is seen by
 * every later caller.
 */
package com.fr.decision.sync;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the platform holds before a sync: its departments (by full name "A-B-C" and by id), posts,
 * department posts, custom roles, users and their roles, and the super admins (whom a sync
 * leaves alone).
 */
public class PlatformData {

    /**
     * The custom role passed to findByCustomRole; its members are the ones initAdmins records as
     * super admins.
     */
    private static final String SUPER_USER_CUSTOM_ROLE = "super-user-custom-role";

    /**
     * User names of the super admins, filled only by initAdmins.
     */
    private Set<String> admins = new HashSet<String>();
    private Map<String, Department> platformDepartment = new HashMap<String, Department>();
    private Map<String, Department> platformIdDepartment = new HashMap<String, Department>();
    private Map<String, String> platformDepartmentIdFullName = new HashMap<String, String>();
    private Map<String, Post> platformPost = new HashMap<String, Post>();
    private Map<String, Post> platformIdPost = new HashMap<String, Post>();
    private Map<DepartAndPost, String> platformDepRole = new HashMap<DepartAndPost, String>();
    private Map<String, DepartAndPost> platformDepRoleID = new HashMap<String, DepartAndPost>();
    private Map<String, CustomRole> platformCustomrole = new HashMap<String, CustomRole>();
    private Map<String, CustomRole> platformIdCustomrole = new HashMap<String, CustomRole>();
    /**
     * Until init runs, both caches are ones built for size 0; init then replaces them with caches
     * built for the real user count.
     */
    private OneToOneCache<String, User> platformUser = CacheFactory.getUserCache(0);
    private OneToManyCache<String, Role> platformUserRole = CacheFactory.getPlatformUserRoleCache(0);

    /**
     * Reads what the platform holds.
     */
    public void init(PersonnelController controller) throws Exception {
        List<Department> departments = controller.getDepartmentController().find(QueryFactory.create());
        // The id map is filled completely before any full name is built, since a parent department
        // may come after its child in the list.
        for (Department department : departments) {
            platformIdDepartment.put(department.getId(), department);
        }
        for (Department department : departments) {
            // With A under the root, B under A and C under B, department C gets the full name
            // "A-B-C", which is both its key in platformDepartment and its value in
            // platformDepartmentIdFullName.
            String fullName = getFullName(department.getName(), department.getParentId(), platformIdDepartment);
            platformDepartment.put(fullName, department);
            platformDepartmentIdFullName.put(department.getId(), fullName);
        }
        for (Post post : controller.getPostController().find(QueryFactory.create())) {
            // Keyed by name, so of two posts with the same name only the last one read stays in
            // platformPost, while platformIdPost keeps both.
            platformPost.put(post.getName(), post);
            platformIdPost.put(post.getId(), post);
        }
        for (DepRole depRole : controller.getDepartmentController().findDepRole(QueryFactory.create())) {
            // DepartAndPost equality ignores the type and full path, so a key built later from
            // just a department id and post id finds this entry; a null post id is stored as "".
            DepartAndPost departAndPost = new DepartAndPost(depRole.getDepartmentId(), depRole.getPostId(), depRole.getCreationType());
            departAndPost.setFullPath(depRole.getFullPath());
            platformDepRole.put(departAndPost, depRole.getId());
            platformDepRoleID.put(depRole.getId(), departAndPost);
        }
        for (CustomRole role : controller.getCustomRoleController().find(QueryFactory.create())) {
            platformCustomrole.put(role.getName(), role);
            platformIdCustomrole.put(role.getId(), role);
        }
        List<User> users = controller.getUserController().find(QueryFactory.create());
        platformUser = CacheFactory.getUserCache(users.size());
        platformUserRole = CacheFactory.getPlatformUserRoleCache(users.size());
        for (User user : users) {
            // Users are keyed by user name, but their roles below are keyed by user id, so finding
            // a user's roles from a name takes the User object first.
            platformUser.put(user.getUserName(), user);
            for (DepRole depRole : controller.getDepartmentController().findDepRoleByUser(user.getId())) {
                // Each department post of the user adds one Role with the DEP type, and the custom
                // roles are added after them, so a user's list holds department roles first.
                platformUserRole.put(user.getId(), new Role(depRole.getId(), RoleType.DEP.toInteger()));
            }
            for (CustomRole role : controller.getCustomRoleController().findByUser(user.getId(), QueryFactory.create())) {
                platformUserRole.put(user.getId(), new Role(role.getId(), RoleType.CUSTOM.toInteger()));
            }
        }
    }

    /**
     * Reads the user names of the super admins.
     */
    public void initAdmins(PersonnelController controller) throws Exception {
        // Clearing first means calling this again drops users who are no longer in the role.
        admins.clear();
        for (User user : controller.getUserController().findByCustomRole(SUPER_USER_CUSTOM_ROLE, QueryFactory.create()).getList()) {
            admins.add(user.getUserName());
        }
    }

    /**
     * The names of the department and of those above it (found in the map by id), joined by "-".
     */
    public String getFullName(String name, String parentId, Map<String, Department> departmentMap) {
        // Builds from the right: for C the builder starts as "C", then "B-" and "A-" are put in
        // front. The walk stops at an empty parent id, the root department id, a missing parent
        // (leaving the name built so far) or an id already visited.
        StringBuilder fullName = new StringBuilder(name);
        // seen.add returns false for an id met before, so a cycle of parents ends the loop instead
        // of repeating forever.
        Set<String> seen = new HashSet<String>();
        String current = parentId;
        while (StringUtils.isNotEmpty(current) && !AbstractController.ROOT_DEPARTMENT_ID.equals(current) && seen.add(current)) {
            Department parent = departmentMap.get(current);
            if (parent == null) {
                break;
            }
            fullName.insert(0, parent.getName() + "-");
            current = parent.getParentId();
        }
        return fullName.toString();
    }

    public Set<String> getAdmins() {
        return admins;
    }

    public Map<String, Department> getPlatformDepartment() {
        return platformDepartment;
    }

    public Map<String, Department> getPlatformIdDepartment() {
        return platformIdDepartment;
    }

    public Map<String, String> getPlatformDepartmentIdFullName() {
        return platformDepartmentIdFullName;
    }

    public Map<String, Post> getPlatformPost() {
        return platformPost;
    }

    public Map<String, Post> getPlatformIdPost() {
        return platformIdPost;
    }

    public Map<DepartAndPost, String> getPlatformDepRole() {
        return platformDepRole;
    }

    public Map<String, DepartAndPost> getPlatformDepRoleID() {
        return platformDepRoleID;
    }

    public Map<String, CustomRole> getPlatformCustomrole() {
        return platformCustomrole;
    }

    public Map<String, CustomRole> getPlatformIdCustomrole() {
        return platformIdCustomrole;
    }

    public OneToOneCache<String, User> getPlatformUser() {
        return platformUser;
    }

    public OneToManyCache<String, Role> getPlatformUserRole() {
        return platformUserRole;
    }
}
