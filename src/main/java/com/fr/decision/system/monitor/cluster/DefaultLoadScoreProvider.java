package com.fr.decision.system.monitor.cluster;

import com.fr.decision.system.monitor.gc.load.RuntimeMemScoreProvider;

public class DefaultLoadScoreProvider implements LoadScoreProvider {
    @Override
    public int getLoadScore() {
        return RuntimeMemScoreProvider.getLoadScore();
    }

    @Override
    public long suggestRetrieveInterval() {
        // Five seconds, in milliseconds; LoadScoreView uses it as the publish period and twice it
        // as the staleness limit.
        return 5 * 1000;
    }
}
