/*
 * Builds the personnel and authority stack once and hands it out. init runs under the instance
 * lock. It registers the entity classes, puts eight DAOs on one controller session and builds each
 * controller implementation. Each implementation is recorded unwrapped in unWrapMap, and the
 * proxies share one hook object over the session's store. The personnel controller is given the
 * user, department, post and custom role proxies, and the grade controller is given the personnel
 * controller. The public fields are filled only at the end, so the getters and doPersonnelWork
 * return null or fail until init succeeds.
 */
package com.fr.decision.authority;

import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.AuthorityControllerImpl;
import com.fr.decision.authority.controller.ConnectionAuthorityController;
import com.fr.decision.authority.controller.ConnectionAuthorityControllerImpl;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.CustomRoleControllerImpl;
import com.fr.decision.authority.controller.DefaultExternalAuthorityController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.DepartmentControllerImpl;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityControllerImpl;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.PostControllerImpl;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.controller.UserControllerImpl;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.personnel.PersonnelControllerImpl;
import com.fr.decision.authority.controller.personnel.PersonnelWork;
import com.fr.decision.authority.dao.AuthorityDAO;
import com.fr.decision.authority.dao.CustomRoleDAO;
import com.fr.decision.authority.dao.DepRoleDAO;
import com.fr.decision.authority.dao.DepartmentDAO;
import com.fr.decision.authority.dao.ExtraPropertyDAO;
import com.fr.decision.authority.dao.PostDAO;
import com.fr.decision.authority.dao.UserDAO;
import com.fr.decision.authority.dao.UserRoleMiddleDAO;
import com.fr.decision.authority.data.ConnectionAuthority;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.base.db.transaction.DataOperatorMethodHooks;
import com.fr.decision.base.util.ProxyUtil;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.transaction.TransactionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the personnel and authority controllers. init registers the entities on
 * the database, makes the DAOs and controllers over one controller session, and exposes each
 * controller as a proxy that runs its data operations in a session (and DML in a transaction).
 */
public class AuthorityContext {

    /**
     * Not final because reset swaps it; callers that kept the old instance keep using it.
     */
    private static AuthorityContext self = new AuthorityContext();

    /**
     * Guards init against a second run; it is set to true only after every step has succeeded.
     */
    private boolean initialized = false;

    private UserController userController = null;

    private DepartmentController departmentController = null;

    private PostController postController = null;

    private CustomRoleController customRoleController = null;

    private GradeAuthorityController gradeAuthorityController = null;

    private AuthorityController authorityController = null;

    private PersonnelController personnelController = null;

    private TransactionProvider transactionProvider = null;

    /**
     * Proxied controllers looked up by interface in getAuthorityController(Class); init fills it
     * with the grade and connection controllers.
     */
    private Map<Class, Object> externalControllers = new HashMap<Class, Object>();

    /**
     * Raw implementations and the session store, keyed by interface; calls on these objects do not
     * go through the proxy hooks.
     */
    private Map<Class, Object> unWrapMap = new HashMap<Class, Object>();

    private AuthorityContext() {
    }

    public static AuthorityContext getInstance() {
        return self;
    }

    /**
     * A second call after success throws IllegalAccessException, while a call that threw before
     * the end leaves the context uninitialized and can be retried.
     */
    public AuthorityContext init(ContextOption option) throws Exception {
        synchronized (this) {
            if (initialized) {
                throw new IllegalAccessException("AuthorityContext has already initialized");
            }
            // All ten entity classes are added before ensureRootDepRole below runs the first DAO
            // query.
            option.getDBProvider().addEntityClasses(UserEntity.class, DepartmentEntity.class, PostEntity.class,
                    CustomRoleEntity.class, DepRoleEntity.class, UserRoleMiddleEntity.class, ExtraPropertyEntity.class,
                    AuthorityEntity.class);
            option.getDBProvider().addEntityClasses(AuthorityObjectEntity.class, HomePageExpandEntity.class);
            // Every DAO is built over the same DAO session, and every controller receives this
            // session object, so they all read the DAOs set here.
            ControllerSession session = new ControllerSession(option.getDBProvider());
            session.setUserDAO(new UserDAO(session.getDAOSession()));
            session.setDepartmentDAO(new DepartmentDAO(session.getDAOSession()));
            session.setPostDAO(new PostDAO(session.getDAOSession()));
            session.setCustomRoleDAO(new CustomRoleDAO(session.getDAOSession()));
            session.setDepRoleDAO(new DepRoleDAO(session.getDAOSession()));
            session.setUserRoleMiddleDAO(new UserRoleMiddleDAO(session.getDAOSession()));
            session.setExtraPropertyDAO(new ExtraPropertyDAO(session.getDAOSession()));
            session.setAuthorityDAO(new AuthorityDAO(session.getDAOSession()));

            // The grade and connection data classes are registered with their sub controllers'
            // AUTH_TYPE before the other controllers are built, and the authority controller is
            // put on the session.
            AuthorityControllerImpl ac = new AuthorityControllerImpl(session);
            ac.registerEntityType(GradeAuthority.class, GradeAuthorityControllerImpl.AUTH_TYPE);
            ac.registerEntityType(ConnectionAuthority.class, ConnectionAuthorityControllerImpl.AUTH_TYPE);
            session.setAuthorityController(ac);
            unWrapMap.put(AuthorityController.class, ac);

            // One hook object serves every proxy, so nested controller calls share one session.
            ProxyUtil.MethodHooks hooks = new DataOperatorMethodHooks(session.getSessionStore());
            AuthorityController authority = ProxyUtil.createProxy(ac, AuthorityController.class, hooks);

            UserControllerImpl uc = new UserControllerImpl(session);
            unWrapMap.put(UserController.class, uc);
            UserController user = ProxyUtil.createProxy(uc, UserController.class, hooks);

            DepartmentControllerImpl dc = new DepartmentControllerImpl(session);
            unWrapMap.put(DepartmentController.class, dc);
            DepartmentController department = ProxyUtil.createProxy(dc, DepartmentController.class, hooks);

            PostControllerImpl pc = new PostControllerImpl(session);
            unWrapMap.put(PostController.class, pc);
            PostController post = ProxyUtil.createProxy(pc, PostController.class, hooks);

            CustomRoleControllerImpl cc = new CustomRoleControllerImpl(session);
            unWrapMap.put(CustomRoleController.class, cc);
            CustomRoleController customRole = ProxyUtil.createProxy(cc, CustomRoleController.class, hooks);

            // The personnel controller itself is not proxied and has no unWrapMap entry; its work
            // reaches the data through the four proxies it is given.
            PersonnelController personnel = new PersonnelControllerImpl(session, user, department, post, customRole);

            // Built after the personnel controller because it takes it as a dependency.
            GradeAuthorityControllerImpl gc = new GradeAuthorityControllerImpl(session, personnel);
            unWrapMap.put(GradeAuthorityController.class, gc);
            GradeAuthorityController grade = ProxyUtil.createProxy(gc, GradeAuthorityController.class, hooks);

            ConnectionAuthorityControllerImpl cac = new ConnectionAuthorityControllerImpl(session);
            unWrapMap.put(ConnectionAuthorityController.class, cac);
            // This proxy gets no field; it is reached only through
            // getAuthorityController(ConnectionAuthorityController.class).
            ConnectionAuthorityController connection = ProxyUtil.createProxy(cac, ConnectionAuthorityController.class, hooks);

            // The same store object later becomes transactionProvider.
            unWrapMap.put(TransactionProvider.class, session.getSessionStore());
            // Runs directly on the session's DAO, not through a proxy.
            ensureRootDepRole(session);

            // Set last, so a failure above leaves the context uninitialized.
            authorityController = authority;
            userController = user;
            departmentController = department;
            postController = post;
            customRoleController = customRole;
            personnelController = personnel;
            gradeAuthorityController = grade;
            transactionProvider = session.getSessionStore();
            externalControllers.put(GradeAuthorityController.class, grade);
            externalControllers.put(ConnectionAuthorityController.class, connection);
            initialized = true;
        }
        return this;
    }

    /**
     * The root of the dep role tree, which holds every department and post.
     */
    private static void ensureRootDepRole(ControllerSession session) throws Exception {
        // Adds the root only when it is missing, so running init again on an existing database
        // leaves the row as it is. Post id "" makes the root a department role, and full path ""
        // makes it top level.
        if (session.getDepRoleDAO().getById(AbstractController.ROOT_DEP_ROLE_ID) == null) {
            session.getDepRoleDAO().add(new DepRoleEntity().id(AbstractController.ROOT_DEP_ROLE_ID)
                    .departmentId(AbstractController.ROOT_DEPARTMENT_ID).postId("").fullPath(""));
        }
    }

    /**
     * Runs a personnel work (before, then execute) in one session and transaction: it is
     * committed when both succeed and rolled back when either throws.
     */
    public void doPersonnelWork(PersonnelWork work) throws Exception {
        // Before init, transactionProvider is null, so this call throws NullPointerException.
        transactionProvider.openSession();
        try {
            transactionProvider.beginTransaction();
            try {
                // before and execute receive the same controller inside one transaction, so a
                // failure in execute also undoes what before wrote.
                work.before(personnelController);
                work.execute(personnelController);
                transactionProvider.commitTransaction();
            } catch (Exception e) {
                transactionProvider.rollbackTransaction();
                // The original exception is rethrown, unless the rollback itself throws, in which
                // case that exception propagates instead.
                throw e;
            }
        } finally {
            transactionProvider.closeSession();
        }
    }

    /**
     * Returns the raw object registered for exactly this class, or null.
     */
    public <T> T unWrap(Class<T> cls) {
        // Lookup uses the exact key: unWrap(UserControllerImpl.class) finds no entry, because the
        // key is UserController.class, and so returns null.
        if (cls == null) {
            return null;
        }
        Object o = unWrapMap.get(cls);
        // isInstance is false for a null entry, so this line also covers classes that were never
        // registered.
        return cls.isInstance(o) ? cls.cast(o) : null;
    }

    /**
     * Replaces the singleton with an uninitialized one.
     */
    public static void reset() {
        // The new instance has empty maps and null controllers, so init must be run on it before
        // its getters return anything.
        self = new AuthorityContext();
    }

    /**
     * These getters return proxies, except getPersonnelController, which returns the plain
     * implementation. All of them return null before init.
     */
    public UserController getUserController() {
        return userController;
    }

    public DepartmentController getDepartmentController() {
        return departmentController;
    }

    public PostController getPostController() {
        return postController;
    }

    public CustomRoleController getCustomRoleController() {
        return customRoleController;
    }

    public GradeAuthorityController getGradeAuthorityController() {
        return gradeAuthorityController;
    }

    public PersonnelController getPersonnelController() {
        return personnelController;
    }

    public AuthorityController getAuthorityController() {
        return authorityController;
    }

    /**
     * The (proxied) external authority controller registered under its interface.
     *
     * @throws IllegalArgumentException for an interface that has no controller
     */
    public <T extends DefaultExternalAuthorityController> T getAuthorityController(Class<T> cls) throws Exception {
        // Only GradeAuthorityController and ConnectionAuthorityController are keys. A null cls
        // finds nothing and produces the message "no external authority controller null".
        Object controller = externalControllers.get(cls);
        if (controller == null) {
            throw new IllegalArgumentException("no external authority controller " + (cls == null ? null : cls.getName()));
        }
        // The object returned is the proxy, so its calls run through the hooks.
        return cls.cast(controller);
    }
}
