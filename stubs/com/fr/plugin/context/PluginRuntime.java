// Stand-in for the platform's running extensions of a plug-in.
package com.fr.plugin.context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for a plug-in's runtime: the extension objects it has made.
 */
public class PluginRuntime {

    private final Set<Object> extensions;

    PluginRuntime(Set<Object> extensions) {
        this.extensions = Collections.unmodifiableSet(new LinkedHashSet<Object>(extensions));
    }

    public Set<?> get() {
        return extensions;
    }
}
