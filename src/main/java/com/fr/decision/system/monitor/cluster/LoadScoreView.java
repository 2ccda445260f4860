/*
 * Publishes this node's pressure to a shared state hub on a fixed schedule and answers pressure
 * lookups for any node ID. A lookup first checks a local map, then falls back to the hub. An entry
 * counts only if it is no older than twice the provider's interval and its score is above -1. The
 * constructor seeds the local map with this node's pressure and starts a single-thread schedule
 * that runs run(), which writes a fresh timestamped pressure into the hub. close stops that thread
 * and empties both stores.
 */
package com.fr.decision.system.monitor.cluster;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.core.cluster.pressure.BaseNodePressureView;
import com.fr.web.core.cluster.pressure.ValuatedNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class LoadScoreView extends BaseNodePressureView implements Runnable {
    private static final String CLUSTER_LOAD_SCORE_IDENTITY = "LoadScoreView";
    private final long loadScoreRetrieveInterval;
    private final long loadScoreValidTimeout;

    private StateHubService loadScoresHub;
    /**
     * Keyed by node ID. Hub results are copied in on a successful lookup, so later lookups skip
     * the hub until the entry goes stale.
     */
    private Map<String, TimedPressure> loadScoresLocal = new ConcurrentHashMap<String, TimedPressure>();
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(CLUSTER_LOAD_SCORE_IDENTITY));

    private LoadScoreProvider loadScoreProvider;

    public LoadScoreView(LoadScoreProvider loadScoreProvider) {
        this.loadScoreProvider = loadScoreProvider;
        this.loadScoreRetrieveInterval = loadScoreProvider.suggestRetrieveInterval();
        // The validity timeout is two retrieve intervals, so an entry is treated as stale only
        // once a whole publish period has passed without a new one.
        loadScoreValidTimeout = loadScoreProvider.suggestRetrieveInterval() * 2;
        init();
    }

    private void init() {
        this.loadScoresHub = StateHubManager.applyForService(CLUSTER_LOAD_SCORE_IDENTITY);
        this.loadScoresLocal.put(CURRENT_NODE_ID, TimedPressure.create(getProvidedPressure(), System.currentTimeMillis()));
        // The first publish runs half an interval after start, then once each interval. With a
        // 5000 ms interval it runs at 2500, 7500, 12500 ms, and so on.
        this.executor.scheduleAtFixedRate(this, loadScoreRetrieveInterval/2, loadScoreRetrieveInterval, TimeUnit.MILLISECONDS);
    }

    @Nullable
    public ValuatedNode getNodePressure(String nodeID) {
        try {
            TimedPressure timedPressure = getLocalTimedLoadScore(nodeID);
            // Both helpers return the same NULL instance on a miss, so an identity check is
            // enough.
            if (timedPressure == TimedPressure.NULL) {
                timedPressure = getHubTimedLoadScore(nodeID);
            }

            if (timedPressure == TimedPressure.NULL) {
                return null;
            }
            // Re-puts local hits unchanged and caches fresh hub hits, keeping their original
            // timestamp so they still expire on time.
            loadScoresLocal.put(nodeID, timedPressure);
            return new ValuatedNode(nodeID, timedPressure.getScore());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void close() {
        try {
            this.executor.shutdown();
            // Clears every entry held by this view's hub service, not just the current node's.
            this.loadScoresHub.clearAll();
            this.loadScoresLocal.clear();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private TimedPressure getLocalTimedLoadScore(String nodeID) {
        TimedPressure timedPressure = loadScoresLocal.get(nodeID);
        if (validLoadScore(timedPressure)) {
            return timedPressure;
        } else {
            return TimedPressure.NULL;
        }
    }

    private TimedPressure getHubTimedLoadScore(String nodeID) throws Exception {
        // A missing hub key gives null, which validLoadScore rejects, so the method returns NULL.
        TimedPressure timedPressure = (TimedPressure) loadScoresHub.get(nodeID);
        if (validLoadScore(timedPressure)) {
            return timedPressure;
        } else {
            return TimedPressure.NULL;
        }
    }

    private boolean validLoadScore(TimedPressure timedPressure) {
        if (timedPressure != null) {
            // With a 10000 ms timeout, an entry written 10000 ms ago passes and one written 10001
            // ms ago fails. NULL fails because its score is -1.
            return System.currentTimeMillis() - timedPressure.getLastModified() <= loadScoreValidTimeout && timedPressure.getScore() > -1;
        } else {
            return false;
        }
    }

    private float loadScoreToPressure(int loadScore) {
        // Maps the score linearly, so 60 becomes 0.5 and 120 becomes 1.0.
        return (float) loadScore / 120.0F;
    }

    private float getProvidedPressure() {
        return loadScoreToPressure(loadScoreProvider.getLoadScore());
    }

    public void run() {
        try{
            float currentPressure = getProvidedPressure();
            // The timestamp is taken at publish time, and readers compare it against their own
            // clock to judge staleness.
            loadScoresHub.put(CURRENT_NODE_ID, TimedPressure.create(currentPressure, System.currentTimeMillis()));
            FineLoggerFactory.getLogger().debug("{} update node pressure to {}.", CURRENT_NODE_ID, currentPressure);
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
