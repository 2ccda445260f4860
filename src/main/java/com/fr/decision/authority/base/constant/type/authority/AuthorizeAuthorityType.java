package com.fr.decision.authority.base.constant.type.authority;

/**
 * The authority to manage (authorize) others: grade authority over departments, posts, roles and
 * users.
 */
public class AuthorizeAuthorityType extends AuthorityType {

    /**
     * The only instance, since the constructor is private. It is stored as 3.
     */
    public static final AuthorizeAuthorityType TYPE = new AuthorizeAuthorityType();

    private AuthorizeAuthorityType() {
        super(3);
    }
}
