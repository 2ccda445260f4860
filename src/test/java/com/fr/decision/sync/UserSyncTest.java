/*
 * Drives user synchronization end to end. Each test builds a fresh in-memory HSQLDB database with
 * a staff table and registers table data sets on it. It then turns sync on through SyncService,
 * the REST resources or the startup hook, and reads users, departments, posts and roles back
 * through AuthorityContext. The helper sync stores a config, polls the status resource until the
 * run leaves DOING, and asserts SUCCESS, so tests that expect a failed run call
 * SyncService.synchronize directly. setUp first clears the scheduled job and the stored status
 * under syncUser/syncGroup, so waitForEnd cannot read a run left over from an earlier test.
 */
package com.fr.decision.sync;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.Platforms;
import com.fr.decision.sync.result.FailedData;
import com.fr.decision.authority.data.User;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.DecisionWebConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.exception.sync.SyncIdConflictException;
import com.fr.decision.webservice.exception.sync.SyncNameConflictException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentHasCircleException;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.user.SyncService;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.file.TableData;
import com.fr.file.TableDataConfig;
import com.fr.locale.InterProviderFactory;
import com.fr.scheduler.QuartzContext;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.security.JwtUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.web.controller.decision.api.config.ConnectionsResource;
import com.fr.web.controller.decision.api.user.SynchronizationResource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The user sync jobs over an in-memory platform database; the data sets are queries on a table of
 * another in-memory database.
 */
public class UserSyncTest {

    /**
     * Nine placeholders in table column order: un, rn, pw, dep, post, role, id, mark, pmark. The
     * column indexes set in bean count from 0 in this same order.
     */
    private static final String ROW = "INSERT INTO staff VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Shared by waitForEnd, which reads the status through it, and by the tests that set and read
     * the sync data set over REST.
     */
    private final SynchronizationResource resource = new SynchronizationResource();
    /**
     * Set in setUp; sql opens its own connections with it.
     */
    private String dataUrl;
    /**
     * Random per test and used both as the connection name in ConnectionConfig and as the
     * in-memory database name, so every test starts from its own staff table.
     */
    private String db;

    @BeforeClass
    public static void home() throws Exception {
        // Points decision.home at a new temporary folder once, before the first setUp runs.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Before
    public void setUp() throws Exception {
        Platforms.start("sync");
        // Removing the previous test's job and stored status keeps waitForEnd from returning their
        // result.
        ScheduleJobManager.getInstance().removeJob("syncUser", "syncGroup");
        DecisionStatusService.syncUserProcessService().delete("syncUser");
        db = "ds" + UUID.randomUUID();
        dataUrl = "jdbc:hsqldb:mem:" + db;
        ConnectionConfig.getInstance().addConnection(db, new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", dataUrl, "SA", "", null));
        sql("CREATE TABLE staff (un VARCHAR(50), rn VARCHAR(50), pw VARCHAR(50), dep VARCHAR(50), post VARCHAR(50),"
                + " role VARCHAR(50), id VARCHAR(50), mark VARCHAR(50), pmark VARCHAR(50))");
        // Alice and bob share department Sales, with mark 0101 and parent mark 01, which is the
        // mark of the HQ row.
        sql(ROW, "alice", "Alice", "a1", "Sales", "Clerk", "Staff", "1", "0101", "01");
        sql(ROW, "bob", "Bob", "b1", "Sales", "Manager", "Staff", "2", "0101", "01");
        // A row with no user that only carries the HQ department. The staff data set drops it
        // through un IS NOT NULL, and the tree data set keeps it.
        sql(ROW, null, null, null, "HQ", null, null, null, "01", "");
        // The staff set passes -1 to tree, and the tree set passes 7, the mark column. Column 8 is
        // pmark in both.
        dataSet("staff", "SELECT * FROM staff WHERE un IS NOT NULL", -1);
        dataSet("tree", "SELECT * FROM staff", 7);
    }

    @Test
    public void changedRowsAreTakenOverAndGoneUsersDisabled() throws Exception {
        // The first run creates alice and bob; the direct synchronize below then picks up the
        // table changes.
        sync(bean("staff", true));
        sql("UPDATE staff SET rn = ?, post = ? WHERE un = ?", "Alice Li", "Manager", "alice");
        sql("DELETE FROM staff WHERE un = ?", "bob");
        SyncResultData result = SyncService.getInstance().synchronize();
        // Only alice is still in the table, so one user succeeds; bob is kept but disabled.
        assertEquals(1, result.getSuccessUserCount());
        assertEquals("Alice Li", user("alice").getRealName());
        assertFalse(user("bob").isEnable());
        assertEquals(1, result.getCurrentUserCount());
        List<Post> posts = AuthorityContext.getInstance().getPostController().findByUser(user("alice").getId(), QueryFactory.create());
        // Joins the first post name with the post count, so "Manager1" means alice now has exactly
        // the one post Manager and no longer Clerk.
        assertEquals("Manager1", posts.get(0).getName() + posts.size());
    }

    @Test
    public void syncedUserLogsInWithTheTablePasswordUnderEncryptionNone() throws Exception {
        sync(bean("staff", true));
        LoginRequestInfoBean login = new LoginRequestInfoBean();
        login.setUsername("alice");
        login.setPassword("a1");
        // A JWT starts with "ey" because its header is base64url of a JSON object opening with {",
        // so this checks that login with the pw column value issued a token.
        assertTrue(LoginService.getInstance().login(new MockHttpServletRequest(), new MockHttpServletResponse(), login).getAccessToken().startsWith("ey"));
    }

    @Test
    public void idAndNameConflictsAreReported() throws Exception {
        // Adds a second alice with id 9 and a carol with bob's id 2; mapping the id column 6 below
        // makes ids part of the comparison.
        sql(ROW, "alice", "Alice", "a1", "Sales", "Clerk", "Staff", "9", null, null);
        sql(ROW, "carol", "Carol", "c1", "Sales", "Clerk", "Staff", "2", null, null);
        UserDataSetBean bean = bean("staff", true);
        bean.setUserIdColumn(6);
        SyncResultData result = sync(bean);
        List<FailedData> failed = result.getFailedData().get(RoleType.USER);
        // Three users fail. The assertions fix the first as alice-Alice with the id-conflict
        // reason and the second with the name-conflict reason.
        assertEquals(3, failed.size());
        assertEquals("alice-Alice", failed.get(0).getName());
        assertEquals(InterProviderFactory.getProvider().getLocText(SyncIdConflictException.REASON), failed.get(0).getReason());
        assertEquals(InterProviderFactory.getProvider().getLocText(SyncNameConflictException.REASON), failed.get(1).getReason());
        // None of the three names ends up stored, bob included.
        assertNull(user("alice"));
        assertNull(user("carol"));
        assertNull(user("bob"));
    }

    @Test
    public void turningOffOrSwitchingTheDataSetRemovesSyncData() throws Exception {
        sync(bean("staff", true));
        // Saving the config with turnOn false is enough to remove the synced users and every
        // department, with no wait for a job.
        SyncService.getInstance().setSyncConfig("admin", bean("staff", false));
        assertNull(user("alice"));
        assertTrue(AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()).isEmpty());
        sync(bean("staff", true));
        String bob = user("bob").getId();
        // The new data set keeps only bob. Switching to it drops alice and recreates bob, so his
        // id differs from the one saved before.
        dataSet("other", "SELECT * FROM staff WHERE un = 'bob'", -1);
        sync(bean("other", true));
        assertNull(user("alice"));
        assertFalse(bob.equals(user("bob").getId()));
    }

    @Test
    public void theStartRegistersTheJobWhenSyncIsOn() throws Exception {
        ConfigService.getInstance().setUserDataSetConfig(bean("staff", true));
        // Reads the config stored just above. The job key checked is the one setUp removes.
        DecisionWebConfig.startUserSync();
        assertTrue(QuartzContext.getInstance().getScheduler().checkExists(new JobKey("syncUser", "syncGroup")));
        assertEquals(SyncUserStatus.Status.SUCCESS, waitForEnd().getStatus());
    }

    @Test
    public void treeDepartmentsGetTheirPathsAndACircleFailsTheRun() throws Exception {
        UserDataSetBean bean = bean("tree", true);
        // Branch has mark 1 and an empty parent mark; Sales0 has parent mark 1, so Branch becomes
        // its parent.
        sql(ROW, null, null, null, "Branch", null, null, null, "1", "");
        sql(ROW, null, null, null, "Sales0", null, null, null, "11", "1");
        sync(bean);
        assertEquals(department("Branch").getId(), department("Sales0").getParentId());
        Department hq = department("HQ");
        Department sales = department("Sales");
        assertEquals(hq.getId(), sales.getParentId());
        // HQ is a root, so the full path of Sales is HQ's id alone. A department role's path joins
        // ids with -_-, as asserted below for alice's Clerk role.
        assertEquals(hq.getId(), sales.getFullPath());
        DepRole clerk = AuthorityContext.getInstance().getDepartmentController().findDepRoleByUser(user("alice").getId()).get(0);
        assertEquals(sales.getId(), clerk.getDepartmentId());
        assertEquals(hq.getId() + "-_-" + sales.getId(), clerk.getFullPath());
        // The role of Sales with an empty post id carries the department's own path, HQ's id.
        assertEquals(hq.getId(), AuthorityContext.getInstance().getDepartmentController().getDepRole(sales.getId(), "").getFullPath());
        // Setting HQ's parent mark to 0101, the mark of Sales, makes HQ and Sales each other's
        // parent.
        sql("UPDATE staff SET pmark = ? WHERE mark = ?", "0101", "01");
        try {
            SyncService.getInstance().synchronize();
            fail();
        } catch (DepartmentHasCircleException expected) {
            // The failed run leaves the users of the first run as they were, so alice is still
            // enabled.
            assertTrue(user("alice").isEnable());
        }
    }

    @Test
    public void manualChangesAreKept() throws Exception {
        sync(bean("staff", true));
        User alice = user("alice");
        // Both changes are tagged with ManualOperationType, and the following syncs keep them.
        alice.setEnable(false);
        alice.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getUserController().update(alice);
        Department sales = department("Sales");
        sales.setEnable(false);
        sales.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getDepartmentController().update(sales);
        SyncService.getInstance().synchronize();
        assertFalse(user("alice").isEnable());
        assertFalse(department("Sales").isEnable());
        assertTrue(user("bob").isEnable());
        // Alice is removed in one run and her row is added back in the next, yet she stays
        // disabled, so the manual change outlives her absence from the table.
        sql("DELETE FROM staff WHERE un = ?", "alice");
        SyncService.getInstance().synchronize();
        sql(ROW, "alice", "Alice", "a1", "Sales", "Clerk", "Staff", "1", "0101", "01");
        SyncService.getInstance().synchronize();
        assertFalse(user("alice").isEnable());
    }

    @Test
    public void handMadePostsAndRolesDoNotStopASyncThatKeepsNoOtherData() throws Exception {
        sync(bean("staff", true));
        // Hand-made data tied to synced data: a manual post in synced Sales, the synced post Clerk
        // in manual Legal, and bob in a manual role.
        Post intern = new Post().name("Intern").enable(true).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getPostController().add(intern);
        AuthorityContext.getInstance().getPostController().addPostToDepartment(intern.getId(), department("Sales").getId());
        Department legal = new Department().name("Legal").enable(true).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getDepartmentController().add(legal);
        AuthorityContext.getInstance().getPostController().addPostToDepartment(post("Clerk").getId(), legal.getId());
        CustomRole auditors = new CustomRole().name("Auditors").enable(true).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getCustomRoleController().add(auditors);
        AuthorityContext.getInstance().getUserController().addUserToCustomRole(user("bob").getId(), auditors.getId());
        sql("UPDATE staff SET role = ? WHERE un = ?", "Auditors", "alice");
        sql("DELETE FROM staff WHERE un = ?", "bob");
        UserDataSetBean bean = bean("staff", true);
        // Even without keeping other-source data, the run must end in SUCCESS, which sync checks.
        // The result lists the manual department Legal under RoleType.DEP.
        bean.setKeepOtherSourceSameData(false);
        SyncResultData result = sync(bean);
        assertFalse(user("bob").isEnable());
        assertEquals("[Legal]", result.getOtherSource().get(RoleType.DEP).toString());
    }

    @Test
    public void aDataSetQueryShowsInThePoolInfoOfItsConnection() throws Exception {
        sync(bean("staff", true));
        Map<?, ?> info = (Map<?, ?>) new ConnectionsResource().getConnectionPoolInfo(request(), new MockHttpServletResponse(), "v10", db).getData();
        // After a sync through the staff data set, the pool info of connection db reports a total
        // of 1.
        assertEquals(1, info.get("total"));
    }

    private SyncResultData sync(UserDataSetBean bean) throws Exception {
        SyncService.getInstance().setSyncConfig("admin", bean);
        // Any ending status other than SUCCESS fails the calling test. The returned result is the
        // data of that status.
        SyncUserStatus status = waitForEnd();
        assertEquals(SyncUserStatus.Status.SUCCESS, status.getStatus());
        return (SyncResultData) status.getResultData().getData();
    }

    private void dataSet(String name, String query, int markField) {
        // Every data set queries the test's own connection db.
        TableDataConfig.getInstance().addTableData(name, new TableData(db, query)
                .tree(markField, 8));
    }

    private static Department department(String name) throws Exception {
        return AuthorityContext.getInstance().getDepartmentController().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", name)));
    }

    @Test
    public void turningSyncOnRunsTheJobAndShowsStatusAndSettings() throws Exception {
        // Takes the same path as sync but goes through the REST resource, with an admin token in
        // the request.
        resource.setSyncDataSet(request(), new MockHttpServletResponse(), "v10", bean("staff", true));
        SyncUserStatus status = waitForEnd();
        assertEquals(SyncUserStatus.Status.SUCCESS, status.getStatus());
        SyncResultData result = (SyncResultData) status.getResultData().getData();
        // Both alice and bob succeed; the HQ row is filtered out by the staff query.
        assertEquals(2, result.getSuccessUserCount());
        User alice = user("alice");
        assertTrue(alice.isEnable());
        // Two users in Sales still yield only one department named Sales.
        assertEquals(1, AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", "Sales"))).size());
        UserDataSetBean shown = (UserDataSetBean) resource.getSyncDataSet(request(), new MockHttpServletResponse(), "v10").getData();
        assertEquals("staff", shown.getDataSetName());
        assertTrue(shown.isTurnOn());
    }

    private static Post post(String name) throws Exception {
        return AuthorityContext.getInstance().getPostController().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", name)));
    }

    private static User user(String name) throws Exception {
        // Looks a user up by userName; the tests assert null here for users that must not exist.
        return AuthorityContext.getInstance().getUserController().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userName", name)));
    }

    private SyncUserStatus waitForEnd() throws Exception {
        // 200 polls 50 ms apart give a run about ten seconds before the wait fails.
        for (int i = 0; i < 200; i++) {
            Response response = resource.getSyncStatus(request(), new MockHttpServletResponse());
            SyncUserStatus status = (SyncUserStatus) response.getData();
            // A null status means none has been stored yet; DOING means the run is still going.
            if (status != null && status.getStatus() != SyncUserStatus.Status.DOING) {
                return status;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the sync did not end");
    }

    private static UserDataSetBean bean(String dataSet, boolean on) {
        UserDataSetBean bean = new UserDataSetBean();
        bean.setDataSetName(dataSet);
        bean.setTurnOn(on);
        bean.setRate(3600);
        // Column indexes 0 to 5 map to un, rn, pw, dep, post and role. No user id column is set
        // here, so tests that need one set it themselves.
        bean.setUsernameColumn(0);
        bean.setRealNameColumn(1);
        bean.setPasswordColumn(2);
        bean.setDepartmentColumn(3);
        bean.setPostColumn(4);
        bean.setRoleColumn(5);
        return bean;
    }

    private static MockHttpServletRequest request() {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // The Bearer header carries a JWT for admin, under which the resource calls run.
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("admin"));
        return req;
    }

    private void sql(String sql, String... values) throws Exception {
        // Opens and closes one connection per statement and binds the values in order to
        // placeholders 1 to n.
        try (Connection connection = DriverManager.getConnection(dataUrl, "SA", ""); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.execute();
        }
    }
}
