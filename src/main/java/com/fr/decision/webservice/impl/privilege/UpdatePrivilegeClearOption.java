package com.fr.decision.webservice.impl.privilege;

/**
 * What else an authority update clears: the carrier's entries on the node's descendants, and the
 * entries of the department posts below the carrier on the node.
 */
public class UpdatePrivilegeClearOption {

    private final boolean clearChildNodeAuth;

    private final boolean clearChildDepAuth;

    /**
     * Both flags are fixed at construction; false leaves the entries of that kind as they are.
     */
    public UpdatePrivilegeClearOption(boolean clearChildNodeAuth, boolean clearChildDepAuth) {
        this.clearChildNodeAuth = clearChildNodeAuth;
        this.clearChildDepAuth = clearChildDepAuth;
    }

    public boolean isClearChildNodeAuth() {
        return clearChildNodeAuth;
    }

    public boolean isClearChildDepAuth() {
        return clearChildDepAuth;
    }
}
