package com.fr.decision.system.monitor;

import com.fr.web.struct.AssembleComponent;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The files of the page a request waits on while memory is short: the waiting page's script (it
 * asks again after a while), then what is registered under it.
 */
public class WaitComponent extends AssembleComponent {

    /**
     * The only instance; the constructor is private, so no other instance can be made.
     */
    public static final WaitComponent KEY = new WaitComponent();

    private WaitComponent() {
    }

    @Override
    public Atom[] children() {
        return Registry.getChildren(WaitComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/wait.min.js");
    }

    @Override
    public StylePath style() {
        // The waiting page has no stylesheet of its own, only its script.
        return null;
    }
}
