package com.fr.decision.authority.controller.provider.expander;

/**
 * An authority expander that a plug-in adds through an authority expand types provider: a kind of
 * authority beyond the built-in ones.
 */
public interface AuthorityExpanderProvider {
}
