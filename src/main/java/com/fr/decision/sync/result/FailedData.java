/*
 * Records one rejected row, with the exception's reason and detail keys turned into localized text
 * at creation. The static create is the only way to fill the fields, since there are no setters.
 * equals and hashCode both use all four fields, so two failures alike in type, name, reason and
 * detail count as one in a hash set.
 */
package com.fr.decision.sync.result;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.webservice.exception.sync.SyncIdCheckException;
import com.fr.locale.InterProviderFactory;

import java.io.Serializable;
import java.util.Objects;

/**
 * A row a sync could not take: the kind of role, its name, the reason and the detail (with the
 * ids or names in conflict put in).
 */
public class FailedData implements Serializable {

    private static final long serialVersionUID = 1L;

    private RoleType type;
    private String name;
    private String reason;
    private String detail;

    public static FailedData create(RoleType type, String name, SyncIdCheckException e, String... parameters) {
        FailedData data = new FailedData();
        data.type = type;
        data.name = name;
        // The reason is always looked up, with no parameters put into it.
        data.reason = InterProviderFactory.getProvider().getLocText(e.getReason());
        // A null or empty detail key gives "" without any lookup, and the parameters are then
        // ignored; otherwise the parameters are filled into the detail text.
        data.detail = e.getDetail() == null || e.getDetail().isEmpty() ? ""
                : InterProviderFactory.getProvider().getLocText(e.getDetail(), parameters);
        return data;
    }

    public RoleType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FailedData)) {
            return false;
        }
        FailedData other = (FailedData) obj;
        return type == other.type && Objects.equals(name, other.name) && Objects.equals(reason, other.reason)
                && Objects.equals(detail, other.detail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, reason, detail);
    }
}
