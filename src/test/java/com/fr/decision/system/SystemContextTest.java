/*
 * Exercises the controllers that SystemContext hands out, on an in-memory HSQLDB database shared
 * by all tests of the class. Messages, backup nodes, favorite entries, login details and login
 * locks are added, found by QueryCondition, updated and removed. Class setup resets the context,
 * registers the test message entity and then calls init with a single DBProvider. Teardown resets
 * the context again and closes the provider. Note and NoteEntity form a message type with one
 * extra column, converted each way by createEntity and createMessage.
 */
package com.fr.decision.system;

import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.system.bean.FavoriteEntryBean;
import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.decision.system.bean.LoginLockBean;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.controller.MessageController;
import com.fr.decision.system.entity.message.AbstractMessageEntity;
import com.fr.decision.system.message.MessageEntityFactory;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The system records stored through SystemContext's proxied controllers on an in-memory database.
 */
public class SystemContextTest {

    private static DBProvider provider;

    @BeforeClass
    public static void start() throws Exception {
        SystemContext.reset();
        // The test entity is registered after the reset and before init is called.
        MessageEntityFactory.register(NoteEntity.class);
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        // nanoTime gives the database a new name each time the class runs.
        option.setUrl("jdbc:hsqldb:mem:system" + System.nanoTime());
        option.setUsername("SA");
        option.setPassword("");
        provider = new DBProvider(option);
        SystemContext.getInstance().init(new ContextOption(provider));
    }

    @AfterClass
    public static void stop() {
        SystemContext.reset();
        provider.close();
    }

    /**
     * Builds a query with a single equality restriction on one column; every test filters with it.
     */
    private static QueryCondition eq(String column, Object value) {
        return QueryFactory.create().addRestriction(RestrictionFactory.eq(column, value));
    }

    @Test
    public void messages() throws Exception {
        MessageController controller = SystemContext.getInstance().getMessageController();
        Note note = new Note("m1", "first");
        controller.saveMessage(note);
        controller.saveMessage(new Note("m2", "other"));
        // Searching by userId m1 returns only the first note, read back as a Note.
        List<Message> found = controller.findMessages(eq("userId", "m1"));
        assertEquals(1, found.size());
        assertEquals("first", ((Note) found.get(0)).note);
        // "text" is the third argument of the Note constructor.
        assertEquals("text", found.get(0).getMessage());
        note.note = "changed";
        note.setMessage("new text");
        controller.updateMessage(note);
        // Reading by id after the update shows both the note column and the base message text
        // changed.
        Note read = (Note) controller.getById(note.getId());
        assertEquals("changed", read.note);
        assertEquals("new text", read.getMessage());
        controller.deleteMessageById(note.getId());
        assertNull(controller.getById(note.getId()));
        // The search typed by NoteEntity also finds nothing after the delete, while the note saved
        // for m2 still counts once.
        assertTrue(controller.findMessages(eq("id", note.getId()), NoteEntity.class).isEmpty());
        assertEquals(1, controller.findWithTotalCount(eq("userId", "m2")).getTotalCount());
    }

    @Test
    public void failedSaveLeavesNothingStored() throws Exception {
        // A null note breaks the nullable=false column of NoteEntity, so the save throws.
        Note note = new Note("r1", null);
        try {
            SystemContext.getInstance().getMessageController().saveMessage(note);
            fail();
        } catch (Exception expected) {
            // the base row was written before the note row failed
        }
        // Counting by the note's id shows no row of it remains.
        assertEquals(0, SystemContext.getInstance().getMessageController().findWithTotalCount(eq("id", note.getId())).getTotalCount());
    }

    @Test
    public void backupNodes() throws Exception {
        // Found below by backupModule "plugins", the second argument. Size 1.5 is compared with
        // delta 0, so it must come back exact.
        BackupNodeBean bean = new BackupNodeBean(null, "plugins", new Date(), "b1", "/tmp/b1", 1.5, "auto");
        SystemContext.getInstance().getBackupNodeController().add(bean);
        List<BackupNodeBean> found = SystemContext.getInstance().getBackupNodeController().find(eq("backupModule", "plugins"));
        assertEquals(1, found.size());
        assertEquals(1.5, found.get(0).getSize(), 0);
        bean.setBackupName("b2");
        SystemContext.getInstance().getBackupNodeController().update(bean);
        // Updating through the same bean changes the name that getById returns.
        assertEquals("b2", SystemContext.getInstance().getBackupNodeController().getById(bean.getId()).getBackupName());
        SystemContext.getInstance().getBackupNodeController().remove(bean.getId());
        assertNull(SystemContext.getInstance().getBackupNodeController().getById(bean.getId()));
    }

    @Test
    public void favoriteEntries() throws Exception {
        FavoriteEntryBean bean = new FavoriteEntryBean(null, "f1", "entry1");
        SystemContext.getInstance().getFavoriteEntryController().add(bean);
        // A second favorite, for user f2 on entry1, stays after f1's favorite moves to entry2 and
        // is removed, leaving one row for entry1.
        SystemContext.getInstance().getFavoriteEntryController().add(new FavoriteEntryBean(null, "f2", "entry1"));
        bean.setEntryId("entry2");
        SystemContext.getInstance().getFavoriteEntryController().update(bean);
        assertEquals("entry2", SystemContext.getInstance().getFavoriteEntryController().findOne(eq("userId", "f1")).getEntryId());
        SystemContext.getInstance().getFavoriteEntryController().remove(eq("userId", "f1"));
        assertTrue(SystemContext.getInstance().getFavoriteEntryController().find(eq("userId", "f1")).isEmpty());
        assertEquals(1, SystemContext.getInstance().getFavoriteEntryController().find(eq("entryId", "entry1")).size());
    }

    @Test
    public void loginDetails() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Three logins of u1, ids l1 to l3 with ips ending 1 to 3, dated one, two and three
            // seconds after the epoch, so l3 is the newest.
            SystemContext.getInstance().getLoginDetailInfoController().add(new LoginDetailInfo("l" + i, "u1", "10.0.0." + i, "c", new Date(i * 1000L)));
        }
        // the latest record is the current login; the one before it is the last login
        LoginDetailInfo last = SystemContext.getInstance().getLoginDetailInfoController().findLatestByUserId("u1");
        // The ip ending in 2 belongs to l2, so the update and removal below act on that record.
        assertEquals("10.0.0.2", last.getIp());
        last.setCity("Paris");
        SystemContext.getInstance().getLoginDetailInfoController().update(last);
        assertEquals("Paris", SystemContext.getInstance().getLoginDetailInfoController().getById("l2").getCity());
        SystemContext.getInstance().getLoginDetailInfoController().remove("l2");
        // Removing l2 leaves l1 and l3.
        assertEquals(2, SystemContext.getInstance().getLoginDetailInfoController().find(eq("userId", "u1")).size());
    }

    @Test
    public void loginLocks() throws Exception {
        // The second argument is stored as userId, as the findOne below shows. errorTime starts at
        // 1 and lock at false.
        LoginLockBean bean = new LoginLockBean(null, "k1", "ip", "10.0.0.1", 1, false);
        SystemContext.getInstance().getLoginLockController().add(bean);
        bean.setErrorTime(5);
        bean.setLock(true);
        SystemContext.getInstance().getLoginLockController().update(bean);
        LoginLockBean read = SystemContext.getInstance().getLoginLockController().findOne(eq("userId", "k1"));
        assertEquals(5, read.getErrorTime());
        assertTrue(read.isLock());
        SystemContext.getInstance().getLoginLockController().remove(bean.getId());
        assertNull(SystemContext.getInstance().getLoginLockController().getById(bean.getId()));
    }

    /**
     * A message type of the test, whose note must not be null.
     */
    public static class Note extends Message {

        /**
         * The extra value of the test message, stored in the note column.
         */
        String note;

        /**
         * Used by NoteEntity.createMessage.
         */
        public Note() {
        }

        Note(String userId, String note) {
            // Fixed base values; the tests read the third, "text", through getMessage.
            super(userId, "name", "text", "url", 9, 1);
            this.note = note;
        }

        @Override
        public AbstractMessageEntity createEntity() {
            NoteEntity entity = new NoteEntity();
            entity.setId(getId());
            entity.note = note;
            return entity;
        }
    }

    /**
     * The row of the test's message type.
     */
    @Entity
    @Table(name = "fine_test_note")
    public static class NoteEntity extends AbstractMessageEntity {

        /**
         * nullable = false is what makes the save in failedSaveLeavesNothingStored throw.
         */
        @Column(name = "note", nullable = false)
        String note;

        @Override
        public Message createMessage() {
            Note message = new Note();
            message.note = note;
            return message;
        }
    }
}
