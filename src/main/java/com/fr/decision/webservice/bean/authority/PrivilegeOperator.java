package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * What an authority query works on: a carrier (its type "user", "department" or "role" and its
 * id; a department post's id is made by WebServiceUtils.createUniquePostId), the external
 * privilege type and an entity of that type.
 */
public class PrivilegeOperator extends BaseBean {

    private static final long serialVersionUID = -3021574658190230474L;

    /**
     * Must be "user", "department" or "role"; RoleCheckerType.fromCarrierType throws on any other
     * value.
     */
    private String carrierType;

    /**
     * For a department, this is the unique post id, which
     * WebServiceUtils.parseUniqueDepartmentPostId splits back.
     */
    private String carrierId;

    private String externalType;

    private String entityId;

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getExternalType() {
        return externalType;
    }

    public void setExternalType(String externalType) {
        this.externalType = externalType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
