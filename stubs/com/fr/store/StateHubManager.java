// Stand-in for the platform's state store manager.
package com.fr.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's state store: gives the named in-process store service, made on the
 * first request. One machine, so no store is shared with another.
 */
public class StateHubManager {

    private static final Map<String, StateHubService> SERVICES = new ConcurrentHashMap<String, StateHubService>();

    private StateHubManager() {
    }

    public static StateHubService applyForService(String name) {
        StateHubService service = SERVICES.get(name);
        if (service == null) {
            SERVICES.putIfAbsent(name, new StateHubService(name));
            service = SERVICES.get(name);
        }
        return service;
    }
}
