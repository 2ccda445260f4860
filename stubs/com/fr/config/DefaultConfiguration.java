// Stand-in for the platform's configuration base class; instances come from {@link ConfigContext#getConfigInstance(Class)}.
package com.fr.config;

/**
 * Stand-in for the platform's configuration base class; instances come from
 * {@link ConfigContext#getConfigInstance(Class)}.
 */
public abstract class DefaultConfiguration implements Configuration {
}
