package com.fr.decision.authority.base.extra.type;

/**
 * Extra properties of users (product types, password change time, ...).
 */
public class UserPropertyType extends ExtraPropertyType {

    /**
     * The only instance, stored as 1. The user property queries match on this type.
     */
    public static final UserPropertyType TYPE = new UserPropertyType();

    private UserPropertyType() {
        super(1);
    }
}
