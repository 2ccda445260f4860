/*
 * Plugin hook that returns whether access is allowed for a given username, client IP and URL.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

public interface AccessProvider extends Mutable {

    String MARK_STRING = "AccessProvider";

    int CURRENT_LEVEL = 1;

    boolean access(String username, String ip, String url);
}
