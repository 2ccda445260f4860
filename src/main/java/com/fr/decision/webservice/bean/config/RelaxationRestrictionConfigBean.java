/*
 * Adds a collection of relaxation template names to the settings of TempRestrictionConfigBean.
 */
package com.fr.decision.webservice.bean.config;

import java.util.Collection;
import java.util.Collections;

public class RelaxationRestrictionConfigBean extends TempRestrictionConfigBean {
    /**
     * Defaults to Collections.emptyList(), which is immutable, so adding to it throws
     * UnsupportedOperationException; a new collection has to be set first.
     */
    private Collection<String> relaxationTemps = Collections.emptyList();

    public Collection<String> getRelaxationTemps() {
        return relaxationTemps;
    }

    public void setRelaxationTemps(Collection<String> relaxationTemps) {
        this.relaxationTemps = relaxationTemps;
    }
}
