package com.fr.decision.webservice.utils;

import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

/**
 * The state store services of the decision app, each a named service of the state store.
 */
public class DecisionStatusService {

    /**
     * Only static accessors; the class is not meant to be instantiated.
     */
    private DecisionStatusService() {
    }

    /**
     * The ids of the super admins.
     */
    public static StateHubService superUserService() {
        // Each accessor asks the manager by name, so every part that shares this state must use
        // the same name.
        return StateHubManager.applyForService("fine_super_user_service");
    }

    /**
     * The logged-in clients by token, with the user names as aliases.
     */
    public static StateHubService loginStatusService() {
        return StateHubManager.applyForService("fine_login_status_service");
    }

    public static StateHubService captchaStatusService() {
        return StateHubManager.applyForService("fine_captcha_status_service");
    }

    public static StateHubService captchaCheckLimitService() {
        return StateHubManager.applyForService("fine_captcha_check_limit_service");
    }

    public static StateHubService originUrlStatusService() {
        return StateHubManager.applyForService("fine_origin_url_service");
    }

    /**
     * The web socket sessions, with the user names as aliases.
     */
    public static StateHubService webSocketService() {
        return StateHubManager.applyForService("fine_web_socket_service");
    }

    public static StateHubService syncUserProcessService() {
        return StateHubManager.applyForService("fine_sync_user_process_service");
    }

    /**
     * DecisionAPICallLimiterUtils keeps a flag per key here for the interval check and a count per
     * key for the maximum check.
     */
    public static StateHubService apiCallLimitService() {
        return StateHubManager.applyForService("fine_api_call_limit_service");
    }
}
