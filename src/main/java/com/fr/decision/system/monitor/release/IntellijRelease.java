/*
 * Listens for load-level notifications and runs the release strategy chosen for each level.
 * Releases are throttled: one runs only when load rises above the previous level, or when the
 * configured interval has passed since the last release. startIntellijRelease registers or removes
 * the listener according to the memory-alarm setting.
 */
package com.fr.decision.system.monitor.release;

import com.fr.decision.config.IntelliReleaseConfig;
import com.fr.decision.system.monitor.gc.load.LoadEvent;
import com.fr.decision.system.monitor.gc.load.LoadLevel;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;

public class IntellijRelease {

    private static IntellijRelease instance = new IntellijRelease();
    /**
     * Static, so every instance's listener reads and updates the same last level and release time.
     */
    private static LoadLevel lastLoadLevel = LoadLevel.NONE;
    private static long lastReleaseTime = 0L;

    private Listener<LoadLevel> listener;

    public static IntellijRelease getInstance() {
        return instance;
    }

    public IntellijRelease() {
        listener = new Listener<LoadLevel>() {
            @Override
            public void on(Event event, LoadLevel param) {
                if(param.isHigherThan(lastLoadLevel) || System.currentTimeMillis() - lastReleaseTime >
                        IntelliReleaseConfig.getInstance().getReleaseSessionInteval() * 1000){
                    ReleaseStrategyFactory.chooseStrategy(param).release();
                    lastReleaseTime = System.currentTimeMillis();
                }
                // Updated even when no release ran, so a later rise is measured against the latest
                // level.
                lastLoadLevel = param;
            }
        };
    }

    public void refreshListenGc(boolean listen) {
        if(listen) {
            EventDispatcher.listen(LoadEvent.NOTIFICATION, listener);
        } else {
            EventDispatcher.stopListen(listener);
        }
    }

    public void startIntellijRelease(){
        refreshListenGc(IntelliReleaseConfig.getInstance().isMemoryAlarmOpen());
    }

    public void stopIntellijRelease(){
        EventDispatcher.stopListen(listener);
    }
}
