/*
 * Exercises privilege reads and writes through AuthorityResource as a signed-in user, named by the
 * bearer JWT that req builds. Before every test, setUp starts the platform, adds the admin,
 * department D1 under the root, D1's department role and a custom role. Carriers (role, user,
 * department) hold privileges on entities (department roles, custom roles), and the tests read
 * them back from both sides. op and privilege build the request beans, and find picks one bean by
 * id or fails the test.
 */
package com.fr.web.controller.decision.api.auth;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.decision.Platforms;
import com.fr.decision.webservice.bean.authority.AuthorityConfigBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.bean.authority.ReuseBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.v10.module.check.ModuleRestrictionBuilderBox;
import com.fr.decision.webservice.v10.user.CustomRoleService;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.security.JwtUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The privilege jobs through AuthorityResource's methods (the current user from the request's
 * token), over an in-memory database joined as the start joins it; the first admin is "admin".
 */
public class AuthorityResourceTest {

    private final AuthorityResource resource = new AuthorityResource();
    private final UserService users = UserService.getInstance();
    /**
     * One response per test instance, passed to every call and never inspected.
     */
    private final MockHttpServletResponse res = new MockHttpServletResponse();
    /**
     * These ids are filled in by setUp and are new for each test, because JUnit creates a fresh
     * instance for every test method.
     */
    private String admin;
    private String d1;
    private String d1Role;
    private String role;

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Before
    public void setUp() throws Exception {
        Platforms.start("auth");
        // Both limits are switched off before any user is added; user gives every account the
        // short password "pw".
        PasswordStrategyConfig.getInstance().setPasswordStrengthLimit(false);
        PasswordStrategyConfig.getInstance().setPasswordLengthLimit(false);
        users.addAdminUser(user("admin", null));
        admin = users.getCurrentUserId("admin");
        d1 = DepartmentService.getInstance().addDepartment(admin, "decision-dep-root", "D1").getId();
        // D1's department role is the entity on which most privileges below are set.
        d1Role = AuthorityContext.getInstance().getDepartmentController().getDepRole(d1, "").getId();
        role = CustomRoleService.getInstance().addCustomRole(admin, "Clerks", "");
    }

    @Test
    public void carrierSideGivesListsAndRecovers() throws Exception {
        // The role gets value 1 on D1's role. Reading back by carrier is expected to show that
        // value and a highlight. After recovery, the same entry is expected to hold no values.
        resource.updateAuthorityEntityByCarrier(req("admin"), res, "v10", "role", role, "depRole", privilege(d1Role, 1));
        PrivilegeBean held = find(list(resource.getAuthorityEntityByCarrier(req("admin"), res, "v10", op("role", role, null))), d1Role);
        assertEquals(1, held.getValues()[0].getPrivilegeValue());
        assertTrue(held.isHighLight());

        List<?> after = (List<?>) resource.authorityRecovery(req("admin"), res, "v10", op("role", role, null)).getData();
        assertEquals(0, find(after, d1Role).getValues().length);
    }

    @Test
    public void entitySideGivesListsCarriersAndPages() throws Exception {
        users.addUser(user("bob", null));
        String bob = users.getCurrentUserId("bob");
        PrivilegeBean bobs = privilege(bob, 2);
        // Set from the entity side: on D1's role, user bob is given value 2.
        resource.updateCarrierAuthorityByEntity(req("admin"), res, "v10", "user", d1Role, "depRole", bobs);

        // Only the entity id is set, so the query lists everyone holding D1's role; bob is
        // expected to be the single holder.
        List<?> holders = list(resource.getAuthorityCarrierByEntity(req("admin"), res, "v10", op(null, null, d1Role)));
        assertEquals(1, holders.size());
        assertEquals(bob, ((Map<?, ?>) holders.get(0)).get("carrierId"));

        // Paged and filtered by the keyword "bo". A total of 1 and bob's value 2 show that the
        // filter and the privilege both come through.
        Map<?, ?> page = (Map<?, ?>) resource.getCarriersByEntity(req("admin"), res, "v10", op("user", null, d1Role), 1, 1, "bo").getData();
        assertEquals(1, page.get("total"));
        Map<?, ?> item = (Map<?, ?>) ((List<?>) page.get("items")).get(0);
        assertEquals(2, ((PrivilegeBean) item.get("privilege")).getValues()[0].getPrivilegeValue());
    }

    @Test
    public void reuseCopiesAndConfigKeepsGradeOffWithoutLicence() throws Exception {
        String other = CustomRoleService.getInstance().addCustomRole(admin, "Others", "");
        resource.updateAuthorityEntityByCarrier(req("admin"), res, "v10", "role", role, "depRole", privilege(d1Role, 1));
        // Copies the role's depRole privileges to the other role. The other role is then expected
        // to hold one value on D1's role.
        ReuseBean reuse = new ReuseBean();
        reuse.setCarrierType("role");
        reuse.setSourceId(role);
        reuse.setTargetIds(new String[]{other});
        reuse.setExternalType("depRole");
        resource.setAuthorityReuse(req("admin"), res, "v10", reuse);
        assertEquals(1, find(list(resource.getAuthorityEntityByCarrier(req("admin"), res, "v10", op("role", other, null))), d1Role).getValues().length);

        AuthorityConfigBean config = new AuthorityConfigBean();
        config.setGradeAuthority(true);
        config.setDataConnectionAuthority(true);
        config.setTemplateAuthority(true);
        // All three switches are sent as true. On read-back, grade authority is expected to be
        // false while the other two stay true.
        resource.setAuthorityConfig(req("admin"), res, "v10", config);
        AuthorityConfigBean read = (AuthorityConfigBean) resource.getAuthorityConfig(req("admin"), res, "v10").getData();
        assertFalse(read.isGradeAuthority());
        assertTrue(read.isDataConnectionAuthority());
        assertTrue(read.isTemplateAuthority());
    }

    @Test
    public void acceptAndRejectGoDownTheDepartmentTree() throws Exception {
        // Sub sits under D1, u1 is in D1 and u2 is in Sub. An ACCEPT on D1's role makes the
        // manager manage both users. A later REJECT on Sub's role removes u2 only.
        String sub = DepartmentService.getInstance().addDepartment(admin, d1, "Sub").getId();
        String subRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(sub, "").getId();
        users.addUser(user("u1", d1));
        users.addUser(user("u2", sub));
        users.addUser(user("manager", null));
        String manager = users.getCurrentUserId("manager");
        String u2 = users.getCurrentUserId("u2");
        grant(manager, d1Role, AuthorityValue.ACCEPT);
        assertTrue(users.checkManagerUser(users.getCurrentUserId("u1"), manager));
        assertTrue(users.checkManagerUser(u2, manager));
        grant(manager, subRole, AuthorityValue.REJECT);
        assertTrue(users.checkManagerUser(users.getCurrentUserId("u1"), manager));
        assertFalse(users.checkManagerUser(u2, manager));

        // Department D1 gets value 1 on the custom role. Read for u1, the user's own values are
        // empty, and the auth source names D1 as the department the privilege comes from.
        resource.updateAuthorityEntityByCarrier(req("admin"), res, "v10", "department", d1, "customRole", privilege(role, 1));
        PrivilegeOperator u1 = op("user", users.getCurrentUserId("u1"), null);
        u1.setExternalType("customRole");
        PrivilegeBean throughD1 = find(list(resource.getAuthorityEntityByCarrier(req("admin"), res, "v10", u1)), role);
        assertEquals(0, throughD1.getValues().length);
        assertEquals("D1", throughD1.getAuthSources()[0].getDepartPostNames().get(0));
    }

    @Test
    public void managerIsRefusedCarriersHeDoesNotManage() throws Exception {
        // The manager accepted on D1 may change u1's privileges. Calls on outsider in D2, and a
        // recovery on a role he does not manage, are expected to throw NoPrivilegeException.
        users.addUser(user("u1", d1));
        String d2 = DepartmentService.getInstance().addDepartment(admin, "decision-dep-root", "D2").getId();
        users.addUser(user("outsider", d2));
        users.addUser(user("manager", null));
        grant(users.getCurrentUserId("manager"), d1Role, AuthorityValue.ACCEPT);
        resource.updateAuthorityEntityByCarrier(req("manager"), res, "v10", "user", users.getCurrentUserId("u1"), "depRole", privilege(d1Role, 1));
        try {
            resource.updateAuthorityEntityByCarrier(req("manager"), res, "v10", "user", users.getCurrentUserId("outsider"), "depRole", privilege(d1Role, 1));
            fail();
        } catch (NoPrivilegeException expected) {
        }
        try {
            resource.authorityRecovery(req("manager"), res, "v10", op("role", role, null));
            fail();
        } catch (NoPrivilegeException expected) {
        }
    }

    @Test
    public void modulesNeedingALicenceAreHiddenWithoutOne() throws Exception {
        // Each of these five modules is expected to pass both filters.
        for (String id : new String[]{"decision-management-schedule", "decision-management-mobile",
                "decision-management-template", "decision-management-directory", "decision-management-maintenance-transference"}) {
            assertTrue(id, ModuleRestrictionBuilderBox.filterInModuleEntry(module(id)));
            assertTrue(id, ModuleRestrictionBuilderBox.filterInAuthorityManagement(module(id)));
        }
        // User management is expected to be dropped from the module entry yet kept in authority
        // management.
        assertFalse(ModuleRestrictionBuilderBox.filterInModuleEntry(module("decision-management-user")));
        assertTrue(ModuleRestrictionBuilderBox.filterInAuthorityManagement(module("decision-management-user")));
        assertNotNull(ModuleRestrictionBuilderBox.createCommonModuleRestriction(null));
    }

    private static Authority module(String id) {
        return new Authority().id(id);
    }

    private static void grant(String manager, String depRole, AuthorityValue value) throws Exception {
        // Sets the manager's grade value on the given department role with the authorize type.
        AuthorityContext.getInstance().getGradeAuthorityController()
                .setUserAuthorityValue(manager, value, depRole, AuthorizeAuthorityType.TYPE, false);
    }

    private static MockHttpServletRequest req(String name) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // The resource takes the current user from this token, so the name chooses whose
        // privileges are checked.
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT(name));
        return req;
    }

    private static PrivilegeOperator op(String carrierType, String carrierId, String entityId) {
        PrivilegeOperator op = new PrivilegeOperator();
        op.setCarrierType(carrierType);
        op.setCarrierId(carrierId);
        op.setEntityId(entityId);
        // depRole is the default external type; callers that need another type set it on the
        // returned bean.
        op.setExternalType("depRole");
        return op;
    }

    /**
     * Package-private so that ConnectionAuthorityTest can reuse it. The bean holds one detail of
     * the authorize type with the given value.
     */
    static PrivilegeBean privilege(String id, int value) {
        PrivilegeBean bean = new PrivilegeBean();
        bean.setId(id);
        bean.setValues(new PrivilegeDetailBean[]{new PrivilegeDetailBean(AuthorizeAuthorityType.TYPE.toInteger(), value)});
        return bean;
    }

    private static List<?> list(com.fr.decision.webservice.Response response) {
        return (List<?>) response.getData();
    }

    private static PrivilegeBean find(List<?> beans, String id) {
        for (Object bean : beans) {
            if (id.equals(((PrivilegeBean) bean).getId())) {
                return (PrivilegeBean) bean;
            }
        }
        // An AssertionError makes a missing id fail the test with that id in the message.
        throw new AssertionError("no privilege on " + id);
    }

    private static UserBean user(String name, String departmentPostId) {
        // The department post id may be null, which is how the admin and some test users are
        // created.
        UserBean bean = new UserBean(null, true, null, name, name, null);
        bean.setPassword(Base64.getEncoder().encodeToString("pw".getBytes(StandardCharsets.UTF_8)));
        bean.setDepartmentPostId(departmentPostId);
        return bean;
    }
}
