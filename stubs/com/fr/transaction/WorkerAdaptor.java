// Stand-in for the platform's worker base that takes its target configurations in the constructor.
package com.fr.transaction;

import com.fr.config.Configuration;

/**
 * Stand-in for the platform's worker base that takes its target configurations in the constructor.
 */
public abstract class WorkerAdaptor implements Worker {

    private final Class<? extends Configuration>[] targets;

    public WorkerAdaptor(Class<? extends Configuration>... targets) {
        this.targets = targets;
    }

    @Override
    public Class<? extends Configuration>[] targets() {
        return targets;
    }
}
