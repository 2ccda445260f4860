// Stand-in for the platform's base of a monitor's settings (a config kept in the work folder).
package com.fr.cluster.engine.assist.monitor.config;

import com.fr.config.DefaultConfiguration;

/**
 * Stand-in for the base of a monitor's settings: a configuration that can be copied.
 */
public abstract class AbstractMonitorConfig extends DefaultConfiguration implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
