// Stand-in for the platform's file sync settings: the calibration node (the node whose files the
// others follow), kept while the program runs.
package com.fr.io.sync.config;

/**
 * Stand-in for the file sync settings: the id of the calibration node, empty when none is chosen.
 */
public class ResourceSyncConfig {

    private static final ResourceSyncConfig INSTANCE = new ResourceSyncConfig();

    private volatile String calibrationNode = "";

    public static ResourceSyncConfig getInstance() {
        return INSTANCE;
    }

    public String getCalibrationNode() {
        return calibrationNode;
    }

    public void setCalibrationNode(String calibrationNode) {
        this.calibrationNode = calibrationNode == null ? "" : calibrationNode;
    }
}
