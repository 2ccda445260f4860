/*
 * Checks the sync caches that CacheFactory builds at size CacheFactory.LIMIT: puts, removals,
 * lookups by key and by primary id, iteration and close. The decision.home folder is watched for
 * the single entry a cache adds there and for its removal on close.
 */
package com.fr.decision.sync.cache;

import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.User;
import com.fr.decision.sync.DepartAndPost;
import com.fr.decision.sync.OneToManyCache;
import com.fr.decision.sync.OneToOneCache;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sync caches that a size at the limit keeps in a Lucene index in the work folder.
 */
public class FileCacheTest {

    /**
     * Kept so the tests can count the entries in the folder.
     */
    private static File home;

    @BeforeClass
    public static void home() throws Exception {
        home = Files.createTempDirectory("decision").toFile();
        System.setProperty("decision.home", home.getPath());
    }

    @Test
    public void usersAreWrittenRemovedThenFoundByNameAndIdAndIteratedInAnIndexThatCloseDeletes() {
        OneToOneCache<String, User> users = CacheFactory.getUserCache(CacheFactory.LIMIT);
        users.put("alice", user("alice", "1"));
        users.put("carol", user("carol", "3"));
        users.put("bob", user("bob", "2"));
        users.remove("carol");
        // Three puts and one removal leave exactly one entry in the home folder.
        assertEquals(1, home.list().length);
        assertEquals("ALICE", users.get("alice").getRealName());
        // Bob is found by his id 2 through getByPrimary, not by his name key.
        assertEquals("bob", users.getByPrimary("2").getUserName());
        assertNull(users.get("carol"));
        assertTrue(users.containsKey("bob"));
        int count = 0;
        // Iteration yields only the two remaining users, each key equal to its user's name and the
        // creation type kept.
        for (Entry<String, User> entry : users) {
            assertFalse("carol".equals(entry.getKey()));
            assertEquals(entry.getKey(), entry.getValue().getUserName());
            assertEquals(SyncOperationType.KEY, entry.getValue().getCreationType());
            count++;
        }
        assertEquals(2, count);
        users.close();
        // After close the cache no longer finds bob, and the folder is empty again.
        assertFalse(users.containsKey("bob"));
        assertEquals(0, home.list().length);
    }

    @Test
    public void departmentPostsOfAUserComeBackInAnIndexWithoutRemovedUsers() {
        OneToManyCache<String, DepartAndPost> roles = CacheFactory.getSyncUserDepRoleCache(CacheFactory.LIMIT);
        roles.put("alice", new DepartAndPost("d1", "p1", SyncOperationType.KEY));
        // A second put on alice adds a value rather than replacing the first, so she ends with
        // two.
        roles.put("alice", new DepartAndPost("d2", "", SyncOperationType.KEY));
        roles.put("bob", new DepartAndPost("d1", "p2", SyncOperationType.KEY));
        roles.put("carol", new DepartAndPost("d1", "p2", SyncOperationType.KEY));
        roles.remove("carol");
        assertEquals(2, roles.get("alice").size());
        // The probe is built with the two-argument constructor, while the stored value also has an
        // operation type.
        assertTrue(roles.get("alice").contains(new DepartAndPost("d2", "")));
        assertEquals("p2", roles.get("bob").get(0).getPostId());
        roles.close();
    }

    private static User user(String name, String id) {
        User user = new User().userName(name).realName(name.toUpperCase()).enable(true)
                .creationType(SyncOperationType.KEY).lastOperationType(SyncOperationType.KEY);
        user.setId(id);
        return user;
    }
}
