package com.fr.decision.authority.data;

import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.stable.db.data.BaseDataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored record that may carry the authority details found for it by a query (for example the
 * grants that make a user hold an authority).
 */
public abstract class AuthorityDetailRecord extends BaseDataRecord {

    /**
     * Never null: it starts empty, and setting null replaces it with an empty list.
     */
    private List<AuthorityDetail> authorityDetailList = new ArrayList<AuthorityDetail>();

    public List<AuthorityDetail> getAuthorityDetailList() {
        return authorityDetailList;
    }

    public void setAuthorityDetailList(List<AuthorityDetail> authorityDetailList) {
        // A given list is kept as the same object, so later changes to it show here.
        this.authorityDetailList = authorityDetailList == null ? new ArrayList<AuthorityDetail>() : authorityDetailList;
    }
}
