/*
 * Supplies an integer load score and the sampling period, which LoadScoreView reads in
 * milliseconds.
 */
package com.fr.decision.system.monitor.cluster;

public interface LoadScoreProvider {

    int getLoadScore();

    long suggestRetrieveInterval();
}
