/*
 * A lazily created singleton that logs users out by removing each name's alias from both the
 * login-status service and the web-socket service. kickOutUsers is called either directly or,
 * after start has registered a listener, whenever the kick-out event is dispatched with a
 * KickOutConfig naming the users.
 */
package com.fr.decision.webservice.v10.login.controller;

import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.intelligence.IntelligenceRuntimeException;

import java.util.List;

/**
 * Logs users out: their login statuses are removed, whoever asks for it (directly or by firing
 * {@link KickOutUserEvent#KickOutUser}).
 */
public class FineLoginController {

    /**
     * This is volatile so that the double-checked creation in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile FineLoginController instance;

    public static FineLoginController getInstance() {
        if (instance == null) {
            synchronized (FineLoginController.class) {
                if (instance == null) {
                    instance = new FineLoginController();
                }
            }
        }
        return instance;
    }

    /**
     * Starts listening to the kick-out event.
     */
    public void start() {
        // Until start runs, nothing listens for the event, so firing it logs no one out.
        EventDispatcher.listen(KickOutUserEvent.KickOutUser, new Listener<KickOutConfig>() {
            @Override
            public void on(com.fr.event.Event event, KickOutConfig config) {
                kickOutUsers(config.getUsernames(), config.getReason());
            }
        });
    }

    public void kickOutUsers(List<String> usernames, IntelligenceRuntimeException reason) {
        for (String username : usernames) {
            DecisionStatusService.loginStatusService().deleteAlias(username);
            DecisionStatusService.webSocketService().deleteAlias(username);
        }
    }
}
