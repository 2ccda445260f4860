/*
 * Builds the user, department-and-post, custom-role and platform-role caches used during sync,
 * choosing the storage by expected size: at LIMIT entries or more each getter returns a
 * Lucene-backed file cache, below it an in-memory map. The file caches work in two phases. Every
 * put adds one document through writeDoc. The first get, getByPrimary or iterator call runs
 * changeMode, which commits and closes the writer and opens a reader, and after that any put
 * throws. Each file cache also keeps keys in memory (a name set or per-key counts), so containsKey
 * and one-to-many lookups know what was written without querying the index first.
 */
package com.fr.decision.sync.cache;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.User;
import com.fr.decision.sync.DepartAndPost;
import com.fr.decision.sync.OneToManyCache;
import com.fr.decision.sync.OneToOneCache;
import com.fr.decision.sync.Role;
import com.fr.decision.sync.StoreAttr;
import com.fr.stable.ArrayUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Bits;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheFactory {

    /**
     * Size threshold shared by all four getters and, through FileCacheMetaData, by the commit
     * batch size; for example, size 100000 gives a file cache and 99999 gives a memory cache.
     */
    public static final int LIMIT = 100000;

    /**
     * Returns a one-to-one cache from user name to User; the file variant answers getByPrimary by
     * searching the stored id field, and the memory variant keeps a second map keyed by id.
     */
    public static OneToOneCache<String, User> getUserCache(int size) {
        if(size >= LIMIT) {
            return new AbstractFileOneToOne<String, User>() {
                // Every key passed to put, held in memory so containsKey can answer in either
                // phase without opening a reader; only close empties it.
                private Set<String> userNames = new HashSet<String>();

                @Override
                public Iterator<Entry<String, User>> iterator() {
                    // Switches to read mode first, so starting an iteration ends the write phase
                    // for good.
                    changeMode();
                    return new Iterator<Entry<String, User>>() {
                        // Document count is fixed once, when the iterator is created; the loop
                        // walks doc ids 0 to docCount-1 on the reader that changeMode opened.
                        private int docCount = ireader.maxDoc();
                        private Bits liveDocs = MultiFields.getLiveDocs(ireader);
                        private int index = -1;

                        @Override
                        public boolean hasNext() {
                            // hasNext advances the cursor itself, so each next() must follow
                            // exactly one hasNext(); a second hasNext() call moves past a
                            // document.
                            index++;
                            // Skips deleted documents; a null liveDocs means the index has no
                            // deletions, so every id below docCount is returned.
                            while (index < docCount && liveDocs != null && !liveDocs.get(index)) {
                                index++;
                            }
                            return index < docCount;
                        }

                        @Override
                        public Entry<String, User> next() {
                            Document doc = null;
                            try {
                                // Loads the document at the position that the preceding hasNext
                                // settled on.
                                doc = isearcher.doc(index);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            // fields are read back in the order put() adds them
                            List<IndexableField> listField = doc.getFields();
                            User user = new User();
                            user.setUserName(listField.get(0).stringValue());
                            // A null phone, password, email, real name, mobile or id was written
                            // as an empty string by getValue, so it comes back as "" rather than
                            // null.
                            user.setWorkPhone(listField.get(1).stringValue());
                            user.setPassword(listField.get(2).stringValue());
                            user.setEmail(listField.get(3).stringValue());
                            user.setRealName(listField.get(4).stringValue());
                            user.setMobile(listField.get(5).stringValue());
                            user.setEnable(Boolean.parseBoolean(listField.get(6).stringValue()));
                            user.setId(listField.get(7).stringValue());
                            // Both operation types were stored as decimal strings of toInteger(),
                            // so Integer.valueOf turns them back into numbers before
                            // OperationType.fromInteger.
                            user.setCreationType(OperationType.fromInteger(Integer.valueOf(listField.get(8).stringValue())));
                            user.setLastOperationType(OperationType.fromInteger(Integer.valueOf(listField.get(9).stringValue())));
                            return new Entry<String, User>(user.getUserName(), user);
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                }

                @Override
                public void put(String key, User value) {
                    // Opens the writer on first use if this cache is not yet initialized.
                    if(!initialized) {
                        initWriter();
                        initialized = true;
                    }
                    countToCommit ++;
                    // Once a read has run changeMode the writer stays closed, so every put must
                    // happen before the first get, getByPrimary or iteration.
                    if(closed) {
                        throw new UnsupportedOperationException("write stream has already closed");
                    }
                    // A repeated key writes a second document but leaves a single entry in this
                    // set.
                    userNames.add(key);
                    Document doc = new Document();
                    // userName and id are the two fields that get and getByPrimary search by, and
                    // the rest are only stored to rebuild the User; the iterator reads these
                    // fields by position, so their order here must match the order used there.
                    doc.add(new Field("userName", key, StoreAttr.FIELD_INDEXED));
                    doc.add(new Field("workPhone", getValue(value.getWorkPhone()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("password", getValue(value.getPassword()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("email", getValue(value.getEmail()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("realName", getValue(value.getRealName()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("mobile", getValue(value.getMobile()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("enable", String.valueOf(value.isEnable()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("id", getValue(value.getId()), StoreAttr.FIELD_INDEXED));
                    doc.add(new Field("creationType", getValue(String.valueOf(value.getCreationType().toInteger())), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("lastOperationType", getValue(String.valueOf(value.getLastOperationType().toInteger())), StoreAttr.FIELD_NOT_INDEXED));
                    // writeDoc adds the document and commits once countToCommit reaches the batch
                    // limit.
                    writeDoc(doc);
                }

                @Override
                public User get(String key) {
                    // Ends the write phase before searching, as every read path here does.
                    changeMode();
                    Term term = new Term("userName", key);
                    return findUserByCondition(term);
                }

                @Override
                public User getByPrimary(String primary) {
                    changeMode();
                    Term term = new Term("id", primary);
                    return findUserByCondition(term);
                }

                // Asks for the single best hit for the term and rebuilds the User by field name.
                // If a name or id was put more than once, only one of those documents is returned.
                // The method returns null when nothing matches and wraps index read errors in
                // RuntimeException.
                private User findUserByCondition(Term term) {
                    try {
                        TermQuery query = new TermQuery(term);
                        TopDocs topdocs = isearcher.search(query, 1);
                        if (topdocs == null) return null;
                        ScoreDoc[] hits = topdocs.scoreDocs;
                        if (ArrayUtils.isEmpty(hits)) return null;
                        Document hitDoc = isearcher.doc(hits[0].doc);
                        User user = new User();
                        user.setUserName(hitDoc.get("userName"));
                        user.setWorkPhone(hitDoc.get("workPhone"));
                        user.setPassword(hitDoc.get("password"));
                        user.setEmail(hitDoc.get("email"));
                        user.setRealName(hitDoc.get("realName"));
                        user.setMobile(hitDoc.get("mobile"));
                        user.setEnable(Boolean.parseBoolean(hitDoc.get("enable")));
                        user.setId(hitDoc.get("id"));
                        user.setCreationType(OperationType.fromInteger(Integer.valueOf(hitDoc.get("creationType"))));
                        user.setLastOperationType(OperationType.fromInteger(Integer.valueOf(hitDoc.get("lastOperationType"))));
                        return user;
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void close() {
                    // The parent close releases the index and deletes its directory; the name set
                    // is then emptied so containsKey reports nothing.
                    super.close();
                    userNames.clear();
                }

                @Override
                public boolean containsKey(String key) {
                    return userNames.contains(key);
                }
            };
        } else {
            // Below LIMIT, users stay in memory; this subclass adds an id-keyed map so
            // getByPrimary is a single map lookup.
            return new MemoryOneToOneCache<String, User>() {
                private Map<String, User> primaryData = new HashMap<String, User>();

                @Override
                public void put(String key, User value) {
                    super.put(key, value);
                    // The user is also stored by id, and a later user with the same id replaces
                    // the earlier one in this map.
                    primaryData.put(value.getId(), value);
                }

                @Override
                public void remove(String key) {
                    // Removes the name entry first, then uses the removed user's id to drop the
                    // matching id entry; an unknown name changes neither map.
                    User user = cacheData.remove(key);
                    if (user != null) {
                        primaryData.remove(user.getId());
                    }
                }

                @Override
                public User getByPrimary(String primary) {
                    return primaryData.get(primary);
                }
            };
        }
    }

    /**
     * Returns a cache from user name to that user's department and post pairs; the file variant
     * throws UnsupportedOperationException for both iterator and containsKey.
     */
    public static OneToManyCache<String, DepartAndPost> getSyncUserDepRoleCache(int size) {
        if(size >= LIMIT) {
            return new AbstractFileOneToMany<String, DepartAndPost>() {
                // Number of documents written per user name. get passes it as the hit limit so
                // that one search returns every entry for the user, and a missing name skips the
                // search entirely.
                private Map<String, Integer> userDepRoleCounts = new HashMap<String, Integer>();

                @Override
                public Iterator<Entry<String, List<DepartAndPost>>> iterator() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void put(String key, DepartAndPost value) {
                    if(!initialized) {
                        initWriter();
                        initialized = true;
                    }
                    countToCommit ++;
                    if(closed) {
                        throw new UnsupportedOperationException("write stream has already closed");
                    }
                    Document doc = new Document();
                    doc.add(new Field("userName", key, StoreAttr.FIELD_INDEXED));
                    doc.add(new Field("departmentId", getValue(value.getDepartmentId()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("postId", getValue(value.getPostId()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("creationType", getValue(String.valueOf(value.getType().toInteger())), StoreAttr.FIELD_NOT_INDEXED));
                    writeDoc(doc);
                    Integer count = userDepRoleCounts.get(key);
                    // Example: three puts for "u1" leave 3 here, so get("u1") asks the searcher
                    // for up to 3 hits.
                    userDepRoleCounts.put(key, count == null ? 1 : ++count);
                }

                @Override
                public List<DepartAndPost> get(String key) {
                    // changeMode runs even for an unknown key, so any get ends the write phase.
                    changeMode();
                    List<DepartAndPost> result = new LinkedList<DepartAndPost>();
                    Integer count = userDepRoleCounts.get(key);
                    if(count == null) {
                        return result;
                    }
                    Term term = new Term("userName", key);
                    try {
                        TermQuery query = new TermQuery(term);
                        TopDocs topdocs = isearcher.search(query, count);
                        // A null TopDocs or hit array yields null, while an unknown key yields an
                        // empty list, so callers must handle both.
                        if (topdocs == null) return null;
                        ScoreDoc[] hits = topdocs.scoreDocs;
                        if (hits == null) return null;
                        for (int i = 0; i < hits.length; i++) {
                            Document hitDoc = isearcher.doc(hits[i].doc);
                            // Each hit rebuilds one DepartAndPost, and the creation type is parsed
                            // back from the decimal string written by put.
                            result.add(new DepartAndPost(
                                    hitDoc.get("departmentId"),
                                    hitDoc.get("postId"),
                                    OperationType.fromInteger(Integer.valueOf(hitDoc.get("creationType")))
                            ));
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return result;
                }

                @Override
                public void close() {
                    super.close();
                    // Counts are dropped once the index is gone, so a later get returns an empty
                    // list.
                    userDepRoleCounts.clear();
                }

                @Override
                public boolean containsKey(String key) {
                    throw new UnsupportedOperationException();
                }
            };
        } else {
            return new MemoryOneToManyCache<String, DepartAndPost>();
        }
    }

    private static final String CUSTOM_ROLE_NAME = "customRoleName";
    /**
     * Returns a cache from user name to custom role names; the file variant writes one document
     * per name and its containsKey reports false for every key.
     */
    public static OneToManyCache<String, String> getSyncUserCustomRoleCache(int size) {
        if(size >= LIMIT) {
            return new AbstractFileOneToMany<String, String>() {
                // Per-name document counts, used as the hit limit in get in the same way as the
                // department cache.
                private Map<String, Integer> userCustomRoleCounts = new HashMap<String, Integer>();

                @Override
                public Iterator<Entry<String, List<String>>> iterator() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void put(String key, String value) {
                    if(!initialized) {
                        initWriter();
                        initialized = true;
                    }
                    countToCommit ++;
                    if(closed) {
                        throw new UnsupportedOperationException("write stream has already closed");
                    }
                    Document doc = new Document();
                    doc.add(new Field("userName", key, StoreAttr.FIELD_INDEXED));
                    doc.add(new Field(CUSTOM_ROLE_NAME, getValue(value), StoreAttr.FIELD_NOT_INDEXED));
                    writeDoc(doc);
                    Integer count = userCustomRoleCounts.get(key);
                    // Example: putting two roles for "u2" stores 2, so get("u2") requests two hits
                    // and returns both names.
                    userCustomRoleCounts.put(key, count == null ? 1 : ++count);
                }

                @Override
                public List<String> get(String key) {
                    changeMode();
                    List<String> result = new LinkedList<String>();
                    Integer count = userCustomRoleCounts.get(key);
                    if(count == null) {
                        return result;
                    }
                    Term term = new Term("userName", key);
                    try {
                        TermQuery query = new TermQuery(term);
                        TopDocs topdocs = isearcher.search(query, count);
                        if (topdocs == null) return null;
                        ScoreDoc[] hits = topdocs.scoreDocs;
                        if (hits == null) return null;
                        for (int i = 0; i < hits.length; i++) {
                            Document hitDoc = isearcher.doc(hits[i].doc);
                            // A null role name was stored as an empty string, so it is returned as
                            // "".
                            result.add(hitDoc.get(CUSTOM_ROLE_NAME));
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return result;
                }

                @Override
                public void close() {
                    super.close();
                    userCustomRoleCounts.clear();
                }

                @Override
                public boolean containsKey(String key) {
                    return false;
                }
            };
        } else {
            return new MemoryOneToManyCache<String, String>();
        }
    }


    /**
     * Returns a cache from user name to platform roles; each Role is stored as its id plus its
     * type written as a decimal string.
     */
    public static OneToManyCache<String, Role> getPlatformUserRoleCache(int size) {
        if(size >= LIMIT) {
            return new AbstractFileOneToMany<String, Role>() {
                private Map<String, Integer> userRoleCounts = new HashMap<String, Integer>();

                @Override
                public Iterator<Entry<String, List<Role>>> iterator() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void put(String key, Role value) {
                    if(!initialized) {
                        initWriter();
                        initialized = true;
                    }
                    countToCommit ++;
                    if(closed) {
                        throw new UnsupportedOperationException("write stream has already closed");
                    }
                    Document doc = new Document();
                    doc.add(new Field("userName", key, StoreAttr.FIELD_INDEXED));
                    doc.add(new Field("roleId", getValue(value.getRoleId()), StoreAttr.FIELD_NOT_INDEXED));
                    doc.add(new Field("roleType", getValue(String.valueOf(value.getRoleType())), StoreAttr.FIELD_NOT_INDEXED));
                    writeDoc(doc);
                    Integer count = userRoleCounts.get(key);
                    // Counts let get request exactly as many hits as roles were put for the name.
                    userRoleCounts.put(key, count == null ? 1 : ++count);
                }

                @Override
                public List<Role> get(String key) {
                    changeMode();
                    List<Role> result = new LinkedList<Role>();
                    Integer count = userRoleCounts.get(key);
                    if(count == null) {
                        return result;
                    }
                    Term term = new Term("userName", key);
                    try {
                        TermQuery query = new TermQuery(term);
                        TopDocs topdocs = isearcher.search(query, count);
                        if (topdocs == null) return null;
                        ScoreDoc[] hits = topdocs.scoreDocs;
                        if (hits == null) return null;
                        for (int i = 0; i < hits.length; i++) {
                            Document hitDoc = isearcher.doc(hits[i].doc);
                            // roleType is parsed with Integer.parseInt, reversing the
                            // String.valueOf used in put.
                            result.add(new Role(hitDoc.get("roleId"), Integer.parseInt(hitDoc.get("roleType"))));
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return result;
                }

                @Override
                public void close() {
                    super.close();
                    userRoleCounts.clear();
                }

                @Override
                public boolean containsKey(String key) {
                    throw new UnsupportedOperationException();
                }
            };
        } else {
            return new MemoryOneToManyCache<String, Role>();
        }
    }
}
