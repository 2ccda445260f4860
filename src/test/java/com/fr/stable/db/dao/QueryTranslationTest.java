/*
 * Checks how restrictions built by RestrictionFactory select rows from a four-row table in an
 * in-memory HSQLDB database, and how a failed session transaction is undone. setUp stores rows a
 * to d once for the whole class. Each test filters through find, which sorts by id so that results
 * compare in a fixed order with the lists built by ids. All tests share those rows, so the
 * rollback test removes row d and stores it again to leave four rows behind.
 */
package com.fr.stable.db.dao;

import com.fr.stable.db.DBProvider;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The rules by which query conditions become database queries, and transactions of the DAO session.
 */
public class QueryTranslationTest {

    private static DAOSession session;

    private static ItemDAO dao;

    @BeforeClass
    public static void setUp() throws Exception {
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        option.setUrl("jdbc:hsqldb:mem:querytranslation");
        option.setUsername("SA");
        option.setPassword("");
        DBProvider provider = new DBProvider(option);
        provider.addEntityClasses(ItemEntity.class);
        session = new DAOSession(provider);
        dao = new ItemDAO(session);
        // The rows are a (red, x, 1), b (red, null, 2), c (blue, x, 3) and d (green, y, 4); every
        // expected id list below is worked out from these values.
        dao.add(item("a", "red", "x", 1));
        dao.add(item("b", "red", null, 2));
        dao.add(item("c", "blue", "x", 3));
        dao.add(item("d", "green", "y", 4));
    }

    @Test
    public void nullValuesMeanIsNullAndEmptyInMatchesNothing() throws Exception {
        // eq with a null value is expected to match only b, whose tag is null, so it must become
        // an IS NULL test. In the neq "x" case b is expected too, so a null tag counts as
        // different from x, which a bare SQL inequality would not give.
        assertEquals(ids("b"), find(RestrictionFactory.eq("tag", null)));
        assertEquals(ids("a", "c", "d"), find(RestrictionFactory.neq("tag", null)));
        assertEquals(ids("b", "d"), find(RestrictionFactory.neq("tag", "x")));
        // An empty in list is expected to match no row, while an empty notIn list matches all
        // four.
        assertEquals(ids(), find(RestrictionFactory.in("color", new ArrayList<String>())));
        assertEquals(ids("a", "b", "c", "d"), find(RestrictionFactory.notIn("color", new ArrayList<String>())));
        // "re" is found inside red (a, b) and inside green (d), so the pattern matches anywhere in
        // the value, not only at the start.
        assertEquals(ids("a", "b", "d"), find(RestrictionFactory.like("color", "re")));
    }

    @Test
    public void andOrNotCombine() throws Exception {
        // Red gives a and b, and tag x adds c.
        Restriction redOrX = RestrictionFactory.or(RestrictionFactory.eq("color", "red"), RestrictionFactory.eq("tag", "x"));
        assertEquals(ids("a", "b", "c"), find(redOrX));
        // Of a, b and c, only a and b have rank below 3, and the not clause drops b, which leaves
        // a.
        assertEquals(ids("a"), find(RestrictionFactory.and(redOrX, RestrictionFactory.lt("rank", 3), RestrictionFactory.not(RestrictionFactory.eq("id", "b")))));
    }

    @Test
    public void nestedSubQueriesSelectTheirColumn() throws Exception {
        // The inner query gives the tags of colours starting with "bl", which is only x from c.
        // The outer query gives the colours of rows tagged x, which are red and blue. So the in
        // test matches a, b and c, and notIn matches d.
        SubQuery inner = new SubQuery();
        inner.setEntityClass(ItemEntity.class);
        inner.setColumn(new DataColumn("tag", "distinct"));
        inner.setRestriction(RestrictionFactory.startWith("color", "bl"));
        SubQuery outer = new SubQuery();
        outer.setEntityClass(ItemEntity.class);
        outer.setColumn(new DataColumn("color", "distinct"));
        outer.setRestriction(RestrictionFactory.inQuery("tag", inner));
        assertEquals(ids("a", "b", "c"), find(RestrictionFactory.inQuery("color", outer)));
        assertEquals(ids("d"), find(RestrictionFactory.notInQuery("color", outer)));
    }

    @Test
    public void sortWithPagingKeepsTheTotalCount() throws Exception {
        // Rank of at least 2 keeps b, c and d, in rank order. Skipping one and taking one returns
        // c, while the total still counts all three matches rather than the page.
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.gte("rank", 2))
                .addSort("rank", true).skip(1).count(1);
        DataList<ItemEntity> page = dao.findWithTotalCount(condition);
        assertEquals(3, page.getTotalCount());
        assertEquals("c", page.getList().get(0).getId());
    }

    @Test
    public void failedTransactionRollsBack() throws Exception {
        // The session is opened here so that both adds run inside one transaction.
        session.openSession();
        try {
            session.beginTransaction();
            dao.add(item("e", "red", null, 5));
            // Id "a" already exists, so this add or the commit throws. The catch then rolls back,
            // which must also undo the add of "e".
            dao.add(item("a", "red", null, 6));
            session.commitTransaction();
            fail("duplicate id stored");
        } catch (Exception expected) {
            session.rollbackTransaction();
        } finally {
            session.closeSession();
        }
        // A missing "e" shows that the rollback undid the first add as well.
        assertEquals(null, dao.getById("e"));
        // After green is removed, a count of 3 shows only a, b and c remain. Row d is then stored
        // again for the tests that may run after this one.
        dao.remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("color", "green")));
        assertEquals(3, dao.count(QueryFactory.create()));
        dao.add(item("d", "green", "y", 4));
    }

    private static List<String> find(Restriction restriction) throws Exception {
        List<String> ids = new ArrayList<String>();
        // Sorting by id keeps the list order fixed, because assertEquals on lists compares element
        // order.
        for (ItemEntity entity : dao.find(QueryFactory.create().addRestriction(restriction).addSort("id"))) {
            ids.add(entity.getId());
        }
        return ids;
    }

    private static List<String> ids(String... ids) {
        // List equality compares only elements, so this result equals the ArrayList built by find
        // whatever its own type.
        return ids.length == 0 ? Collections.<String>emptyList() : Arrays.asList(ids);
    }

    /**
     * The fields are set directly, which is allowed because the entity is nested in this test
     * class.
     */
    private static ItemEntity item(String id, String color, String tag, int rank) {
        ItemEntity entity = new ItemEntity();
        entity.setId(id);
        entity.color = color;
        entity.tag = tag;
        entity.rank = rank;
        return entity;
    }

    /**
     * A stored row for the tests.
     */
    @Entity
    @Table(name = "test_item")
    public static class ItemEntity extends BaseEntity {
        @Column
        private String color;
        @Column
        private String tag;
        /**
         * Stored in column item_rank, while restrictions and sorts still refer to the field as
         * rank.
         */
        @Column(name = "item_rank")
        private int rank;
    }

    /**
     * The DAO of the test rows.
     */
    public static class ItemDAO extends BaseDAO<ItemEntity> {
        ItemDAO(DAOSession session) {
            super(session);
        }

        /**
         * BaseDAO uses this class to know which entity its queries address.
         */
        @Override
        protected Class<ItemEntity> getEntityClass() {
            return ItemEntity.class;
        }
    }
}
