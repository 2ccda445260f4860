/*
 * Maps each personnel data class (user, department, post, custom role, department role, extra
 * property) to and from its persistence entity, with one static method per direction. Every method
 * returns null for a null argument; otherwise it builds a fresh target and passes each getter's
 * result straight into the matching fluent setter, with no conversion in between. Both methods of
 * a pair copy the same set of fields, so a field added to one class needs a line in both methods
 * of its pair.
 */
package com.fr.decision.authority.util;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserEntity;

import java.util.List;

/**
 * Converts between the personnel data classes and their entities. A null input gives null.
 */
public class EntityConvertUtil {

    /**
     * Private so the static-only holder cannot be instantiated.
     */
    private EntityConvertUtil() {
    }

    /**
     * Copies id, names, password, contact fields, enable flag, aliases, language and the two
     * operation types; authority details are left unset here and are attached only by the
     * two-argument overload.
     */
    public static User toUser(UserEntity entity) {
        if (entity == null) {
            return null;
        }
        User user = new User().id(entity.getId()).userName(entity.getUserName()).realName(entity.getRealName())
                .password(entity.getPassword()).email(entity.getEmail()).mobile(entity.getMobile())
                .workPhone(entity.getWorkPhone()).enable(entity.isEnable())
                .userAlias(entity.getUserAlias()).realAlias(entity.getRealAlias())
                .creationType(entity.getCreationType()).lastOperationType(entity.getLastOperationType());
        // Language is set with a plain setter outside the fluent chain, which is why the chain's
        // result is held in a local first: the call must land on the same object that is returned.
        user.setLanguage(entity.getLanguage());
        return user;
    }

    /**
     * The user with the authority details found for him.
     */
    public static User toUser(UserEntity entity, List<AuthorityDetail> authorityDetails) {
        // Delegates so the field mapping lives in one place; a null entity yields null, and the
        // detail list is then dropped instead of being attached to anything.
        User user = toUser(entity);
        if (user != null) {
            // The list is attached as passed, null included; nothing here checks that the details
            // belong to this user.
            user.setAuthorityDetailList(authorityDetails);
        }
        return user;
    }

    /**
     * Reverse of toUser; here language goes into the fluent chain, so both directions carry the
     * same thirteen fields.
     */
    public static UserEntity toUserEntity(User user) {
        if (user == null) {
            return null;
        }
        return new UserEntity().id(user.getId()).userName(user.getUserName()).realName(user.getRealName())
                .password(user.getPassword()).email(user.getEmail()).mobile(user.getMobile())
                .workPhone(user.getWorkPhone()).language(user.getLanguage()).enable(user.isEnable())
                .userAlias(user.getUserAlias()).realAlias(user.getRealAlias())
                .creationType(user.getCreationType()).lastOperationType(user.getLastOperationType());
    }

    /**
     * parentId and fullPath are copied unchanged, so the department keeps its tree position
     * without any path being recomputed.
     */
    public static Department toDepartment(DepartmentEntity entity) {
        if (entity == null) {
            return null;
        }
        return new Department().id(entity.getId()).name(entity.getName()).alias(entity.getAlias())
                .parentId(entity.getParentId()).fullPath(entity.getFullPath()).description(entity.getDescription())
                .enable(entity.isEnable()).creationType(entity.getCreationType()).lastOperationType(entity.getLastOperationType());
    }

    public static DepartmentEntity toDepartmentEntity(Department department) {
        if (department == null) {
            return null;
        }
        return new DepartmentEntity().id(department.getId()).name(department.getName()).alias(department.getAlias())
                .parentId(department.getParentId()).fullPath(department.getFullPath()).description(department.getDescription())
                .enable(department.isEnable()).creationType(department.getCreationType()).lastOperationType(department.getLastOperationType());
    }

    /**
     * Post and custom role map the same seven fields: id, name, alias, description, enable and the
     * two operation types.
     */
    public static Post toPost(PostEntity entity) {
        if (entity == null) {
            return null;
        }
        return new Post().id(entity.getId()).name(entity.getName()).alias(entity.getAlias())
                .description(entity.getDescription()).enable(entity.isEnable())
                .creationType(entity.getCreationType()).lastOperationType(entity.getLastOperationType());
    }

    public static PostEntity toPostEntity(Post post) {
        if (post == null) {
            return null;
        }
        return new PostEntity().id(post.getId()).name(post.getName()).alias(post.getAlias())
                .description(post.getDescription()).enable(post.isEnable())
                .creationType(post.getCreationType()).lastOperationType(post.getLastOperationType());
    }

    public static CustomRole toCustomRole(CustomRoleEntity entity) {
        if (entity == null) {
            return null;
        }
        return new CustomRole().id(entity.getId()).name(entity.getName()).alias(entity.getAlias())
                .description(entity.getDescription()).enable(entity.isEnable())
                .creationType(entity.getCreationType()).lastOperationType(entity.getLastOperationType());
    }

    public static CustomRoleEntity toCustomRoleEntity(CustomRole customRole) {
        if (customRole == null) {
            return null;
        }
        return new CustomRoleEntity().id(customRole.getId()).name(customRole.getName()).alias(customRole.getAlias())
                .description(customRole.getDescription()).enable(customRole.isEnable())
                .creationType(customRole.getCreationType()).lastOperationType(customRole.getLastOperationType());
    }

    /**
     * Copies only id, department id, post id, full path and the two operation types; a department
     * role has no name, alias, description or enable flag in either direction.
     */
    public static DepRole toDepRole(DepRoleEntity entity) {
        if (entity == null) {
            return null;
        }
        return new DepRole().id(entity.getId()).departmentId(entity.getDepartmentId()).postId(entity.getPostId())
                .fullPath(entity.getFullPath()).creationType(entity.getCreationType()).lastOperationType(entity.getLastOperationType());
    }

    public static DepRoleEntity toDepRoleEntity(DepRole depRole) {
        if (depRole == null) {
            return null;
        }
        return new DepRoleEntity().id(depRole.getId()).departmentId(depRole.getDepartmentId()).postId(depRole.getPostId())
                .fullPath(depRole.getFullPath()).creationType(depRole.getCreationType()).lastOperationType(depRole.getLastOperationType());
    }

    /**
     * Five fields: id, name, value, related id and type; unlike the other classes there is no
     * creation or last operation type to copy.
     */
    public static ExtraProperty toExtraProperty(ExtraPropertyEntity entity) {
        if (entity == null) {
            return null;
        }
        return new ExtraProperty().id(entity.getId()).name(entity.getName()).value(entity.getValue())
                .relatedId(entity.getRelatedId()).type(entity.getType());
    }

    public static ExtraPropertyEntity toExtraPropertyEntity(ExtraProperty extraProperty) {
        if (extraProperty == null) {
            return null;
        }
        return new ExtraPropertyEntity().id(extraProperty.getId()).name(extraProperty.getName()).value(extraProperty.getValue())
                .relatedId(extraProperty.getRelatedId()).type(extraProperty.getType());
    }
}
