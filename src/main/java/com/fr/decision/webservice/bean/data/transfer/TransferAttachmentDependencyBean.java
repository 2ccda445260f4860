package com.fr.decision.webservice.bean.data.transfer;

/**
 * A dependency on an attachment: the package carries the attachment's file, and the import keeps
 * it again under the attachment id.
 */
public class TransferAttachmentDependencyBean extends TransferEntityDependencyBean {

    private String attachmentId;

    /**
     * Used when reading a package whose "kind" is "attachment".
     */
    public TransferAttachmentDependencyBean() {
    }

    public TransferAttachmentDependencyBean(String originPath, String exportPath, String attachmentId) {
        // Always marks the file as carried, since the import keeps it again under the attachment
        // id.
        super(originPath, exportPath, true);
        this.attachmentId = attachmentId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

}
