// Stand-in for the platform's configuration transaction work: {@link #run()} changes the configurations named by {@link #targets()}.
package com.fr.transaction;

import com.fr.config.Configuration;

/**
 * Stand-in for the platform's configuration transaction work: {@link #run()} changes the
 * configurations named by {@link #targets()}.
 */
public interface Worker {

    void run();

    Class<? extends Configuration>[] targets();
}
