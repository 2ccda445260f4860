/*
 * Captures one plug-in's id, name, version and licence state from its PluginContext when
 * constructed, and exposes them read-only. There are no setters, so the status is worked out once
 * and not recomputed later.
 */
package com.fr.decision.webservice.bean.register;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.plugin.context.PluginContext;

/**
 * The licence state of one paid plug-in: failed (0), on trial (1) or registered (2).
 */
public class PluginRegisterInfoBean extends BaseBean {

    private static final long serialVersionUID = -3857201946473829105L;

    public static final int REGISTER_FAILED = 0;

    public static final int ON_TRIAL = 1;

    public static final int REGISTERED = 2;

    private String id;

    private String name;

    private String version;

    private int status;

    public PluginRegisterInfoBean(PluginContext context) {
        this.id = context.getID();
        this.name = context.getName();
        this.version = context.getVersion();
        // A failed registration wins over a trial: a context that reports both becomes
        // REGISTER_FAILED (0), and only one that reports neither becomes REGISTERED (2).
        if (context.isRegisterFailed()) {
            this.status = REGISTER_FAILED;
        } else if (context.isOnTrial()) {
            this.status = ON_TRIAL;
        } else {
            this.status = REGISTERED;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }
}
