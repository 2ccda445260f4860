/*
 * Signals a cluster redirect whose parameters are invalid, and reports the fixed error code
 * 22200009 to the JSON error response.
 */
package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;

public class ClusterRedirectParametersException extends IntelligenceLocalizedException {

    private static final long serialVersionUID = 3695777837288002778L;

    /**
     * Resolved once when the class is initialized, so the no-argument constructor always reuses
     * that text.
     */
    private static final String MSG = InterProviderFactory.getProvider().getLocText("Dec-Cluster_Redirect_Parameters_Error");

    public ClusterRedirectParametersException() {
        // Passes the resolved text together with its locale key.
        super(MSG, "Dec-Cluster_Redirect_Parameters_Error");
    }

    public ClusterRedirectParametersException(String msg) {
        super(msg);
    }

    @Override
    public String errorCode() {
        return "22200009";
    }
}
