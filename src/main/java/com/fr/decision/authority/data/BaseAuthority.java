package com.fr.decision.authority.data;

/**
 * Something authorities are granted on (an authority entity): its id is the authority entity id
 * of the grants, and a query fills in the details a role holds on it.
 */
public abstract class BaseAuthority extends AuthorityDetailRecord {
}
