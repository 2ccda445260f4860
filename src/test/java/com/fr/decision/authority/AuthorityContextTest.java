/*
 * Each test builds a fresh authority context on its own in-memory HSQLDB, adds the fixture of
 * departments, post, role and five users, then checks user queries, grade authority and rollbacks
 * against it. The context is a singleton, so it is reset before init and again in tearDown, which
 * keeps one test's database out of the next; the provider is closed last. Results are compared as
 * sorted id sets, so row order never matters except where a page's sort is itself under test.
 */
package com.fr.decision.authority;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.personnel.PersonnelWork;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Personnel storage and authority queries over an in-memory database: departments dA > dB, post
 * p in dA, custom role r; u1 in dA/p, u2 in dA, u3 in dB and r, u4 in r, u5 alone.
 */
public class AuthorityContextTest {

    /**
     * Every authority set or read in these tests uses this one type, so each grade record looked
     * up is of it.
     */
    private static final AuthorizeAuthorityType TYPE = AuthorizeAuthorityType.TYPE;

    private DBProvider provider;
    private UserController users;
    private GradeAuthorityController grade;
    /**
     * The ids exist only after the controllers add the records, so setUp stores them here for the
     * tests.
     */
    private String dA, dB, p, r, u1, u2, u3, u4, u5;

    @Before
    public void setUp() throws Exception {
        // Without this reset, init could work on state left by an earlier test.
        AuthorityContext.reset();
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        // The random UUID gives each test a new, empty database, so the counts asserted below
        // hold.
        option.setUrl("jdbc:hsqldb:mem:auth" + UUID.randomUUID());
        option.setUsername("SA");
        option.setPassword("");
        provider = new DBProvider(option);
        AuthorityContext context = AuthorityContext.getInstance().init(new ContextOption(provider));
        users = context.getUserController();
        grade = context.getGradeAuthorityController();
        Department a = new Department().name("A");
        context.getDepartmentController().add(a);
        // B's parent is A, so A's department role also reaches the users of B.
        Department b = new Department().name("B").parentId(a.getId());
        context.getDepartmentController().add(b);
        Post post = new Post().name("P");
        context.getPostController().add(post);
        CustomRole role = new CustomRole().name("R");
        context.getCustomRoleController().add(role);
        dA = a.getId();
        dB = b.getId();
        p = post.getId();
        r = role.getId();
        // The post is joined to dA before u1 is placed in dA with post p;
        // refusesMissingDepRolesAndRollsBackFailedChanges shows that a department and post pair
        // without this join has no dep role and is refused.
        context.getPostController().addPostToDepartment(p, dA);
        u1 = user("alice");
        u2 = user("bob");
        u3 = user("carol");
        u4 = user("dave");
        u5 = user("erin");
        // Resulting membership: u1 in dA with post p, u2 in dA, u3 in dB and r, u4 only in r, u5
        // in nothing.
        users.addUserToDepartmentAndPost(u1, dA, p);
        users.addUserToDepartment(u2, dA);
        users.addUserToDepartment(u3, dB);
        users.addUserToCustomRole(u3, r);
        users.addUserToCustomRole(u4, r);
    }

    @After
    public void tearDown() {
        // Clears the singleton so the next setUp starts from scratch; the provider the context
        // used is closed after it.
        AuthorityContext.reset();
        provider.close();
    }

    private String user(String name) throws Exception {
        User user = new User().userName(name).realName(name.toUpperCase());
        users.add(user);
        return user.getId();
    }

    /**
     * With "" as the post it gives the department's own role, with a post id the role of that post
     * in the department.
     */
    private String depRole(String departmentId, String postId) throws Exception {
        return AuthorityContext.getInstance().getDepartmentController().getDepRole(departmentId, postId).getId();
    }

    /**
     * A TreeSet makes equality independent of order and drops duplicate ids.
     */
    private static Set<String> ids(Collection<? extends com.fr.stable.db.data.BaseDataRecord> records) {
        Set<String> ids = new TreeSet<String>();
        for (com.fr.stable.db.data.BaseDataRecord record : records) {
            ids.add(record.getId());
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new TreeSet<String>(Arrays.asList(ids));
    }

    @Test
    public void findsUsersByDepartmentPostAndCustomRoleWithPaging() throws Exception {
        // Only u1 holds dA with post p, and findByDepartment returns u2 alone, so a member with a
        // post does not count there as a plain member.
        assertEquals(set(u1), ids(users.findByDepartmentAndPost(dA, p, null).getList()));
        assertEquals(set(u2), ids(users.findByDepartment(dA, null).getList()));
        // a department role holds its sub departments and its posts
        assertEquals(set(u1, u2, u3), ids(users.findInDepRole(set(depRole(dA, "")), false, null).getList()));

        // The role holds carol and dave; getting carol after skipping one row shows the flag true
        // sorts names descending (dave, carol). The total count stays 2 whatever the page.
        DataList<User> page = users.findByCustomRole(r, QueryFactory.create().addSort("userName", true).skip(1).count(1));
        assertEquals(2, page.getTotalCount());
        assertEquals("carol", page.getList().get(0).getUserName());
        // The like restriction on "da" keeps dave and drops carol.
        QueryCondition like = QueryFactory.create().addRestriction(RestrictionFactory.like("userName", "da"));
        assertEquals(set(u4), ids(users.findByCustomRole(r, like).getList()));
        // u5 is the only user in no department, post or role.
        assertEquals(set(u5), ids(users.findStandAlongUser(null).getList()));
        // Everyone but u1, the only holder of dA with post p; u2, in dA without a post, is still
        // returned.
        assertEquals(set(u2, u3, u4, u5), ids(users.findNotOfDepartmentOrPost(dA, p, null).getList()));
        assertTrue(users.isUserInCustomRole(u3, r));

        users.removeUserFromCustomRole(u3, r);
        assertEquals(set(u4), ids(users.findByCustomRole(r, null).getList()));
    }

    @Test
    public void findsUsersByAuthorityWithUserRejectOverridingRoleAccept() throws Exception {
        // Accepting for role r gives the node to its members u3 and u4.
        grade.setCustomAuthorityValue(r, AuthorityValue.ACCEPT, "node", TYPE, false);
        assertEquals(set(u3, u4), ids(users.findByAuthority("node", GradeAuthority.class, null)));

        grade.setDepAuthorityValue(dB, "", AuthorityValue.ACCEPT, "node", TYPE, false, false);
        // Now dB's own role accepts too, reaching u3 again; u4's own reject outweighs the role's
        // accept, and u5's own accept is filtered out by the userName condition, leaving u3 alone
        // with two details, from role r and from dB.
        grade.setUserAuthorityValue(u4, AuthorityValue.REJECT, "node", TYPE, false);
        grade.setUserAuthorityValue(u5, AuthorityValue.ACCEPT, "node", TYPE, false);
        List<User> found = users.findByAuthority("node", GradeAuthority.class,
                QueryFactory.create().addRestriction(RestrictionFactory.neq("userName", "erin")));
        assertEquals(set(u3), ids(found));
        assertEquals(2, found.get(0).getAuthorityDetailList().size());
    }

    @Test
    public void givesReadsAndClearsGradeAuthority() throws Exception {
        AuthorityContext context = AuthorityContext.getInstance();
        CustomRole managers = new CustomRole().name("managers");
        context.getCustomRoleController().add(managers);
        String m = user("manager");
        users.addUserToCustomRole(m, managers.getId());
        // Managing dA's role gives the managers the tree below it: dA itself, dA's post role and
        // dB's role.
        grade.setCustomAuthorityValue(managers.getId(), AuthorityValue.ACCEPT, depRole(dA, ""), TYPE, false);
        grade.setCustomAuthorityValue(managers.getId(), AuthorityValue.ACCEPT, r, TYPE, false);

        assertEquals(set(depRole(dA, ""), depRole(dA, p), depRole(dB, "")), ids(grade.findManagerDepRole(null, m)));
        // Returns departments, not roles: dA and dB.
        assertEquals(set(dA, dB), ids(grade.findManagerDepartmentsWithoutFake(null, m)));
        assertEquals(set(r), ids(grade.findManagerCustomRole(null, m)));
        // Users of managed departments and roles: u1 and u2 in dA, u3 in dB and r, u4 in r; u5 is
        // in neither, and m is only in the managing role.
        assertEquals(set(u1, u2, u3, u4), ids(grade.findUserWithoutNoRole(m, null).getList()));

        // The condition narrows the result to custom role r, so the record read is the managers'
        // authority over r.
        QueryCondition customRoles = QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                .addRestriction(RestrictionFactory.eq("id", r));
        GradeAuthority read = grade.findByCustomRole(managers.getId(), TYPE, customRoles).get(0);
        assertEquals(AuthorityValue.ACCEPT, read.getAuthorityDetailList().get(0).getAuthorityValue());

        // a rejected sub department leaves the managed tree
        grade.setCustomAuthorityValue(managers.getId(), AuthorityValue.REJECT, depRole(dB, ""), TYPE, false);
        assertEquals(set(dA), ids(grade.findManagerDepartmentsWithoutFake(null, m)));

        // Clearing removes every detail the managers role held; the record for r is still
        // returned, but with an empty list.
        grade.clearCustomExternalAuthority(managers.getId());
        assertTrue(grade.findManagerDepRole(null, m).isEmpty());
        assertTrue(grade.findManagerCustomRole(null, m).isEmpty());
        assertTrue(grade.findByCustomRole(managers.getId(), TYPE, customRoles).get(0).getAuthorityDetailList().isEmpty());
    }

    @Test
    public void refusesMissingDepRolesAndRollsBackFailedChanges() throws Exception {
        try {
            // dB has no post p joined, so no dep role exists for the pair and the lookup throws
            // with this message.
            users.findByDepartmentAndPost(dB, p, null);
            fail("no dep role of dB and p");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("can't find depRole"));
        }
        try {
            users.addUserToDepartmentAndPost(u5, dB, p);
            fail("no dep role of dB and p");
        } catch (IllegalArgumentException expected) {
            // The refused add leaves u5 without a dep role, next to u4, who is only in role r.
            assertEquals(set(u4, u5), ids(users.findNoDepRoleUser(null).getList()));
        }
        // the second user does not exist, so the whole batch is undone
        try {
            // u1 exists but "missing" does not; no user with the key afterwards shows u1's change
            // was undone too.
            users.batchAddUserProductType(new ArrayList<String>(Arrays.asList(u1, "missing")), UserProductTypeKey.KEY);
            fail("missing user");
        } catch (IllegalArgumentException expected) {
            assertEquals(0, users.findByUserProductType(UserProductTypeKey.KEY, true, null).getTotalCount());
        }
        try {
            // The change made in before and the throw in execute form one unit, so the thrown
            // exception undoes u5's link to r.
            AuthorityContext.getInstance().doPersonnelWork(new PersonnelWork() {
                @Override
                public void before(PersonnelController controller) throws Exception {
                    controller.connectUserCustomRole(u5, r);
                }

                @Override
                public void execute(PersonnelController controller) {
                    throw new IllegalStateException("sync failed");
                }
            });
            fail("the work fails");
        } catch (IllegalStateException expected) {
            assertFalse(users.isUserInCustomRole(u5, r));
        }
        // After dA is removed every user lacks a dep role, u3 of dB included, so the removal
        // reaches the sub department's members too.
        AuthorityContext.getInstance().getDepartmentController().remove(dA);
        assertEquals(set(u1, u2, u3, u4, u5), ids(users.findNoDepRoleUser(null).getList()));
    }
}
