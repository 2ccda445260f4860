package com.fr.decision.sync;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.User;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.system.SystemContext;
import com.fr.decision.webservice.DecisionWebConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.v10.user.SyncService;
import com.fr.file.TableData;
import com.fr.file.TableDataConfig;
import com.fr.security.JwtUtils;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.web.controller.decision.api.user.SynchronizationResource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user sync jobs over an in-memory platform database and a data set that is a table of
 * another in-memory database (columns: user name, real name, password, department, post, role).
 */
public class UserSyncTest {

    private final SynchronizationResource resource = new SynchronizationResource();
    private String dataUrl;

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Before
    public void setUp() throws Exception {
        AuthorityContext.reset();
        SystemContext.reset();
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        option.setUrl("jdbc:hsqldb:mem:sync" + UUID.randomUUID());
        option.setUsername("SA");
        option.setPassword("");
        ContextOption context = new ContextOption(new DBProvider(option));
        DecisionWebConfig.registerMessageTypes();
        AuthorityContext.getInstance().init(context);
        SystemContext.getInstance().init(context);
        DecisionWebConfig.startUserManagement();
        dataUrl = "jdbc:hsqldb:mem:ds" + UUID.randomUUID();
        sql("CREATE TABLE staff (un VARCHAR(50), rn VARCHAR(50), pw VARCHAR(50), dep VARCHAR(50), post VARCHAR(50), role VARCHAR(50))");
        rows(new String[]{"alice", "Alice", "a1", "Sales", "Clerk", "Staff"},
                new String[]{"bob", "Bob", "b1", "Sales", "Manager", "Staff"});
        TableDataConfig.getInstance().addTableData("staff", new TableData("org.hsqldb.jdbc.JDBCDriver", dataUrl, "SA", "",
                "SELECT un, rn, pw, dep, post, role FROM staff"));
    }

    @Test
    public void turningSyncOnRunsTheJobAndShowsStatusAndSettings() throws Exception {
        resource.setSyncDataSet(request(), new MockHttpServletResponse(), "v10", bean("staff", true));
        SyncUserStatus status = waitForEnd();
        assertEquals(SyncUserStatus.Status.SUCCESS, status.getStatus());
        SyncResultData result = (SyncResultData) status.getResultData().getData();
        assertEquals(2, result.getSuccessUserCount());
        User alice = user("alice");
        assertTrue(alice.isEnable());
        assertEquals(1, AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("name", "Sales"))).size());
        UserDataSetBean shown = (UserDataSetBean) resource.getSyncDataSet(request(), new MockHttpServletResponse(), "v10").getData();
        assertEquals("staff", shown.getDataSetName());
        assertTrue(shown.isTurnOn());
    }

    private static User user(String name) throws Exception {
        return AuthorityContext.getInstance().getUserController().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userName", name)));
    }

    private SyncUserStatus waitForEnd() throws Exception {
        for (int i = 0; i < 200; i++) {
            Response response = resource.getSyncStatus(request(), new MockHttpServletResponse());
            SyncUserStatus status = (SyncUserStatus) response.getData();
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
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("admin"));
        return req;
    }

    private void sql(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(dataUrl, "SA", ""); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private void rows(String[]... rows) throws Exception {
        try (Connection connection = DriverManager.getConnection(dataUrl, "SA", "");
             PreparedStatement insert = connection.prepareStatement("INSERT INTO staff VALUES (?, ?, ?, ?, ?, ?)")) {
            for (String[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setString(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
    }
}
