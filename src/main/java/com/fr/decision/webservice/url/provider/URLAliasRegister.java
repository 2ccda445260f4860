package com.fr.decision.webservice.url.provider;

/**
 * A plug-in part that registers URL aliases of the decision pages.
 */
public interface URLAliasRegister {
}
