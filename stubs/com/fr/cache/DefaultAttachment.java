// Stand-in for the platform's attachment file reference: where an attachment's bytes are kept in the work folder.
package com.fr.cache;

import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

/**
 * Where the bytes of an attachment are kept: a file of a folder (repository) in the work folder.
 */
public class DefaultAttachment {

    private final String repositoryId;

    private final String fileUrl;

    public DefaultAttachment(String repositoryId, String fileUrl) {
        this.repositoryId = repositoryId;
        this.fileUrl = fileUrl;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * The path of the file in the work folder.
     */
    public String getPath() {
        return StableUtils.pathJoin(repositoryId, fileUrl);
    }

    /**
     * The bytes of the file; null when there is no such file.
     */
    public byte[] getBytes() {
        try {
            return WorkContext.getWorkResource().readFully(getPath());
        } catch (Exception e) {
            return null;
        }
    }
}
