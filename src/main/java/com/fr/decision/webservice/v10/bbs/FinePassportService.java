package com.fr.decision.webservice.v10.bbs;

import com.fr.decision.webservice.exception.plugin.PluginStoreLoginException;

import javax.servlet.http.HttpServletResponse;

/**
 * The community account (passport) of the plug-in store.
 */
public class FinePassportService {

    private static final FinePassportService INSTANCE = new FinePassportService();

    public static FinePassportService getInstance() {
        return INSTANCE;
    }

    private FinePassportService() {
    }

    /**
     * Takes over an account the browser signed in to at the community site. The account would
     * have to be confirmed by the community server, which is not reached here, so it is refused.
     */
    public void fastLogin(int uid, String username, HttpServletResponse res) {
        // Always refused, whatever the uid or name, since the account cannot be confirmed here;
        // the response is left untouched.
        throw new PluginStoreLoginException(username);
    }
}
