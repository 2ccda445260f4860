/*
 * Creates, renames and deletes positions (posts), links them to departments, and builds
 * department/post node lists for the front end. Write methods use the post controller from
 * AuthorityContext. Add and rename first pass through checkDuplicatedPost and then submit an
 * operation record to MetricRegistry. Read methods get a per-user PostController from
 * ControllerFactory and turn DepItem arrays, where each item is either a department or a post,
 * into DepartmentPostBean lists. Post nodes get a composite id from
 * WebServiceUtils.createUniquePostId, so one post under two departments yields two distinct nodes.
 * The root department id is turned into a null parent before controller queries.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.user.DepPostUpdateBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.controller.PostController;
import com.fr.decision.webservice.v10.user.controller.SuperPostController;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 职位的增删改查
 *
 */
public class PositionService {

    /**
     * Volatile so that a thread reading a non-null value in the unlocked first check of
     * getInstance sees a fully constructed object.
     */
    private static volatile PositionService INSTANCE;

    /**
     * Double-checked lazy creation: the second null test inside the lock keeps two threads that
     * both passed the first test from each creating an instance.
     */
    public static PositionService getInstance() {

        if (INSTANCE == null) {
            synchronized (PositionService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PositionService();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 添加职位
     *
     * @param postName
     * @return 新增的职位id和一些关联用户信息  前端使用
     */
    public DepartmentPostBean addPosition(String postName) throws Exception {

        // Front-end variant: stores the post with an empty description and wraps the new id in a
        // bean with no parent department, both boolean flags false and the name as display text.
        return new DepartmentPostBean(
                addPosition(postName, StringUtils.EMPTY),
                false, false,
                StringUtils.EMPTY,
                StringUtils.EMPTY,
                postName
        );
    }

    /**
     * 添加职位
     *
     * @param postName
     * @param description
     * @return 新增的职位id
     */
    public String addPosition(String postName, String description) throws Exception {

        // Runs before the record is built, so a name already used by any post makes the call throw
        // DuplicatedNameException and nothing is stored.
        checkDuplicatedPost(postName);

        // A new post is enabled and marked as manually created and manually last changed.
        Post record = new Post()
                .name(postName)
                .creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY)
                .enable(true)
                .description(description);
        AuthorityContext.getInstance().getPostController().add(record);

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post",
                postName, "Dec-Log_Add"));

        // The returned id is whatever the record holds after the controller's add call.
        return record.getId();
    }

    /**
     * 修改职位名称和描述
     *
     * @param postId
     * @param postName
     * @param description
     */
    public void updatePosition(String postId, String postName, String description) throws Exception {

        // The duplicate check runs only when the name really changes, so saving a post under its
        // current name does not find itself and fail.
        Post record = AuthorityContext.getInstance().getPostController().getById(postId);
        if (!ComparatorUtils.equals(postName, record.getName())) {
            checkDuplicatedPost(postName);
        }

        // The description is replaced even when only the name was meant to change.
        record.name(postName).description(description);
        AuthorityContext.getInstance().getPostController().update(record);

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post",
                postName, "Dec-Log_Update"));

    }

    /**
     * 部门职位关系
     *
     * @param departmentId
     * @param depPostUpdateBean
     * @return 更新的条数
     * @throws Exception
     */
    public int updateDepPositions(String departmentId, DepPostUpdateBean depPostUpdateBean) throws Exception {
        // Every id in either array is counted whether or not the link changed. For example, 2 ids
        // to add and 1 to remove return 3. A null array adds nothing to the count.
        int updateCount = 0;
        String[] addPostIds = depPostUpdateBean.getAddPostIds();
        if (addPostIds != null) {
            for (String postId : addPostIds) {
                AuthorityContext.getInstance().getPostController().addPostToDepartment(postId, departmentId);
                updateCount++;
                // The log text is "<department full path>-<post name>", with the post name looked
                // up again for each id.
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department_Post", getDepartmentPostName(departmentId, getPostNameById(postId)), "Dec-Log_Add"));
            }
        }
        // Removals run after additions, so an id present in both arrays ends up unlinked from the
        // department.
        String[] removePostIds = depPostUpdateBean.getRemovePostIds();
        if (removePostIds != null) {
            for (String postId : removePostIds) {
                AuthorityContext.getInstance().getPostController().removePostFromDepartment(postId, departmentId);
                updateCount++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department_Post", getDepartmentPostName(departmentId, getPostNameById(postId)), "Dec-Log_Delete"));
            }
        }
        return updateCount;
    }

    /**
     * 修改职务
     *
     * @param postId
     * @param newPostName
     * @throws Exception
     */
    public void updatePosition(String postId, String newPostName) throws Exception {

        // Same as the three-argument update, but the description is left unchanged.
        Post record = AuthorityContext.getInstance().getPostController().getById(postId);
        if (!ComparatorUtils.equals(newPostName, record.getName())) {
            checkDuplicatedPost(newPostName);
        }

        record.name(newPostName);
        AuthorityContext.getInstance().getPostController().update(record);

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post",
                newPostName, "Dec-Log_Update"));
    }

    /**
     * 删除职位
     *
     * @param postId
     * @throws Exception
     */
    public void deletePosition(String postId) throws Exception {
        // The post is first unlinked from every department that holds it, and only then removed.
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().findByPost(postId, QueryFactory.create());

        for (Department department : departments) {
            AuthorityContext.getInstance().getPostController().removePostFromDepartment(postId, department.getId());
        }

        // 名称须在删除前取得
        String postName = getPostNameById(postId);
        AuthorityContext.getInstance().getPostController().remove(postId);

        // If the post did not exist, the logged name is the empty string returned by
        // getPostNameById.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post", postName, "Dec-Log_Delete"));
    }

    /**
     * 根据职位id 获取职位名称
     *
     * @param postId
     * @return 职位名称，职位不存在时为空字符串
     * @throws Exception
     */
    public String getPostNameById(String postId) throws Exception {
        // A missing id gives an empty string instead of an exception, so callers that only build
        // log text can use it freely.
        Post post = AuthorityContext.getInstance().getPostController().getById(postId);
        if (post == null) {
            return StringUtils.EMPTY;
        }
        return post.getName();
    }

    /**
     * 获取所有的职位
     */
    public List<DepartmentPostBean> getPositions(String currentUserId, String keyword) throws Exception {
        // The controller is chosen by user id, so which posts match the keyword can differ per
        // user. The beans carry no parent department.
        Post[] posts = ControllerFactory.getInstance().getPostController(currentUserId).getPositions(currentUserId, keyword);

        List<DepartmentPostBean> postBeans = new ArrayList<DepartmentPostBean>();
        for (Post post : posts) {
            postBeans.add(new DepartmentPostBean(post.getId(), false, false,
                    StringUtils.EMPTY, StringUtils.EMPTY, post.getName()));
        }
        return postBeans;
    }

    /**
     * 获取指定部门下的职位列表
     */
    public List<DepartmentPostBean> getPositionsUnderParentDepartment(String currentUserId, String departmentId, String keyword) throws Exception {
        String parentId = departmentId;
        // The controller expects null for the top level, but the beans below still report the
        // caller's original departmentId as their parent.
        if (ComparatorUtils.equals(departmentId, AbstractController.ROOT_DEPARTMENT_ID)) {
            parentId = null;
        }
        Post[] posts = ControllerFactory.getInstance().getPostController(currentUserId)
                .getPositionsUnderParentDepartment(currentUserId, parentId, keyword);
        List<DepartmentPostBean> postBeans = new ArrayList<DepartmentPostBean>();
        for (Post post : posts) {
            postBeans.add(new DepartmentPostBean(post.getId(), false, false,
                    departmentId, StringUtils.EMPTY, post.getName()));
        }
        return postBeans;
    }

    /**
     * 获取部门或者职位，以及判断部门是否有子元素
     *
     * @param pId 父部门id
     */
    public List<DepartmentPostBean> getDepPositionsUnderParentDepartment(String currentUserId, String pId, boolean containNoDep) throws Exception {

        // Resolves the user's controller, then delegates to the overload that takes a controller
        // explicitly.
        PostController controller = ControllerFactory.getInstance().getPostController(currentUserId);

        return getDepPositionsUnderParentDepartment(currentUserId, controller, pId, containNoDep);
    }

    /**
     * Builds one level of the department/post tree under pId. Department nodes get privilege
     * details and a later isParent flag, and post nodes get composite ids.
     */
    public List<DepartmentPostBean> getDepPositionsUnderParentDepartment(String currentUserId, PostController postController, String pId, boolean containNoDep) throws Exception {
        List<DepartmentPostBean> departmentPostBeans = new ArrayList<DepartmentPostBean>();
        String parentId = pId;
        if (ComparatorUtils.equals(pId, AbstractController.ROOT_DEPARTMENT_ID)) {
            parentId = null;
            // Only at the root and only when requested, a synthetic node whose id and text are
            // both "decision-no-dep-roles" is placed first in the list.
            if (containNoDep) {
                DepartmentPostBean noDepBean = new DepartmentPostBean("decision-no-dep-roles",
                        false, false,
                        pId, StringUtils.EMPTY, "decision-no-dep-roles");
                departmentPostBeans.add(noDepBean);
            }
        }
        DepItem[] depItems = postController.getDepPositionsUnderParentDepartment(currentUserId, parentId);

        // Condition of the available user source, used below when asking which departments have
        // children or posts.
        QueryCondition queryCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(null);
        Set<String> departmentIds = new HashSet<String>();
        Map<String, DepartmentPostBean> departmentIdBeans = new HashMap<String, DepartmentPostBean>();
        // Department beans are also kept in a map by id so the single batch query below can flag
        // them as parents without searching the list.
        for (DepItem depItem : depItems) {
            if (depItem.isDepartment()) {
                departmentIds.add(depItem.getId());
                DepartmentPostBean departmentBean = new DepartmentPostBean(depItem.getId(), false, false,
                        pId, StringUtils.EMPTY, depItem.getDepartment().getName());
                List<AuthorityDetail> authorityDetailList = depItem.getDepartment().getAuthorityDetailList();
                ControllerFactory.setDepartmentPrivilegeDetails(departmentBean, authorityDetailList);
                departmentIdBeans.put(depItem.getId(), departmentBean);
                departmentPostBeans.add(departmentBean);
            } else {
                departmentPostBeans.add(new DepartmentPostBean(
                        WebServiceUtils.createUniquePostId(pId, depItem.getId()), false, false,
                        pId, StringUtils.EMPTY, depItem.getPost().getName()));
            }
        }

        // One query covers all departments of this level. Each department it returns has a child
        // or a post and gets isParent true, while the rest stay false. The query is skipped when
        // the level holds only posts.
        if (!departmentIds.isEmpty()) {
            List<Department> departments = AuthorityContext.getInstance().getDepartmentController().findHasChildOrPost(departmentIds, queryCondition);
            for (Department department : departments) {
                // The map lookup assumes every returned department was among the ids passed in,
                // since only those were put into the map.
                departmentIdBeans.get(department.getId()).setIsParent(true);
            }
        }


        return departmentPostBeans;
    }

    /**
     * 获取部门角色的根节点
     */
    public DepartmentPostBean getDepRoleRoot(String currentUserId) throws Exception {

        // The root bean is always flagged as a parent and has a null parent id, with privilege
        // details copied from the department.
        Department department = ControllerFactory.getInstance().getDepartmentController(currentUserId)
                .getDepRoleRoot(currentUserId);
        DepartmentPostBean departmentBean = new DepartmentPostBean(department.getId(), true, false,
                null, StringUtils.EMPTY, department.getName());

        List<AuthorityDetail> authorityDetailList = department.getAuthorityDetailList();
        ControllerFactory.setDepartmentPrivilegeDetails(departmentBean, authorityDetailList);

        return departmentBean;
    }

    /**
     * 分页搜索部门和职位
     *
     * @param page
     * @param count
     * @param keyword
     */
    public Map<String, Object> searchDepPositions(String currentUserId, int page, int count, String keyword) throws Exception {
        // Returns a map with "items" (the beans), "page" (echoed back) and "hasNext".
        Map<String, Object> result = new HashMap<String, Object>();
        DataList<DepItem> depItems = ControllerFactory.getInstance().getPostController(currentUserId)
                .searchDepRoles(currentUserId, page, count, keyword);
        List<DepartmentPostBean> departmentPostBeans = new ArrayList<DepartmentPostBean>();
        for (DepItem depItem : depItems.getList()) {
            if (depItem.isDepartment()) {
                // Search results use the constructor that carries the parent names, so each hit
                // can show its path.
                departmentPostBeans.add(new DepartmentPostBean(depItem.getId(), true, depItem.getDepartment().getName(),
                        depItem.getParentNames()));
            } else {
                departmentPostBeans.add(new DepartmentPostBean(
                        WebServiceUtils.createUniquePostId(depItem.getParentId(), depItem.getId()), false, depItem.getPost().getName(),
                        depItem.getParentNames()));
            }
        }

        result.put("items", departmentPostBeans);
        result.put("page", page);
        // hasNext compares the total with the items covered up to this page, which treats page as
        // 1-based. With 25 hits and count 10, page 2 gives 25 > 20, so true, and page 3 gives 25 >
        // 30, so false.
        result.put("hasNext", depItems.getTotalCount() > page * count);

        return result;
    }

    /**
     * 按关键字搜索部门或者职位信息
     *
     * @param keyword 搜索关键字
     */
    public List<DepartmentPostBean> searchDepPositions(String currentUserId, String keyword) throws Exception {
        PostController controller = ControllerFactory.getInstance().getPostController(currentUserId);

        return searchDepPositions(currentUserId, controller, keyword);
    }

    public List<DepartmentPostBean> searchDepPositions(String currentUserId, PostController postController, String keyword) throws Exception {
        // An empty keyword returns an empty list without querying the controller.
        if (StringUtils.isEmpty(keyword)) {
            return new ArrayList<DepartmentPostBean>();
        }
        DepItem[] depPosts = postController.searchDepRoles(currentUserId, keyword);

        return depItem2DepartmentPostTreeNodeBean(depPosts);
    }

    /**
     * The whole tree visible to the current user, converted by the same routine as the keyword
     * search.
     */
    public List<DepartmentPostBean> getDepartmentPostTree(String currentUserId) throws Exception {
        DepItem[] depPosts = ControllerFactory.getInstance().getPostController(currentUserId)
                .getDepartmentPostTree(currentUserId);
        return depItem2DepartmentPostTreeNodeBean(depPosts);
    }

    /**
     * 部门职位名称列表
     */
    public List<DepartmentPostBean> getDepartmentPostNameList() throws Exception {
        // Uses SuperPostController.KEY with a null user instead of the per-user factory, and asks
        // for beans without ids, carrying only display texts.
        return depItem2DepartmentPostListNodeBean(SuperPostController.KEY.getDepartmentPostTree(null), false);
    }

    /**
     * 检查是否已存在同名职位，存在则抛出异常
     *
     * @param postName
     */
    private void checkDuplicatedPost(String postName) throws Exception {
        // Exact match on the "name" field, so only an identical name counts as a duplicate.
        Post sameNamePost = AuthorityContext.getInstance().getPostController().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("name", postName)));

        if (sameNamePost != null) {
            throw new DuplicatedNameException();
        }
    }

    /**
     * Linear scan for any item whose parent is the given department. It runs once per department
     * in the tree conversion, so that conversion grows with the square of the item count.
     */
    private boolean hasChildInDepPostList(DepItem[] depPostItems, String departmentId) {
        for (DepItem depPostItem : depPostItems) {
            if (ComparatorUtils.equals(depPostItem.getParentId(), departmentId)) {
                return true;
            }
        }
        return false;
    }

    private List<DepartmentPostBean> depItem2DepartmentPostTreeNodeBean(DepItem[] depPosts) throws Exception {
        List<DepartmentPostBean> departmentBeanList = new ArrayList<DepartmentPostBean>();
        for (DepItem depPost : depPosts) {
            String id = depPost.getId();
            String pId = depPost.getParentId();
            DepartmentPostBean departmentPostBean;
            if (depPost.isDepartment()) {
                String parentId = pId;
                // A department with an empty parent id is attached to the root department id.
                if (StringUtils.isEmpty(parentId)) {
                    parentId = AbstractController.ROOT_DEPARTMENT_ID;
                }
                // isParent is true only if this same array holds a child of the department. It is
                // used for both boolean flags, so a department whose children were not returned
                // shows as a leaf.
                boolean isParent = hasChildInDepPostList(depPosts, id);
                departmentPostBean = new DepartmentPostBean(id, isParent, isParent,
                        parentId, StringUtils.EMPTY, depPost.getDepartment().getName());
                List<AuthorityDetail> authorityDetailList = depPost.getDepartment().getAuthorityDetailList();
                ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, authorityDetailList);
            } else {
                departmentPostBean = new DepartmentPostBean(WebServiceUtils.createUniquePostId(pId, id), false, false,
                        pId, StringUtils.EMPTY,
                        depPost.getPost().getName());
            }
            // Items equal to a bean already added, by DepartmentPostBean.equals, are skipped, so
            // repeated entries in the controller result appear once.
            if (!departmentBeanList.contains(departmentPostBean)) {
                departmentBeanList.add(departmentPostBean);
            }
        }
        return departmentBeanList;
    }

    private List<DepartmentPostBean> depItem2DepartmentPostListNodeBean(DepItem[] depPosts, boolean needId) throws Exception {
        List<DepartmentPostBean> departmentPostListNodeBeans = new ArrayList<DepartmentPostBean>();

        for (DepItem depPost : depPosts) {
            String id = depPost.getId();
            String pId = depPost.getParentId();

            DepartmentPostBean departmentPostBean;
            if (depPost.isDepartment()) {
                String parentId = pId;
                // Unlike the tree conversion, the root id is assigned only when the department's
                // own id is non-empty.
                if (StringUtils.isEmpty(parentId) && StringUtils.isNotEmpty(id)) {
                    parentId = AbstractController.ROOT_DEPARTMENT_ID;
                }
                if (needId) {
                    departmentPostBean = new DepartmentPostBean(id, true, true,
                            parentId, depPost.getDepartment().getName(), StringUtils.EMPTY);
                } else {
                    // Without ids, a department bean carries only the parent flag and its name as
                    // pText.
                    departmentPostBean = new DepartmentPostBean();
                    departmentPostBean.setIsParent(true);
                    departmentPostBean.setpText(depPost.getDepartment().getName());
                }
            } else {
                // Each post's parent department is fetched separately to get its name. A missing
                // department leaves the name empty instead of failing.
                Department parentDep = AuthorityContext.getInstance()
                        .getDepartmentController().getById(depPost.getParentId());
                String departmentName = StringUtils.EMPTY;
                if (parentDep != null) {
                    departmentName = parentDep.getName();
                }
                if (needId) {
                    departmentPostBean = new DepartmentPostBean(id, false, false,
                            pId, departmentName,
                            depPost.getPost().getName());
                } else {
                    // Without ids, a post bean carries its department name as pText and its own
                    // name as text.
                    departmentPostBean = new DepartmentPostBean();
                    departmentPostBean.setpText(departmentName);
                    departmentPostBean.setText(depPost.getPost().getName());
                }
            }

            departmentPostListNodeBeans.add(departmentPostBean);
        }
        return departmentPostListNodeBeans;
    }

    /**
     * Joins the department's full path from DepartmentService with the post name using "-". For
     * example, path P and post Manager give "P-Manager".
     */
    private String getDepartmentPostName(String departmentId, String postName) throws Exception {
        String departmentFullName = DepartmentService.getInstance().getDepartmentFullPath(departmentId);

        return departmentFullName + "-" + postName;
    }
}
