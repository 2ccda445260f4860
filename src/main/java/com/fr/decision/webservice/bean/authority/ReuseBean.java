package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * Copies the authorities of one carrier, of one external privilege type, onto other carriers of
 * the same carrier type (their own authorities of that type are replaced).
 */
public class ReuseBean extends BaseBean {

    private static final long serialVersionUID = 6148093322510394217L;

    /**
     * One carrier type applies to the source and to every target.
     */
    private String carrierType;

    private String sourceId;

    /**
     * Never null: it starts empty, and setting null stores an empty array, so callers can loop
     * over it without a null check.
     */
    private String[] targetIds = new String[0];

    private String externalType;

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String[] getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String[] targetIds) {
        this.targetIds = targetIds == null ? new String[0] : targetIds;
    }

    public String getExternalType() {
        return externalType;
    }

    public void setExternalType(String externalType) {
        this.externalType = externalType;
    }
}
