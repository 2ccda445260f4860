package com.fr.decision.sync;

import com.fr.decision.webservice.Response;

import java.io.Serializable;

/**
 * The state of the running or last user sync and its result.
 */
public class SyncUserStatus implements Serializable {

    /**
     * Kept at 1L; changing it makes forms serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Status status;
    private Response resultData;

    /**
     * The setters return this so that calls chain; both fields stay null until set.
     */
    public SyncUserStatus status(Status status) {
        this.status = status;
        return this;
    }

    public SyncUserStatus resultData(Response resultData) {
        this.resultData = resultData;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public Response getResultData() {
        return resultData;
    }

    /**
     * Running, done, or failed.
     */
    public enum Status {
        DOING,
        SUCCESS,
        FAIL
    }
}
