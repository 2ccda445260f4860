package com.fr.decision.webservice.bean.data.transfer.importation;

/**
 * The result of importing one entity: its import id, the id it has in this platform, whether it
 * succeeded and the failure message.
 */
public class TransferImportResultBean {

    private String importId;

    private String entityId;

    /**
     * Defaults to false, so a result built with no arguments reads as a failure.
     */
    private boolean success;

    private String message;

    public TransferImportResultBean() {
    }

    /**
     * Nothing here checks that message is set only on failure or entityId only on success.
     */
    public TransferImportResultBean(String importId, String entityId, boolean success, String message) {
        this.importId = importId;
        this.entityId = entityId;
        this.success = success;
        this.message = message;
    }

    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
