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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the authority entity types that the external authority controllers register for their
 * data classes.
 */
public class AuthorityControllerImpl implements AuthorityController {

    public static final int DEFAULT_ENTITY_TYPE = 0;

    private final Map<Class, Integer> entityTypes = new ConcurrentHashMap<Class, Integer>();

    private final ControllerSession session;

    public AuthorityControllerImpl(ControllerSession session) {
        this.session = session;
    }

    /**
     * Registers the entity type of an external authority's data class.
     */
    public void registerEntityType(Class cls, int authorityEntityType) {
        entityTypes.put(cls, authorityEntityType);
    }

    @Override
    public int getAuthorityEntityType(Class cls) {
        if (cls == null) {
            return DEFAULT_ENTITY_TYPE;
        }
        Integer type = entityTypes.get(cls);
        if (type == null) {
            throw new IllegalArgumentException("no authority entity type registered for " + cls.getName());
        }
        return type;
    }

    @Override
    public void clearDepAuthorityValue(String departmentId, String postId) throws Exception {
        Restriction depRoles;
        if (StringUtils.isEmpty(departmentId) && StringUtils.isEmpty(postId)) {
            SubQuery existing = new SubQuery();
            existing.setEntityClass(DepRoleEntity.class);
            existing.setColumn(new DataColumn("id", "distinct"));
            existing.setRestriction(RestrictionFactory.neq("id", null));
            depRoles = RestrictionFactory.notInQuery("roleId", existing);
        } else {
            SubQuery roles = new SubQuery();
            roles.setEntityClass(DepRoleEntity.class);
            roles.setColumn(new DataColumn("id", "distinct"));
            roles.setRestriction(RestrictionFactory.and(RestrictionFactory.eq("departmentId", departmentId),
                    RestrictionFactory.eq("postId", postId == null ? "" : postId)));
            depRoles = RestrictionFactory.inQuery("roleId", roles);
        }
        session.getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(depRoles));
    }
}
