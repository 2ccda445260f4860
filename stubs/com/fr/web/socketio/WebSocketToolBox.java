// Stand-in for the platform's web socket helpers: the sessions of the web socket store service.
package com.fr.web.socketio;

import com.corundumstudio.socketio.SocketIOClient;
import com.fr.log.FineLoggerFactory;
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

    /**
     * Sends the event to the browser client of the session: when the session's value in the store
     * is a connected socket client (netty-socketio), the event goes to it; a session without a
     * connected client gets nothing.
     */
    public static void sendEvent(String sessionID, String event, Object data) {
        Object client = StateHubManager.applyForService("fine_web_socket_service").get(sessionID);
        if (client instanceof SocketIOClient && ((SocketIOClient) client).isChannelOpen()) {
            ((SocketIOClient) client).sendEvent(event, data);
        } else {
            FineLoggerFactory.getLogger().debug("no connected client for session {}, event {} not sent", sessionID, event);
        }
    }
}
