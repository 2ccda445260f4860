// Stand-in for the platform's web socket helpers: the sessions of the web socket store service.
package com.fr.web.socketio;

import com.fr.store.StateHubManager;

import java.util.Set;

/**
 * Stand-in for the platform's web socket helpers: the web socket sessions are the keys of the
 * state store service "fine_web_socket_service".
 */
public class WebSocketToolBox {

    public static Set<String> getAllClientSessionID() {
        return StateHubManager.applyForService("fine_web_socket_service").keys();
    }
}
