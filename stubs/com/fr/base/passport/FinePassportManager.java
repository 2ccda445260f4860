// Stand-in for the platform's passport (community account) manager: keeps the listeners told of a
// passport login. The community server cannot be had here, so no login happens in this program.
package com.fr.base.passport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the passport manager: the listeners to be told of a passport login.
 */
public class FinePassportManager {

    private static final FinePassportManager INSTANCE = new FinePassportManager();

    private final List<FinePassportListenerAdapter> listeners = new CopyOnWriteArrayList<FinePassportListenerAdapter>();

    public static FinePassportManager getInstance() {
        return INSTANCE;
    }

    public void addPassportListener(FinePassportListenerAdapter listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Signs in to the community account: the community server cannot be had here, so every
     * sign-in is refused with -1 (no user id).
     */
    public int login(String username, String password) {
        return -1;
    }

    /**
     * Signs out of the community account; as no sign-in is ever accepted, no account is held.
     */
    public void logout() {
    }
}
