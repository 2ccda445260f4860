package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.data.ConnectionAuthority;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.file.ConnectionConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connection authorities are the data connections of {@link ConnectionConfig}, by name; they form
 * no tree. ACCEPT and REJECT entries of AUTH_TYPE, held by dep roles, custom roles and users on a
 * connection name, are stored and read like the other authority entries. A condition on the
 * connections is tested on the name (column "id" or "connectionName").
 */
public class ConnectionAuthorityControllerImpl extends BaseExternalAuthorityController<ConnectionAuthority> implements ConnectionAuthorityController {
    /**
     * Returned as this controller's authority entity type, so stored entries carrying it are read
     * back as connection entries; changing it would detach entries already stored.
     */
    public static final int AUTH_TYPE = 2;

    public ConnectionAuthorityControllerImpl(ControllerSession session) {
        super(session);
    }

    @Override
    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    @Override
    public int getAuthorityEntityType() {
        return AUTH_TYPE;
    }

    /* ****************************** the connections ****************************** */

    @Override
    public ConnectionAuthority getById(String id) throws Exception {
        // Only configured connections exist as authorities: a null name, or one that
        // ConnectionConfig does not hold, yields null rather than a new object.
        if (id == null || ConnectionConfig.getInstance().getConnection(id) == null) {
            return null;
        }
        return new ConnectionAuthority().connectionName(id);
    }

    @Override
    public List<ConnectionAuthority> find(QueryCondition queryCondition) throws Exception {
        return findWithTotalCount(queryCondition).getList();
    }

    @Override
    public ConnectionAuthority findOne(QueryCondition queryCondition) throws Exception {
        // This is the first connection after sorting and paging, so a skip or count on the
        // condition changes which one comes back.
        List<ConnectionAuthority> found = find(queryCondition);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The connections whose name meets the condition, in name order (or by the condition's sort on
     * the name), paged by its skip and count; the total is the count before paging.
     */
    @Override
    public DataList<ConnectionAuthority> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        // No table backs these authorities; the condition is applied in memory to the names of the
        // configured connections. With a null condition every name is returned, unpaged.
        List<String> names = new ArrayList<String>();
        for (String name : ConnectionConfig.getInstance().getConnections().keySet()) {
            if (queryCondition == null || matches(queryCondition.getRestriction(), name)) {
                names.add(name);
            }
        }
        // The names keep the order of ConnectionConfig's key set. Each descending sort item on the
        // name reverses the list; any other sort item is ignored.
        if (queryCondition != null) {
            for (SortItem item : queryCondition.getSortList()) {
                if (item.isDesc() && ("id".equals(item.getColumnName()) || "connectionName".equals(item.getColumnName()))) {
                    Collections.reverse(names);
                }
            }
        }
        // The total is taken before paging, so a caller can page through all matches.
        int total = names.size();
        if (queryCondition != null) {
            // Skip is clamped into 0..total and the end to total; a count of 0 or less means no
            // limit. Example: 7 names, skip 5, count 10 gives the names at 5 and 6, with total 7.
            int from = (int) Math.min(total, Math.max(0, queryCondition.getSkip()));
            int to = queryCondition.getCount() > 0 ? (int) Math.min(total, from + queryCondition.getCount()) : total;
            names = names.subList(from, to);
        }
        List<ConnectionAuthority> result = new ArrayList<ConnectionAuthority>();
        for (String name : names) {
            result.add(new ConnectionAuthority().connectionName(name));
        }
        FineLoggerFactory.getLogger().debug("Found {} connection authorities by query condition (condition={})", result.size(), queryCondition);
        return new DataList<ConnectionAuthority>().list(result).totalCount(total);
    }

    /**
     * Whether the connection name meets the restriction; a column other than the name, or a sub
     * query, cannot be tested here and is refused.
     */
    private static boolean matches(Restriction restriction, String name) {
        // A missing restriction matches every name.
        if (restriction == null) {
            return true;
        }
        switch (restriction.getType()) {
            // An AND with no children matches.
            case AND:
                for (Restriction child : restriction.getChildRestrictions()) {
                    if (!matches(child, name)) {
                        return false;
                    }
                }
                return true;
            case OR:
                for (Restriction child : restriction.getChildRestrictions()) {
                    if (matches(child, name)) {
                        return true;
                    }
                }
                // An OR with no children matches, like an empty AND; with children, at least one
                // of them has to match.
                return !restriction.hasChildRestrictions();
            case NOT:
                // Only the first child of a NOT is tested.
                return !matches(restriction.getChildRestrictions().get(0), name);
            default:
                break;
        }
        // A leaf restriction may only name the connection, as "id" or "connectionName"; any other
        // column throws rather than quietly matching nothing.
        if (!"id".equals(restriction.getColumnName()) && !"connectionName".equals(restriction.getColumnName())) {
            throw new IllegalArgumentException("connection authorities have no column " + restriction.getColumnName());
        }
        Object value = restriction.getColumnValue();
        // The value is compared in its string form, so a number is matched by its text.
        String text = value == null ? null : String.valueOf(value);
        switch (restriction.getType()) {
            case EQ:
                // A null value matches no name under EQ and every name under NEQ.
                return name.equals(text);
            case NEQ:
                return !name.equals(text);
            case LIKE:
                // LIKE is a case-insensitive substring test with no wildcards, so a "%" is matched
                // literally; START_WITH and END_WITH are case-sensitive. Example: LIKE "abc"
                // matches "MyABCconn".
                return text != null && name.toLowerCase().contains(text.toLowerCase());
            case START_WITH:
                return text != null && name.startsWith(text);
            case END_WITH:
                return text != null && name.endsWith(text);
            case IN:
                // IN and NOT_IN need a Collection value; with any other value IN is false and
                // NOT_IN true.
                return value instanceof Collection && ((Collection) value).contains(name);
            case NOT_IN:
                return !(value instanceof Collection && ((Collection) value).contains(name));
            default:
                throw new IllegalArgumentException("connection authorities cannot be tested by " + restriction.getType());
        }
    }

    /* ****************************** no tree ****************************** */

    @Override
    public List<ConnectionAuthority> findChildren(String authorityId, QueryCondition authorityCondition) throws Exception {
        // Connections form no tree: the child finders return new, empty, modifiable collections,
        // and the parent finders return null.
        return new ArrayList<ConnectionAuthority>();
    }

    @Override
    public List<String> findChildrenId(String authorityId, QueryCondition authorityCondition) throws Exception {
        return new ArrayList<String>();
    }

    @Override
    public Set<String> findAllChildrenId(String authorityId) throws Exception {
        return new HashSet<String>();
    }

    @Override
    public Set<String> findAllParentId(String authorityId) throws Exception {
        return new HashSet<String>();
    }

    @Override
    public ConnectionAuthority findParent(String authorityId) throws Exception {
        return null;
    }

    @Override
    protected String findParentId(String authorityId) throws Exception {
        return null;
    }

    /**
     * A connection has no children, so there is nothing below it to clear.
     */
    @Override
    protected SubQuery subQueryAllChildrenId(String authorityId) throws Exception {
        return null;
    }

    @Override
    protected SubQuery subQueryAllChildrenIdWithSelf(String authorityId) throws Exception {
        return null;
    }

    /* ****************************** entries of every authority type ****************************** */

    /**
     * The connections, each with the entries of the department's own dep role (its post-less role).
     */
    @Override
    public List<ConnectionAuthority> findByDepartment(String departmentId, QueryCondition queryCondition) throws Exception {
        return findByDepartmentAndPost(departmentId, "", (AuthorityType) null, queryCondition);
    }

    @Override
    public List<ConnectionAuthority> findByDepartmentAndPost(String departmentId, String postId, QueryCondition queryCondition) throws Exception {
        return findByDepartmentAndPost(departmentId, postId, (AuthorityType) null, queryCondition);
    }

    @Override
    public List<ConnectionAuthority> findByCustomRole(String customRoleId, QueryCondition queryCondition) throws Exception {
        return findByCustomRole(customRoleId, (AuthorityType) null, queryCondition);
    }

    /**
     * The connections, each with the user's own entries, or where he has none those of the custom
     * roles and dep roles he holds, marked with their source.
     */
    @Override
    public List<ConnectionAuthority> findByUser(String userId, QueryCondition queryCondition) throws Exception {
        return findByUserWithFakeAuthority(userId, (AuthorityType) null, queryCondition);
    }
}
