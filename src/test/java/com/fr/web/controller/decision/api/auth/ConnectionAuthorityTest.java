/*
 * Runs one test covering the "connection" privilege type from start to end. It uses a fresh home
 * and platform, an admin, department D1 with Sub under it, user u1 in Sub, and two connections
 * named sales and stock. A grant to D1 is read back from the department side. ConnectionService is
 * then expected to give u1 the sales connection through D1, until a value 2 on Sub removes it,
 * while the admin still sees both. Every resource call is made as the admin, using req().
 */
package com.fr.web.controller.decision.api.auth;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.decision.Platforms;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.bean.datasource.ConnectionInfoBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.v10.datasource.connection.ConnectionService;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.file.ConnectionConfig;
import com.fr.security.JwtUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The "connection" privilege type through AuthorityResource, and the connections a user of a
 * department below the granted one may use.
 */
public class ConnectionAuthorityTest {

    private final AuthorityResource resource = new AuthorityResource();
    private final MockHttpServletResponse res = new MockHttpServletResponse();

    @Test
    public void departmentGrantIsReadBackAndListsTheConnectionDownTheTree() throws Exception {
        // The class has no @BeforeClass, so the home is set here, before Platforms.start.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        Platforms.start("connauth");
        PasswordStrategyConfig.getInstance().setPasswordStrengthLimit(false);
        PasswordStrategyConfig.getInstance().setPasswordLengthLimit(false);
        UserService users = UserService.getInstance();
        users.addAdminUser(user("admin", null));
        String admin = users.getCurrentUserId("admin");
        String d1 = DepartmentService.getInstance().addDepartment(admin, "decision-dep-root", "D1").getId();
        String sub = DepartmentService.getInstance().addDepartment(admin, d1, "Sub").getId();
        users.addUser(user("u1", sub));
        String u1 = users.getCurrentUserId("u1");
        ConnectionConfig.getInstance().addConnection("sales", connection());
        ConnectionConfig.getInstance().addConnection("stock", connection());
        // The data connection switch is turned on before the first grant, and the expectations
        // below are written with it on.
        FSConfig.getInstance().getAuthorizeAttr().setDataConnectionAuthority(true);

        resource.updateAuthorityEntityByCarrier(req(), res, "v10", "department", d1, "connection", AuthorityResourceTest.privilege("sales", 1));
        List<?> held = (List<?>) resource.getAuthorityEntityByCarrier(req(), res, "v10", op("department", d1)).getData();
        assertEquals(1, find(held, "sales").getValues()[0].getPrivilegeValue());
        // The department-side read lists both connections, and stock is expected to carry no
        // values.
        assertEquals(0, find(held, "stock").getValues().length);

        int type = AuthorizeAuthorityType.TYPE.toInteger();
        // u1 belongs to Sub, not D1, yet is expected to get sales, so the D1 grant reaches
        // departments below it.
        assertEquals(names("sales"), names(ConnectionService.getInstance().getConnections(u1, type)));
        // A value 2 set on Sub for the same connection is expected to leave u1 with no connection.
        resource.updateAuthorityEntityByCarrier(req(), res, "v10", "department", sub, "connection", AuthorityResourceTest.privilege("sales", 2));
        assertEquals(names(), names(ConnectionService.getInstance().getConnections(u1, type)));
        // containsAll only requires both names for the admin and does not fix the order.
        assertTrue(names(ConnectionService.getInstance().getConnections(admin, type)).containsAll(names("sales", "stock")));
    }

    private static JDBCDatabaseConnection connection() {
        // Both connections use the same in-memory URL, and the test never opens either one.
        return new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:conn", "SA", "", new DBCPConnectionPoolAttr());
    }

    private static MockHttpServletRequest req() {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("admin"));
        return req;
    }

    private static PrivilegeOperator op(String carrierType, String carrierId) {
        PrivilegeOperator op = new PrivilegeOperator();
        op.setCarrierType(carrierType);
        op.setCarrierId(carrierId);
        op.setExternalType("connection");
        return op;
    }

    private static PrivilegeBean find(List<?> beans, String id) {
        for (Object bean : beans) {
            if (id.equals(((PrivilegeBean) bean).getId())) {
                return (PrivilegeBean) bean;
            }
        }
        throw new AssertionError("no privilege on " + id);
    }

    /**
     * The result is an ArrayList, so it compares with the list of bean names element by element
     * and in order.
     */
    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    private static List<String> names(List<ConnectionInfoBean> beans) {
        List<String> list = new ArrayList<String>();
        for (ConnectionInfoBean bean : beans) {
            list.add(bean.getConnectionName());
        }
        return list;
    }

    private static UserBean user(String name, String departmentPostId) {
        UserBean bean = new UserBean(null, true, null, name, name, null);
        bean.setPassword(Base64.getEncoder().encodeToString("pw".getBytes(StandardCharsets.UTF_8)));
        bean.setDepartmentPostId(departmentPostId);
        return bean;
    }
}
