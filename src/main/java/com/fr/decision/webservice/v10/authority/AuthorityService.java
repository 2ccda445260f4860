/*
 * Serves the privilege screens through one eagerly built instance whose map of external privilege
 * types, keyed by each type's externalType() string, is filled by three register calls in the
 * constructor. Each public method first resolves the type from a request string, then dispatches
 * on the carrier type: "user" and "role" go to the type's user and custom-role calls, and any
 * other string goes to the department branch, which parses the carrier id into a department and
 * post or fails. Reads turn found authorities into PrivilegeBean objects that separate a carrier's
 * own details from those it gets through roles. Writes go one detail at a time through updateOne.
 * The global settings are read from and written to the platform's authorize attributes and the
 * template authority configuration.
 */
package com.fr.decision.webservice.v10.authority;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.detail.AuthoritySource;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authorize.AuthorizeAttr;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.TemplateAuthConfig;
import com.fr.decision.webservice.annotation.RoleCheckerType;
import com.fr.decision.webservice.bean.authority.AuthorityConfigBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.bean.authority.PrivilegeSourceBean;
import com.fr.decision.webservice.bean.authority.ReuseBean;
import com.fr.decision.webservice.impl.privilege.UpdatePrivilegeClearOption;
import com.fr.decision.webservice.impl.privilege.external.ConnectionAuthPrivilegeType;
import com.fr.decision.webservice.impl.privilege.external.CustomRoleGradeAuthPrivilegeType;
import com.fr.decision.webservice.impl.privilege.external.DepRoleGradeAuthPrivilegeType;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The privilege jobs: the authorities a carrier (a user, a department or department post, a custom
 * role) holds on the entities of an external privilege type, and the carriers of an entity; giving,
 * taking away, clearing and copying them; the global authority settings.
 */
public class AuthorityService {

    /**
     * The three carrier type strings are compared with equals against request values; any string
     * other than the user and role values falls to the department branch, which throws unless it
     * equals CARRIER_DEPARTMENT.
     */
    public static final String CARRIER_USER = "user";

    public static final String CARRIER_DEPARTMENT = "department";

    public static final String CARRIER_ROLE = "role";

    /**
     * Built when the class loads, so the types are registered once, before any caller can reach
     * getInstance.
     */
    private static final AuthorityService INSTANCE = new AuthorityService();

    /**
     * Insertion order is kept; registering a second type with the same key replaces the first in
     * place.
     */
    private final Map<String, ExternalPrivilegeType<? extends BaseAuthority>> types = new LinkedHashMap<String, ExternalPrivilegeType<? extends BaseAuthority>>();

    /**
     * Private, so getInstance is the only way to get the registered types.
     */
    private AuthorityService() {
        register(ConnectionAuthPrivilegeType.KEY);
        register(CustomRoleGradeAuthPrivilegeType.KEY);
        register(DepRoleGradeAuthPrivilegeType.KEY);
    }

    public static AuthorityService getInstance() {
        return INSTANCE;
    }

    private void register(ExternalPrivilegeType<? extends BaseAuthority> type) {
        // The key is the type's own externalType() string, which getType later matches against the
        // request's external type.
        types.put(type.externalType(), type);
    }

    private ExternalPrivilegeType<? extends BaseAuthority> getType(String externalType) {
        ExternalPrivilegeType<? extends BaseAuthority> type = types.get(externalType);
        // An unknown external type, null included, fails here with a message, before any find,
        // clear or update is attempted.
        if (type == null) {
            throw new IllegalArgumentException("unknown external privilege type " + externalType);
        }
        return type;
    }

    /* ****************************** by carrier ****************************** */

    /**
     * Clears every authority of the external type that the carrier holds; returns what it holds
     * afterwards (a user keeps what his roles give him).
     */
    public List<PrivilegeBean> authorityRecovery(PrivilegeOperator operator) throws Exception {
        // The type is resolved before the carrier branch, so an unknown external type clears
        // nothing.
        ExternalPrivilegeType<? extends BaseAuthority> type = getType(operator.getExternalType());
        String carrierId = operator.getCarrierId();
        if (CARRIER_USER.equals(operator.getCarrierType())) {
            type.clearByUser(carrierId);
        } else if (CARRIER_ROLE.equals(operator.getCarrierType())) {
            type.clearByCustomRole(carrierId);
        } else {
            // An unknown carrier type throws inside parseDepRole, so nothing is cleared for it.
            DepRole depRole = parseDepRole(operator.getCarrierType(), carrierId);
            type.clearByDepartmentPost(depRole.getDepartmentId(), depRole.getPostId());
        }
        // Reads back through the same operator, so an entity id set on it also narrows the
        // returned list to that entity.
        return getAuthorityEntityByCarrier(operator);
    }

    /**
     * The entities of the external type, each with the carrier's own values and (for a user) the
     * values he has through his department posts and custom roles.
     */
    public List<PrivilegeBean> getAuthorityEntityByCarrier(PrivilegeOperator carrier) throws Exception {
        ExternalPrivilegeType<? extends BaseAuthority> type = getType(carrier.getExternalType());
        // An empty condition returns every entity of the type; an entity id narrows the result to
        // that single id.
        QueryCondition condition = QueryFactory.create();
        if (StringUtils.isNotEmpty(carrier.getEntityId())) {
            condition.addRestriction(RestrictionFactory.eq("id", carrier.getEntityId()));
        }
        List<PrivilegeBean> result = new ArrayList<PrivilegeBean>();
        // find chooses the user, custom-role or department-post query from the carrier type, and
        // each result becomes a bean with own values and inherited sources.
        for (BaseAuthority authority : find(type, carrier.getCarrierType(), carrier.getCarrierId(), condition)) {
            result.add(toPrivilegeBean(authority));
        }
        return result;
    }

    /**
     * Sets the carrier's values on the entity named by privilege's id; a value that is neither
     * ACCEPT (1) nor REJECT (2) takes the carrier's entry away.
     */
    public void updateAuthorityEntityByCarrier(String userId, String carrierType, String carrierId, PrivilegeBean privilege,
                                               String externalType) throws Exception {
        // Here the privilege id names the entity (node) and carrierId the holder; the values are
        // written one at a time by update.
        update(getType(externalType), carrierType, carrierId, privilege.getId(), privilege.getValues());
    }

    /* ****************************** by entity ****************************** */

    /**
     * The carriers of the operator's carrier type that the user manages, searched by name and
     * paged (page from 1), each with its privilege on the entity: {"total", "items"}, an item
     * being {"carrierId", "name", "privilege"}.
     */
    public Map<String, Object> getCarriersByEntity(String userId, PrivilegeOperator entity, int page, int count,
                                                   String keyword) throws Exception {
        ExternalPrivilegeType<? extends BaseAuthority> type = getType(entity.getExternalType());
        // The map keeps a stable insertion order, so the paging below is repeatable between calls.
        Map<String, String> carriers = managedCarriers(userId, entity.getCarrierType(), keyword);
        List<String> ids = new ArrayList<String>(carriers.keySet());
        // Example: 25 carriers, page 2, count 10 gives from = min(25, 10) = 10 and to = min(25,
        // 20) = 20, so items 11 to 20. A page of 0 or less clamps from to 0, and a page past the
        // end makes from equal the size, giving an empty page.
        int from = Math.min(ids.size(), Math.max(0, (page - 1) * count));
        // A count of zero or less also makes from 0, because (page - 1) * count is not positive,
        // so every carrier is returned.
        int to = count > 0 ? Math.min(ids.size(), from + count) : ids.size();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String carrierId : ids.subList(from, to)) {
            // One query per carrier on the page, each restricted to the requested entity id.
            BaseAuthority[] found = find(type, entity.getCarrierType(), carrierId,
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entity.getEntityId())));
            // A carrier with no authority on the entity still appears, with an empty bean; setId
            // then gives both cases the entity id.
            PrivilegeBean privilege = found.length > 0 ? toPrivilegeBean(found[0]) : new PrivilegeBean();
            privilege.setId(entity.getEntityId());
            items.add(item(entity.getCarrierType(), carrierId, carriers.get(carrierId), privilege));
        }
        Map<String, Object> result = new HashMap<String, Object>();
        // total counts every matching carrier, not only the ones on this page.
        result.put("total", ids.size());
        result.put("items", items);
        return result;
    }

    /**
     * Every carrier that holds an entry of the external type on the entity: items
     * {"carrierType", "carrierId", "name", "privilege"}.
     */
    public List<Map<String, Object>> getAuthorityCarrierByEntity(PrivilegeOperator entity) throws Exception {
        // Walks every user, custom role and department post, with one record query each, and keeps
        // only those holding a record on the entity.
        ExternalPrivilegeType<? extends BaseAuthority> type = getType(entity.getExternalType());
        AuthorityContext context = AuthorityContext.getInstance();
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (User user : context.getUserController().find(QueryFactory.create())) {
            // For users, and for custom roles below, the carrier id and the record's role id are
            // the same id.
            addHolder(result, type, entity.getEntityId(), CARRIER_USER, user.getId(), user.getId(), RoleType.USER, user.getUserName());
        }
        for (CustomRole role : context.getCustomRoleController().find(QueryFactory.create())) {
            addHolder(result, type, entity.getEntityId(), CARRIER_ROLE, role.getId(), role.getId(), RoleType.CUSTOM, role.getName());
        }
        for (DepRole depRole : allDepRoles()) {
            // A department carrier is reported by carrierIdOf, the department id or unique
            // department-post id, while its records are looked up by the DepRole's own id.
            addHolder(result, type, entity.getEntityId(), CARRIER_DEPARTMENT, carrierIdOf(depRole), depRole.getId(), RoleType.DEP,
                    DepRoleGradeAuthPrivilegeType.KEY.getDetailNodeName(depRole.getId()));
        }
        return result;
    }

    /**
     * Sets the values of the carrier named by privilege's id on the entity.
     */
    public void updateCarrierAuthorityByEntity(String userId, String carrierType, String entityId, PrivilegeBean privilege,
                                               String externalType) throws Exception {
        // The reverse of updateAuthorityEntityByCarrier: the privilege id names the carrier and
        // entityId names the node.
        update(getType(externalType), carrierType, privilege.getId(), entityId, privilege.getValues());
    }

    /* ****************************** reuse and settings ****************************** */

    /**
     * Gives each target carrier the source carrier's own authorities of the external type in place
     * of its own; the user must manage the source and every target.
     */
    public void setAuthorityReuse(String userId, ReuseBean reuse) throws Exception {
        ExternalPrivilegeType<? extends BaseAuthority> type = getType(reuse.getExternalType());
        String carrierType = reuse.getCarrierType();
        // checkAuthority runs for the source and every target before any target is cleared or
        // written.
        RoleCheckerType.checkAuthority(userId, reuse.getSourceId(), carrierType);
        for (String targetId : reuse.getTargetIds()) {
            RoleCheckerType.checkAuthority(userId, targetId, carrierType);
        }
        // Records are read by role id: a department carrier's id is first resolved to its stored
        // DepRole id. They are read once, before the loop, so later clearing does not change what
        // is copied.
        List<AuthorityRecord> records = type.findAuthorityRecordByRoleId(roleIdOf(carrierType, reuse.getSourceId()), roleTypeOf(carrierType));
        for (String targetId : reuse.getTargetIds()) {
            PrivilegeOperator target = new PrivilegeOperator();
            target.setCarrierType(carrierType);
            target.setCarrierId(targetId);
            target.setExternalType(reuse.getExternalType());
            // Clearing first makes the copy replace the target's own entries instead of merging
            // with them.
            authorityRecovery(target);
            for (AuthorityRecord record : records) {
                // Each source record becomes one detail with the same type and value, written
                // through the same path as a single update.
                updateOne(type, carrierType, targetId, record.getAuthorityEntityId(),
                        new AuthorityDetail().authorityType(record.getAuthorityType()).authorityValue(record.getAuthorityValue()));
            }
        }
    }

    public AuthorityConfigBean getAuthorityConfig() {
        // The grade, edit-report and data-connection flags come from the authorize attributes; the
        // template flag comes from TemplateAuthConfig.
        AuthorizeAttr attr = FSConfig.getInstance().getAuthorizeAttr();
        AuthorityConfigBean bean = new AuthorityConfigBean();
        bean.setGradeAuthority(attr.isGradeAuthority());
        bean.setEditReportAuthority(attr.isEditReportAuthority());
        bean.setDataConnectionAuthority(attr.isDataConnectionAuthority());
        bean.setTemplateAuthority(TemplateAuthConfig.getInstance().getTempAuthOpen());
        return bean;
    }

    /**
     * Stores the settings; grade and edit-report authority stay off without the licence's
     * multi-privilege function.
     */
    public void setAuthorityConfig(AuthorityConfigBean bean) {
        AuthorizeAttr attr = FSConfig.getInstance().getAuthorizeAttr();
        attr.setGradeAuthority(bean.isGradeAuthority());
        attr.setEditReportAuthority(bean.isEditReportAuthority());
        attr.setDataConnectionAuthority(bean.isDataConnectionAuthority());
        TemplateAuthConfig.getInstance().setTempAuthOpen(bean.isTemplateAuthority());
        // Marks the template setting as configured whatever value was stored.
        TemplateAuthConfig.getInstance().setConfiguredOnce(true);
    }

    /* ****************************** helpers ****************************** */

    private BaseAuthority[] find(ExternalPrivilegeType<? extends BaseAuthority> type, String carrierType, String carrierId,
                                 QueryCondition condition) throws Exception {
        if (CARRIER_USER.equals(carrierType)) {
            return type.findByUser(carrierId, condition);
        }
        if (CARRIER_ROLE.equals(carrierType)) {
            return type.findByCustomRole(carrierId, condition);
        }
        // Any carrier type other than user and role reaches parseDepRole, which rejects it unless
        // it is the department type.
        return type.findByDepartmentPost(parseDepRole(carrierType, carrierId), condition);
    }

    private void update(ExternalPrivilegeType<? extends BaseAuthority> type, String carrierType, String carrierId, String nodeId,
                        PrivilegeDetailBean[] values) throws Exception {
        for (PrivilegeDetailBean value : values) {
            // An unknown type throws. The details before it in the array were already written by
            // updateOne, so a failing request can leave a partial update.
            AuthorityType authorityType = AuthorityType.fromInteger(value.getPrivilegeType());
            if (authorityType == null) {
                throw new IllegalArgumentException("unknown privilege type " + value.getPrivilegeType());
            }
            updateOne(type, carrierType, carrierId, nodeId, new AuthorityDetail().authorityType(authorityType)
                    .authorityValue(AuthorityValue.fromInteger(value.getPrivilegeValue())));
        }
    }

    private void updateOne(ExternalPrivilegeType<? extends BaseAuthority> type, String carrierType, String carrierId, String nodeId,
                           AuthorityDetail detail) throws Exception {
        // Every write in this class uses the same option, with both flags false.
        UpdatePrivilegeClearOption option = new UpdatePrivilegeClearOption(false, false);
        if (CARRIER_USER.equals(carrierType)) {
            type.updateByUser(carrierId, nodeId, detail, option);
        } else if (CARRIER_ROLE.equals(carrierType)) {
            type.updateByCustomRole(carrierId, nodeId, detail, option);
        } else {
            type.updateByDepartmentPost(parseDepRole(carrierType, carrierId), nodeId, detail, option);
        }
    }

    /**
     * Guards every department branch: the carrier id is then split into department and post ids by
     * WebServiceUtils.
     */
    private static DepRole parseDepRole(String carrierType, String carrierId) {
        if (!CARRIER_DEPARTMENT.equals(carrierType)) {
            throw new IllegalArgumentException("unknown carrier type " + carrierType);
        }
        return WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
    }

    /**
     * Anything other than user or role maps to DEP without a check; roleIdOf then rejects a wrong
     * type through parseDepRole.
     */
    private static RoleType roleTypeOf(String carrierType) {
        if (CARRIER_USER.equals(carrierType)) {
            return RoleType.USER;
        }
        return CARRIER_ROLE.equals(carrierType) ? RoleType.CUSTOM : RoleType.DEP;
    }

    private static String roleIdOf(String carrierType, String carrierId) throws Exception {
        // Users and custom roles are keyed in the records by the carrier id itself.
        if (roleTypeOf(carrierType) != RoleType.DEP) {
            return carrierId;
        }
        DepRole parsed = parseDepRole(carrierType, carrierId);
        // A department carrier needs the stored DepRole's id, looked up by the parsed department
        // and post; no such post throws.
        DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(parsed.getDepartmentId(), parsed.getPostId());
        if (depRole == null) {
            throw new IllegalArgumentException("no department post " + carrierId);
        }
        return depRole.getId();
    }

    private static String carrierIdOf(DepRole depRole) {
        // A DepRole with no post is named by its department id alone; with a post, by the combined
        // unique id, the form parseDepRole reads back.
        return StringUtils.isEmpty(depRole.getPostId()) ? depRole.getDepartmentId()
                : WebServiceUtils.createUniquePostId(depRole.getDepartmentId(), depRole.getPostId());
    }

    private static List<DepRole> allDepRoles() throws Exception {
        List<DepRole> result = new ArrayList<DepRole>();
        // Department posts are gathered from the grade authorities whose role type is DEP.
        for (GradeAuthority authority : AuthorityContext.getInstance().getGradeAuthorityController()
                .find(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)))) {
            DepRole depRole = authority.getDepRole();
            // The root department is left out.
            if (!AbstractController.ROOT_DEPARTMENT_ID.equals(depRole.getDepartmentId())) {
                result.add(depRole);
            }
        }
        return result;
    }

    /**
     * The carriers of the type that the user manages whose name holds the keyword, by id, in order.
     */
    private Map<String, String> managedCarriers(String userId, String carrierType, String keyword) throws Exception {
        Map<String, String> carriers = new LinkedHashMap<String, String>();
        // An admin sees every user and every department post; any other user sees only those the
        // grade controller returns for them.
        boolean admin = UserService.getInstance().isAdmin(userId);
        GradeAuthorityController grade = AuthorityContext.getInstance().getGradeAuthorityController();
        if (CARRIER_USER.equals(carrierType)) {
            // Users are sorted by user name, and a keyword adds a like restriction on the name.
            QueryCondition condition = QueryFactory.create().addSort("userName");
            if (StringUtils.isNotEmpty(keyword)) {
                condition.addRestriction(RestrictionFactory.like("userName", keyword));
            }
            List<User> users = admin ? AuthorityContext.getInstance().getUserController().find(condition)
                    : grade.findUserWithNoRole(userId, condition).getList();
            for (User user : users) {
                carriers.put(user.getId(), user.getUserName());
            }
        } else if (CARRIER_ROLE.equals(carrierType)) {
            // For custom roles, both the manager scope and the keyword filter are left to the
            // controller.
            for (CustomRole role : ControllerFactory.getInstance()
                    .getCustomRoleController(userId).getAllCustomRoles(userId, keyword)) {
                carriers.put(role.getId(), role.getName());
            }
        } else {
            List<DepRole> depRoles = admin ? allDepRoles() : grade.findManagerDepRole(QueryFactory.create(), userId);
            for (DepRole depRole : depRoles) {
                String name = DepRoleGradeAuthPrivilegeType.KEY.getDetailNodeName(depRole.getId());
                // Department names are filtered in memory with a case-sensitive contains; a null
                // or empty keyword keeps all of them.
                if (StringUtils.isEmpty(keyword) || name.contains(keyword)) {
                    // Two DepRoles giving the same carrier id keep the first position and the last
                    // name.
                    carriers.put(carrierIdOf(depRole), name);
                }
            }
        }
        return carriers;
    }

    private static void addHolder(List<Map<String, Object>> result, ExternalPrivilegeType<? extends BaseAuthority> type, String entityId,
                                  String carrierType, String carrierId, String roleId, RoleType roleType, String name) throws Exception {
        List<PrivilegeDetailBean> values = new ArrayList<PrivilegeDetailBean>();
        for (AuthorityRecord record : type.findAuthorityRecordByRoleId(roleId, roleType)) {
            // A null entity id matches nothing, and records of other entities are skipped.
            if (entityId != null && entityId.equals(record.getAuthorityEntityId())) {
                values.add(new PrivilegeDetailBean(record.getAuthorityType().toInteger(), record.getAuthorityValue().toInteger()));
            }
        }
        // A carrier with no record on the entity is left out of the result entirely.
        if (!values.isEmpty()) {
            PrivilegeBean privilege = new PrivilegeBean();
            privilege.setId(entityId);
            privilege.setValues(values.toArray(new PrivilegeDetailBean[0]));
            // Always high-lit, since only the carrier's own records are listed here.
            privilege.setHighLight(true);
            result.add(item(carrierType, carrierId, name, privilege));
        }
    }

    private static Map<String, Object> item(String carrierType, String carrierId, String name, PrivilegeBean privilege) {
        // A LinkedHashMap keeps the keys in this order in the output.
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("carrierType", carrierType);
        item.put("carrierId", carrierId);
        item.put("name", name);
        item.put("privilege", privilege);
        return item;
    }

    /**
     * The carrier's own details become the values (high-lit when there is one); details it has
     * through a role become the sources, with the role's name.
     */
    private static PrivilegeBean toPrivilegeBean(BaseAuthority authority) {
        List<PrivilegeDetailBean> values = new ArrayList<PrivilegeDetailBean>();
        List<PrivilegeSourceBean> sources = new ArrayList<PrivilegeSourceBean>();
        for (AuthorityDetail detail : authority.getAuthorityDetailList()) {
            // A detail missing its type or its value is dropped from both values and sources.
            if (detail.getAuthorityType() == null || detail.getAuthorityValue() == null) {
                continue;
            }
            int type = detail.getAuthorityType().toInteger();
            int value = detail.getAuthorityValue().toInteger();
            AuthoritySource source = detail.getAuthoritySource();
            // A detail with no source belongs to the carrier itself.
            if (source == null) {
                values.add(new PrivilegeDetailBean(type, value));
                continue;
            }
            PrivilegeSourceBean bean = new PrivilegeSourceBean(type, value);
            // A custom-role source adds the role's name. Otherwise a department source adds
            // "department,post", for example "Sales,Lead", or just "Sales" without a post. A
            // source with neither is still listed, with empty name lists.
            if (source.getRoleType() == RoleType.CUSTOM && source.getCustomRole() != null) {
                bean.getRoleNames().add(source.getCustomRole().getName());
            } else if (source.getDepartment() != null) {
                String post = source.getPost() == null ? "" : "," + source.getPost().getName();
                bean.getDepartPostNames().add(source.getDepartment().getName() + post);
            }
            sources.add(bean);
        }
        PrivilegeBean bean = new PrivilegeBean();
        bean.setId(authority.getId());
        bean.setValues(values.toArray(new PrivilegeDetailBean[0]));
        bean.setAuthSources(sources.toArray(new PrivilegeSourceBean[0]));
        // High-lit only when the carrier holds at least one detail of its own.
        bean.setHighLight(!values.isEmpty());
        return bean;
    }
}
