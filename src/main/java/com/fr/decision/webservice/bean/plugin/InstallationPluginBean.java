/*
 * Carries one installed plug-in's state for the list page as plain accessors with no logic. The
 * flags are set independently, so this class does not prevent combinations such as running without
 * being active. Because of ignoreUnknown, a JSON payload with more properties than these is still
 * read, and the extra properties are skipped instead of causing a failure.
 */
package com.fr.decision.webservice.bean.plugin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * An installed plug-in as the plug-in list shows it: id, name, version, whether it is switched on and runs, its price state, why it does not run and until when it may run.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallationPluginBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String version;

    private boolean active;

    private boolean running;

    private boolean free;

    private boolean onTrial;

    private boolean registerFailed;

    /**
     * An int that starts at 0, so an unset count reads the same as no days left.
     */
    private int leftDays;

    /**
     * errorCode and switchedReason are two separate texts, and either may be null while the other
     * is set.
     */
    private String errorCode;

    private String switchedReason;

    /**
     * Held as text rather than a date type, so no parsing or time-zone handling happens in this
     * class.
     */
    private String deadline;

    /**
     * The explicit no-argument constructor lets Jackson and other setter-based readers create the
     * bean before filling it.
     */
    public InstallationPluginBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isOnTrial() {
        return onTrial;
    }

    public void setOnTrial(boolean onTrial) {
        this.onTrial = onTrial;
    }

    public boolean isRegisterFailed() {
        return registerFailed;
    }

    public void setRegisterFailed(boolean registerFailed) {
        this.registerFailed = registerFailed;
    }

    public int getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getSwitchedReason() {
        return switchedReason;
    }

    public void setSwitchedReason(String switchedReason) {
        this.switchedReason = switchedReason;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
