/*
 * Looks up posts and department/post roles for a user, scoped to the available user source, and
 * turns them into DepItem entries. Each entry carries either a department or a post, plus the
 * department id it belongs to. Keyword searches run as two queries, first with PerfectMatch.ONLY
 * and then with PerfectMatch.EXCLUDED, and their results are joined in that order. Which roles and
 * departments a user may see is left to the three abstract methods that subclasses supply; the
 * search methods first narrow the candidates and then pass the resulting id sets to those methods.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.webservice.utils.PerfectMatch;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.controller.PostController;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract  class AbstractPostController extends AbstractServiceController implements PostController {

    @Override
    public Post[] getPositions(String userId, String keyword) throws Exception {
        List<Post> posts = new ArrayList<Post>();
        // With a keyword, the ONLY-match posts are fetched first so they lead the result; the list
        // that find returns replaces the empty one.
        if (StringUtils.isNotEmpty(keyword)) {
            posts = AuthorityContext.getInstance().getPostController().find(getUserSourceCondition(QueryFactory.create()).addRestriction(PerfectMatch.ONLY.genereate("name", "alias", keyword)));
        }

        // Page and count of 0 turn paging off, so every post in the user source that passes the
        // EXCLUDED keyword restriction is returned, sorted by alias; with no keyword no
        // restriction is added and all posts come back.
        QueryCondition queryCondition = getDefaultPageSortCondition(0, 0, keyword, PerfectMatch.EXCLUDED, QueryFactory.create());
        queryCondition = getUserSourceCondition(queryCondition);
        posts.addAll(AuthorityContext.getInstance().getPostController().find(queryCondition));
        return posts.toArray(new Post[0]);
    }

    /**
     * Same two-step search as getPositions, but both queries go through findByDepartment, so only
     * posts of parentDepartId are returned.
     */
    @Override
    public Post[] getPositionsUnderParentDepartment(String userId, String parentDepartId, String keyword) throws Exception {
        List<Post> posts = new ArrayList<Post>();
        if (StringUtils.isNotEmpty(keyword)) {
            posts = AuthorityContext.getInstance().getPostController().findByDepartment(parentDepartId, getUserSourceCondition(QueryFactory.create()).addRestriction(PerfectMatch.ONLY.genereate("name", "alias", keyword)));
        }

        QueryCondition queryCondition = getDefaultPageSortCondition(0, 0, keyword, PerfectMatch.EXCLUDED, QueryFactory.create());
        queryCondition = getUserSourceCondition(queryCondition);
        posts.addAll(AuthorityContext.getInstance().getPostController().findByDepartment(parentDepartId, queryCondition));
        return posts.toArray(new Post[0]);
    }

    /**
     * Returns at most 10 department and post hits in total, plus the ancestor departments of those
     * hits, all narrowed to what the user may manage; post entries come before department entries.
     */
    @Override
    public DepItem[] searchDepRoles(String userId, String keyword) throws Exception {
        List<DepItem> depItemList = new ArrayList<DepItem>();

        // Up to 10 departments whose name is like the keyword, inside the available user source.
        QueryCondition depCondition = QueryFactory.create().count(10).addRestriction(RestrictionFactory.like("name", keyword));
        depCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(depCondition);
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().find(depCondition);
        // Gathers the id of each matched department and every id in its fullPath, so the parents
        // of each hit are returned along with it.
        Set<String> parentIds = new HashSet<String>();
        for (Department department: departments) {
            String fullPath = department.getFullPath();
            if (StringUtils.isNotEmpty(fullPath)) {
                String[] array = fullPath.split(AbstractController.PATH_SEPARATOR);
                parentIds.addAll(Arrays.asList(array));
            }
            parentIds.add(department.getId());
        }

        // Posts fill the slots that departments leave out of 10: 3 departments give a limit of 7
        // posts, and 10 departments give 0, which skips the post search.
        int postCount = 10 - departments.size();

        if (postCount > 0) {
            // Keyed by post id so each dep role below can find its post; the key set also feeds
            // the IN restriction.
            Map<String, Post> postMap = new HashMap<String, Post>();
            QueryCondition postCondition = QueryFactory.create().count(postCount).addRestriction(RestrictionFactory.like("name", keyword));
            postCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(postCondition);
            List<Post> posts = AuthorityContext.getInstance().getPostController().find(postCondition);

            for (Post post: posts) {
                postMap.put(post.getId(), post);
            }

            if (!postMap.isEmpty()) {
                QueryCondition depRoleCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("postId", postMap.keySet()));
                // The subclass returns only roles the user may manage; each one yields a post
                // entry tied to the role's department, and the ids in its fullPath join parentIds.
                List<DepRole> depRoles = findManagerDepRole(userId, depRoleCondition);
                for (DepRole depRole : depRoles) {
                    String fullPath = depRole.getFullPath();
                    if (StringUtils.isNotEmpty(fullPath)) {
                        String[] array = fullPath.split(AbstractController.PATH_SEPARATOR);
                        parentIds.addAll(Arrays.asList(array));
                    }
                    Post post = postMap.get(depRole.getPostId());
                    // A role whose post is not in postMap gets no entry, though its path ids were
                    // already added above.
                    if (post == null) {
                        continue;
                    }

                    post2DepItems(post, depItemList, depRole.getDepartmentId());
                }
            }
        }

        // All collected ids are loaded in one query, filtered to the user's management scope, and
        // appended after the post entries.
        if (!parentIds.isEmpty()) {
            QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("id", parentIds));
            List<Department> result = findManagerDepartments(userId, queryCondition);
            departments2DepItems(result, depItemList);
        }

        return depItemList.toArray(new DepItem[0]);
    }

    /**
     * Paged search over dep roles within the user's management scope; each role becomes a DepItem
     * holding its post or department and the names of its ancestor departments.
     */
    @Override
    public DataList<DepItem> searchDepRoles(String userId, int page, int count, String keyword) throws Exception {
        List<DepRole> depRoles = new ArrayList<DepRole>();

        // A null condition from the subclass means the user can see no roles, so an empty list
        // with total 0 is returned.
        QueryCondition condition = createManagerDepRoleQueryCondition(userId, QueryFactory.create());

        if (null == condition) {
            return new DataList().totalCount(0).list(new ArrayList());
        }

        // This scope restriction is ANDed into both role queries below.
        Restriction basicRestriction = condition.getRestriction();

        // Only the first page with a keyword gets the unpaged ONLY-match roles at its head; later
        // pages hold EXCLUDED-match roles only.
        if (page == 1 && StringUtils.isNotEmpty(keyword)){
            depRoles = AuthorityContext.getInstance().getDepartmentController().findDepRole(QueryFactory.create().addRestriction(depRoleSearchRestriction(PerfectMatch.ONLY, keyword)).addRestriction(basicRestriction));
        }

        condition = QueryFactory.create().addRestriction(depRoleSearchRestriction(PerfectMatch.EXCLUDED, keyword)).addRestriction(basicRestriction);
        // Page 3 with count 20 skips 40 rows and takes 20; a page or count of 0 or less turns
        // paging off.
        if (page > 0 && count > 0) {
            condition.skip((page - 1) * count).count(count);
        }
        // The total reported at the end is the count from this query.
        DataList<DepRole> depRoleDataList = AuthorityContext.getInstance().getDepartmentController().findDepRoleWithTotalCount(condition);
        depRoles.addAll(depRoleDataList.getList());

        // Both maps are first filled with null placeholders for every id needed; the two findIn
        // calls then fill in the rows, and ids without a row stay null.
        Map<String, Department> departments = new HashMap<String, Department>();
        Map<String, Post> posts = new HashMap<String, Post>();
        for (DepRole depRole : depRoles) {
            // Roles with a postId are post roles and roles with an empty postId are department
            // roles, which matches the postId "" test in depRoleSearchRestriction.
            if (StringUtils.isNotEmpty(depRole.getPostId())) {
                posts.put(depRole.getPostId(), null);
            } else {
                departments.put(depRole.getDepartmentId(), null);
            }

            if (StringUtils.isNotEmpty(depRole.getFullPath())) {
                String[] parentIds = depRole.getFullPath().split(AbstractController.PATH_SEPARATOR);
                for(String p: parentIds) {
                    departments.put(p, null);
                }
            }
        }

        List<Post> postList = AuthorityContext.getInstance().getPostController().findIn("id", posts.keySet(), QueryFactory.create());
        for (Post post: postList) {
            posts.put(post.getId(), post);
        }
        List<Department> departmentList = AuthorityContext.getInstance().getDepartmentController().findIn("id", departments.keySet(), QueryFactory.create());
        for (Department department: departmentList) {
            departments.put(department.getId(), department);
        }

        List<DepItem> depItems = new ArrayList<DepItem>();

        // This second pass builds items in depRoles order: ONLY matches first, then the current
        // page.
        for (DepRole depRole : depRoles) {
            DepItem depItem = new DepItem();
            if (StringUtils.isNotEmpty(depRole.getPostId())) {
                // For a post role, departmentId is in the map only when it also appears in the
                // role's fullPath. Without a department or post row the role is logged and skipped.
                if (departments.get(depRole.getDepartmentId()) == null || posts.get(depRole.getPostId()) == null) {
                    FineLoggerFactory.getLogger().error("depRole has error : {}", depRole.toString());
                    continue;
                }
                depItem.setPost(posts.get(depRole.getPostId()));
                depItem.setPostDepartmentId(departments.get(depRole.getDepartmentId()).getId());
            } else {
                // A department role whose department row was not loaded is logged and left out.
                if (departments.get(depRole.getDepartmentId()) == null) {
                    FineLoggerFactory.getLogger().error("depRole has error : {}", depRole.toString());
                    continue;
                }
                Department department = departments.get(depRole.getDepartmentId());
                depItem.setDepartment(department);
                depItem.setPostDepartmentId(department.getId());
            }

            if (StringUtils.isNotEmpty(depRole.getFullPath())) {
                String[] parentIds = depRole.getFullPath().split(AbstractController.PATH_SEPARATOR);
                List<String> parentNames = new ArrayList<String>(parentIds.length);
                for (String id : parentIds) {
                    // Names keep the order of the ids in fullPath; an id without a row is left out.
                    if (departments.get(id) != null) {
                        parentNames.add(departments.get(id).getName());
                    }
                }

                depItem.setParentNames(parentNames);
            }

            depItems.add(depItem);
        }

        return new DataList<DepItem>().totalCount(depRoleDataList.getTotalCount()).list(depItems);
    }

    /**
     * Builds, on the given condition, the condition that limits dep roles to those the user may
     * manage; a null return makes the paged searchDepRoles report no roles.
     */
    abstract QueryCondition createManagerDepRoleQueryCondition(String userId, QueryCondition queryCondition) throws Exception;

    /**
     * Returns the dep roles matching the condition that the user may manage; searchDepRoles calls
     * it with a postId IN restriction.
     */
    abstract List<DepRole> findManagerDepRole(String userId, QueryCondition queryCondition) throws Exception;

    /**
     * Returns the departments matching the condition that the user may manage; searchDepRoles
     * calls it with an id IN restriction.
     */
    abstract  List<Department> findManagerDepartments(String userId, QueryCondition queryCondition) throws Exception;


    /**
     * Appends one department entry per department, in list order.
     */
    void departments2DepItems(List<Department> departments, List<DepItem> depItemList) {
        for (Department department : departments) {
            department2DepItems(department, depItemList);
        }
    }

    /**
     * A department entry uses the department's own id as its postDepartmentId.
     */
    void department2DepItems(Department department, List<DepItem> depItemList) {
        DepItem depItem = new DepItem();
        depItem.setDepartment(department);
        depItem.setPostDepartmentId(department.getId());
        depItemList.add(depItem);
    }

    /**
     * Appends one post entry per post, all tied to the same departmentId.
     */
    void posts2DepItems(List<Post> posts, List<DepItem> depItemList, String departmentId) {
        for (Post post : posts) {
            post2DepItems(post, depItemList, departmentId);
        }
    }

    void post2DepItems(Post post, List<DepItem> depItemList, String departmentId) {
        DepItem depItem = new DepItem();
        depItem.setPost(post);
        depItem.setPostDepartmentId(departmentId);
        depItemList.add(depItem);
    }

    /**
     * The user-source restriction, plus the keyword match on name and alias when a keyword is
     * given, selects distinct ids of departments and of posts. A role matches if its postId is
     * empty and its departmentId is among those departments, or if its postId is among those
     * posts.
     */
    private Restriction depRoleSearchRestriction(PerfectMatch perfectMatch, String keyword) {
        List<Restriction> restrictions = new ArrayList<Restriction>();
        restrictions.add(getUserSourceCondition(QueryFactory.create()).getRestriction());
        if (StringUtils.isNotEmpty(keyword)) {
            restrictions.add(perfectMatch.genereate("name", "alias", keyword));
        }
        SubQuery departmentSubQuery = new SubQuery();
        departmentSubQuery.setColumn(new DataColumn("id", DataColumn.DISTINCT));
        departmentSubQuery.setEntityClass(DepartmentEntity.class);
        departmentSubQuery.setRestriction(RestrictionFactory.and(restrictions));

        SubQuery postSubQuery = new SubQuery();
        postSubQuery.setEntityClass(PostEntity.class);
        postSubQuery.setColumn(new DataColumn("id", DataColumn.DISTINCT));
        postSubQuery.setRestriction(RestrictionFactory.and(restrictions));

        return RestrictionFactory.or(
                RestrictionFactory.and(
                    RestrictionFactory.inQuery("departmentId", departmentSubQuery),
                    RestrictionFactory.eq("postId", "")),
                RestrictionFactory.inQuery("postId", postSubQuery));
    }
}
