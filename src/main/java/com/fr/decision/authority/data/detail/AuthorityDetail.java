/*
 * Holds the three parts of one authority entry. Each is set by a chainable method returning this
 * same object or by a plain setter, so a detail can be built in one expression.
 */
package com.fr.decision.authority.data.detail;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;

/**
 * One authority entry as seen from a holder: its kind, its value, and (when known) the role the
 * holder has it through.
 */
public class AuthorityDetail {

    private AuthorityType authorityType;

    private AuthorityValue authorityValue;

    /**
     * Null when the role behind the entry is not known; nothing here fills it in.
     */
    private AuthoritySource authoritySource;

    public AuthorityDetail authorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
        return this;
    }

    public AuthorityDetail authorityValue(AuthorityValue authorityValue) {
        this.authorityValue = authorityValue;
        return this;
    }

    public AuthorityDetail authoritySource(AuthoritySource authoritySource) {
        this.authoritySource = authoritySource;
        return this;
    }

    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public void setAuthorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
    }

    public AuthorityValue getAuthorityValue() {
        return authorityValue;
    }

    public void setAuthorityValue(AuthorityValue authorityValue) {
        this.authorityValue = authorityValue;
    }

    public AuthoritySource getAuthoritySource() {
        return authoritySource;
    }

    public void setAuthoritySource(AuthoritySource authoritySource) {
        this.authoritySource = authoritySource;
    }

    @Override
    public String toString() {
        // Embeds the source's own toString, which in turn prints the whole department, post and
        // custom role, so one line can grow long. A missing part prints as null.
        return "AuthorityDetail{type=" + authorityType + ", value=" + authorityValue + ", source=" + authoritySource + "}";
    }
}
