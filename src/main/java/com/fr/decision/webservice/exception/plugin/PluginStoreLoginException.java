package com.fr.decision.webservice.exception.plugin;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * The community account of the plug-in store cannot be signed in to.
 */
public class PluginStoreLoginException extends IntelligenceRuntimeException {

    public PluginStoreLoginException(String username) {
        // The user name goes into a plain English message; a null name reads as "null".
        super("the community account " + username + " cannot be confirmed: no community server is reached");
    }

    @Override
    public String errorCode() {
        return "21300061";
    }
}
