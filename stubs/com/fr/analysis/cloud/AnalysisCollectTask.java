// Stand-in for the platform's analysis collect task: collects on its cron.
package com.fr.analysis.cloud;

import java.io.Serializable;

/**
 * Stand-in for an analysis collect task: run by {@link CloudAnalysisManager} on its cron.
 */
public interface AnalysisCollectTask extends Serializable {

    String getName();

    String getCron();

    /**
     * Whether every node of a cluster runs it (this stand-in has one node).
     */
    boolean isMultiNodeTask();

    void collect();
}
