/*
 * Keeps the authority tree and the authority entries on its nodes. Nodes are stored through
 * AuthorityObjectDAO, and the home-page extra data of a node through HomePageExpandDAO under the
 * node's own id. Entries on nodes go through the session's authority DAO with entity type 0.
 * Entries for other data classes use the numbers registered in the class map. add builds a missing
 * id and full path before storing the node and then its extra data, update rewrites only the
 * copied node columns, and updateExpandData adds or replaces the extra row.
 */
package com.fr.decision.authority.controller;

import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.StringUtils;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.dao.AuthorityObjectDAO;
import com.fr.decision.authority.dao.HomePageExpandDAO;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.stable.db.data.BaseDataRecord;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the authority entity types that the external authority controllers register for their
 * data classes.
 */
public class AuthorityControllerImpl implements AuthorityController {

    /**
     * Entity type of entries on tree nodes: getAuthorityEntityType answers it for a null class,
     * and getAuthorityRecords and setAuthorityRecords filter and write with it.
     */
    public static final int DEFAULT_ENTITY_TYPE = 0;

    /**
     * A ConcurrentHashMap, so registering and lookup may run on different threads. It rejects a
     * null key, so a null class cannot be registered. A second registration of the same class
     * replaces the first.
     */
    private final Map<Class, Integer> entityTypes = new ConcurrentHashMap<Class, Integer>();

    private final ControllerSession session;

    /**
     * The only expand type whose extra data is loaded and stored; expandRecord rejects every other
     * type.
     */
    public static final int HOME_PAGE_EXPAND_TYPE = 2;

    /**
     * Joins ids in a full path: a parent with full path "a" and a child with id "b" give "a-_-b".
     */
    public static final String FULL_PATH_SEPARATOR = "-_-";

    private final AuthorityObjectDAO objectDAO;

    private final HomePageExpandDAO homePageDAO;

    public AuthorityControllerImpl(ControllerSession session) {
        this.session = session;
        // Both DAOs are built on the session's one DAO session, so node rows and extra rows go
        // through the same session.
        this.objectDAO = new AuthorityObjectDAO(session.getDAOSession());
        this.homePageDAO = new HomePageExpandDAO(session.getDAOSession());
    }

    /**
     * Registers the entity type of an external authority's data class.
     */
    public void registerEntityType(Class cls, int authorityEntityType) {
        entityTypes.put(cls, authorityEntityType);
    }

    @Override
    public int getAuthorityEntityType(Class cls) {
        // Checked before the map lookup because a ConcurrentHashMap cannot be queried with a null
        // key.
        if (cls == null) {
            return DEFAULT_ENTITY_TYPE;
        }
        Integer type = entityTypes.get(cls);
        // An unregistered class fails rather than falling back to 0, where its entries would land
        // among the tree nodes' entries.
        if (type == null) {
            throw new IllegalArgumentException("no authority entity type registered for " + cls.getName());
        }
        return type;
    }

    @Override
    public void clearDepAuthorityValue(String departmentId, String postId) throws Exception {
        Restriction depRoles;
        // Only when both are empty does the call become a cleanup of dep-role entries whose roleId
        // is no longer the id of any dep role. With one of them given, for example department "d1"
        // and post null, it takes the else branch and matches dep roles of department "d1" and
        // post "".
        if (StringUtils.isEmpty(departmentId) && StringUtils.isEmpty(postId)) {
            SubQuery existing = new SubQuery();
            existing.setEntityClass(DepRoleEntity.class);
            existing.setColumn(new DataColumn("id", DataColumn.DISTINCT));
            existing.setRestriction(RestrictionFactory.neq("id", null));
            depRoles = RestrictionFactory.notInQuery("roleId", existing);
        } else {
            SubQuery roles = new SubQuery();
            roles.setEntityClass(DepRoleEntity.class);
            roles.setColumn(new DataColumn("id", DataColumn.DISTINCT));
            roles.setRestriction(RestrictionFactory.and(RestrictionFactory.eq("departmentId", departmentId),
                    RestrictionFactory.eq("postId", postId == null ? "" : postId)));
            depRoles = RestrictionFactory.inQuery("roleId", roles);
        }
        // Filtered on roleType DEP and the role ids, but not on authorityEntityType, so entries of
        // every entity type are removed.
        session.getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(depRoles));
    }

    @Override
    public Authority getById(String id) throws Exception {
        // An empty id answers null without a DAO call.
        AuthorityObjectEntity entity = StringUtils.isEmpty(id) ? null : objectDAO.getById(id);
        if (entity == null) {
            return null;
        }
        Authority authority = new Authority().id(entity.getId()).parentId(entity.getParentId())
                .displayName(entity.getDisplayName()).fullPath(entity.getFullPath()).path(entity.getPath())
                .expandType(entity.getExpandType());
        // Only home-page nodes load extra data. A missing extra row leaves the node without an
        // expand record instead of failing.
        if (entity.getExpandType() == HOME_PAGE_EXPAND_TYPE) {
            HomePageExpandEntity home = homePageDAO.getById(entity.getId());
            if (home != null) {
                HomePageExpandRecord record = new HomePageExpandRecord();
                record.setId(home.getId());
                // The type is stored as an integer and converted back; fill converts it the other
                // way.
                record.setType(HomePageType.fromInteger(home.getType()));
                record.setPcHomePage(home.getPcHomePage());
                record.setAndroidPhoneHomePage(home.getAndroidPhoneHomePage());
                record.setAndroidPadHomePage(home.getAndroidPadHomePage());
                record.setiPhoneHomePage(home.getiPhoneHomePage());
                record.setiPadHomePage(home.getiPadHomePage());
                authority.expandDataRecord(record);
            }
        }
        return authority;
    }

    @Override
    public void add(Authority authority) throws Exception {
        // The id is filled first because a built full path ends with it.
        if (StringUtils.isEmpty(authority.getId())) {
            authority.setId(UUIDUtil.generate());
        }
        if (StringUtils.isEmpty(authority.getFullPath())) {
            // With no parent id, or a parent that is not found, the node is a root and its full
            // path is its id alone. Otherwise it is the parent's full path, the separator, then
            // the id.
            AuthorityObjectEntity parent = StringUtils.isEmpty(authority.getParentId()) ? null : objectDAO.getById(authority.getParentId());
            authority.fullPath(parent == null ? authority.getId() : parent.getFullPath() + FULL_PATH_SEPARATOR + authority.getId());
        }
        AuthorityObjectEntity entity = new AuthorityObjectEntity();
        entity.setId(authority.getId());
        // The expand type is set only here; fill does not copy it, so update never changes it.
        entity.setExpandType(authority.getExpandType());
        objectDAO.add(fill(entity, authority));
        if (authority.getExpandDataRecord() != null) {
            // The extra record takes the node's id so the two rows share a key. expandRecord
            // throws for a type other than 2 or a record that is not a HomePageExpandRecord.
            authority.getExpandDataRecord().setId(authority.getId());
            HomePageExpandEntity home = new HomePageExpandEntity();
            home.setId(authority.getId());
            homePageDAO.add(fill(home, expandRecord(authority.getExpandDataRecord(), authority.getExpandType())));
        }
    }

    @Override
    public void update(Authority authority) throws Exception {
        // The stored row is loaded and then overwritten through fill, so its id and expand type
        // stay as stored. An unknown id fails instead of adding a node.
        AuthorityObjectEntity entity = objectDAO.getById(authority.getId());
        if (entity == null) {
            throw new IllegalArgumentException("no authority tree node " + authority.getId());
        }
        objectDAO.update(fill(entity, authority));
    }

    @Override
    public void updateExpandData(BaseDataRecord expandDataRecord, int expandType) throws Exception {
        // The record's id must already be its node's id: it is the key looked up and, when absent,
        // the id of the new extra row.
        HomePageExpandRecord record = expandRecord(expandDataRecord, expandType);
        HomePageExpandEntity home = homePageDAO.getById(record.getId());
        if (home == null) {
            home = new HomePageExpandEntity();
            home.setId(record.getId());
            homePageDAO.add(fill(home, record));
        } else {
            homePageDAO.update(fill(home, record));
        }
    }

    @Override
    public List<AuthorityRecord> getAuthorityRecords(String authorityEntityId) throws Exception {
        List<AuthorityRecord> records = new ArrayList<AuthorityRecord>();
        // Only entries with entity type 0 are read; entries of registered data classes that share
        // the id are left out.
        for (AuthorityEntity entity : session.getAuthorityDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("authorityEntityId", authorityEntityId))
                .addRestriction(RestrictionFactory.eq("authorityEntityType", DEFAULT_ENTITY_TYPE)))) {
            records.add(new AuthorityRecord().roleId(entity.getRoleId()).roleType(entity.getRoleType())
                    .authorityEntityId(authorityEntityId).authorityType(entity.getAuthorityType())
                    .authorityValue(entity.getAuthority()));
        }
        return records;
    }

    @Override
    public void setAuthorityRecords(String authorityEntityId, List<AuthorityRecord> records) throws Exception {
        // Replacing means removing every type-0 entry on the node first, so an empty list leaves
        // the node without entries.
        session.getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("authorityEntityId", authorityEntityId))
                .addRestriction(RestrictionFactory.eq("authorityEntityType", DEFAULT_ENTITY_TYPE)));
        for (AuthorityRecord record : records) {
            // Each record becomes a new row with a fresh id and entity type 0. Ids from earlier
            // rows are not reused.
            session.getAuthorityDAO().add(new AuthorityEntity().id(UUIDUtil.generate()).roleId(record.getRoleId())
                    .roleType(record.getRoleType()).authorityEntityId(authorityEntityId)
                    .authorityEntityType(DEFAULT_ENTITY_TYPE).authorityType(record.getAuthorityType())
                    .authority(record.getAuthorityValue()));
        }
    }

    /**
     * Copies parent, name, full path and path; id and expand type are set by the callers.
     */
    private static AuthorityObjectEntity fill(AuthorityObjectEntity entity, Authority authority) {
        entity.setParentId(authority.getParentId());
        entity.setDisplayName(authority.getDisplayName());
        entity.setFullPath(authority.getFullPath());
        entity.setPath(authority.getPath());
        return entity;
    }

    private static HomePageExpandEntity fill(HomePageExpandEntity entity, HomePageExpandRecord record) {
        // The record's type must be set, since it is converted with toInteger.
        entity.setType(record.getType().toInteger());
        entity.setPcHomePage(record.getPcHomePage());
        entity.setAndroidPhoneHomePage(record.getAndroidPhoneHomePage());
        entity.setAndroidPadHomePage(record.getAndroidPadHomePage());
        entity.setiPhoneHomePage(record.getiPhoneHomePage());
        entity.setiPadHomePage(record.getiPadHomePage());
        return entity;
    }

    private static HomePageExpandRecord expandRecord(BaseDataRecord record, int expandType) {
        // A record must pass both checks: expand type 2 and class HomePageExpandRecord.
        if (expandType != HOME_PAGE_EXPAND_TYPE || !(record instanceof HomePageExpandRecord)) {
            throw new IllegalArgumentException("no extra data of expand type " + expandType + " is kept");
        }
        return (HomePageExpandRecord) record;
    }
}
