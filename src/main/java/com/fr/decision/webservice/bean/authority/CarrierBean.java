/*
 * Pairs any BaseBean, the carrier, with the PrivilegeBean that applies to it; the no-argument
 * constructor leaves both null until they are set.
 */
package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

public class CarrierBean extends BaseBean {
    private static final long serialVersionUID = 8842513000306316157L;
    private BaseBean carrier = null;
    private PrivilegeBean privilege = null;

    public CarrierBean() {

    }

    /**
     * Stores both references as given, with no null checks or copying, so later edits to either
     * object show through the getters.
     */
    public CarrierBean(BaseBean carrier, PrivilegeBean privilege) {
        this.carrier = carrier;
        this.privilege = privilege;
    }

    public BaseBean getCarrier() {
        return carrier;
    }

    public void setCarrier(BaseBean carrier) {
        this.carrier = carrier;
    }

    public PrivilegeBean getPrivilege() {
        return privilege;
    }

    public void setPrivilege(PrivilegeBean privilege) {
        this.privilege = privilege;
    }

}
