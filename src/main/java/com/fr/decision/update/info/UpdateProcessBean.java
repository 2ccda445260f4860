package com.fr.decision.update.info;

/**
 * The progress of a jar update: files and bytes in all, files done, and the file being
 * downloaded with its bytes so far.
 */
public class UpdateProcessBean {

    /**
     * The totals are fixed when the bean is made; they have no setters.
     */
    private int totalFiles;

    private int downloadedFiles;

    private long totalLength;

    /**
     * Empty, not null, before the first file starts.
     */
    private String name = "";

    /**
     * Bytes of the current file only; the executor sets it back to 0 at each file's start.
     */
    private long downloadLength;

    public UpdateProcessBean(int totalFiles, long totalLength) {
        this.totalFiles = totalFiles;
        this.totalLength = totalLength;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public int getDownloadedFiles() {
        return downloadedFiles;
    }

    public void setDownloadedFiles(int downloadedFiles) {
        this.downloadedFiles = downloadedFiles;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }
}
