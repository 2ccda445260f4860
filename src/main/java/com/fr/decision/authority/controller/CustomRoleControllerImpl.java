/*
 * Custom roles are stored as entities through the session's custom role DAO. Each query maps the
 * condition's column names with the custom role mapper, runs the DAO call and converts the
 * entities back to roles. Adding and updating recompute the alias from the name. Removing a role
 * also deletes its user memberships and its authority entries of role type CUSTOM, and a removal
 * by condition does this for every matching id.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores custom roles.
 */
public class CustomRoleControllerImpl extends AbstractController<CustomRole> implements CustomRoleController {

    public CustomRoleControllerImpl(ControllerSession session) {
        super(session);
    }

    @Override
    public void add(CustomRole record) throws Exception {
        if (record == null) {
            throw new IllegalArgumentException("CustomRole could not be null");
        }
        // A record whose id fails the check gets a generated id, so callers may add a role without
        // one.
        if (!isValidString(record.getId())) {
            record.setId(UUIDUtil.generate());
        }
        // The alias is always derived from the name, so any alias the caller set is overwritten.
        record.setAlias(AliasUtils.getAlias(record.getName()));
        getSession().getCustomRoleDAO().add(EntityConvertUtil.toCustomRoleEntity(record));
        FineLoggerFactory.getLogger().info("Added custom role {}", record);
    }

    @Override
    public CustomRole getById(String id) throws Exception {
        return EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().getById(id));
    }

    @Override
    public void update(CustomRole record) throws Exception {
        // As in add, the alias follows the name, so renaming a role also changes its alias.
        record.setAlias(AliasUtils.getAlias(record.getName()));
        getSession().getCustomRoleDAO().update(EntityConvertUtil.toCustomRoleEntity(record));
        FineLoggerFactory.getLogger().info("Updated custom role {}", record);
    }

    @Override
    public void remove(String id) throws Exception {
        // Memberships and entries are matched on both roleId and roleType CUSTOM, so rows of other
        // role types that share the id are kept; the role row itself is removed last.
        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", id))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", id))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
        getSession().getCustomRoleDAO().remove(id);
        FineLoggerFactory.getLogger().info("Removed custom role by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition queryCondition) throws Exception {
        // Only the ids are projected, and each goes through remove(String), so every matched role
        // loses its memberships and entries too, not just its row.
        for (Object id : getSession().getCustomRoleDAO().findInProjection(toEntityCondition(queryCondition), "id")) {
            remove((String) id);
        }
    }

    @Override
    public List<CustomRole> find(QueryCondition queryCondition) throws Exception {
        return toCustomRoles(getSession().getCustomRoleDAO().find(toEntityCondition(queryCondition)));
    }

    @Override
    public CustomRole findOne(QueryCondition queryCondition) throws Exception {
        return EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().findOne(toEntityCondition(queryCondition)));
    }

    @Override
    public DataList<CustomRole> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        DataList<CustomRoleEntity> entities = getSession().getCustomRoleDAO().findWithTotalCount(toEntityCondition(queryCondition));
        // The total comes from the DAO unchanged, so it counts all matches before paging, not just
        // the converted page.
        return new DataList<CustomRole>().list(toCustomRoles(entities.getList())).totalCount(entities.getTotalCount());
    }

    @Override
    public List<CustomRole> findByUser(String userId, QueryCondition queryCondition) throws Exception {
        // The sub query selects the distinct roleId values of this user's membership rows of type
        // CUSTOM, and the role's id must be among them, on top of the caller's restrictions.
        return find(toEntityCondition(queryCondition).addRestriction(RestrictionFactory.inQuery("id",
                createDistinctSubQuery("roleId", UserRoleMiddleEntity.class, RestrictionFactory.and(
                        RestrictionFactory.eq("userId", userId), RestrictionFactory.eq("roleType", RoleType.CUSTOM))))));
    }

    private static QueryCondition toEntityCondition(QueryCondition queryCondition) {
        // A null condition becomes an empty query, which matches every role.
        return queryCondition == null ? QueryFactory.create() : queryCondition.convertRestrictionColumnNames(EntityMapper.CUSTOM_ROLE_MAPPER.getMap());
    }

    private static List<CustomRole> toCustomRoles(List<CustomRoleEntity> entities) {
        List<CustomRole> result = new ArrayList<CustomRole>();
        for (CustomRoleEntity entity : entities) {
            result.add(EntityConvertUtil.toCustomRole(entity));
        }
        return result;
    }
}
