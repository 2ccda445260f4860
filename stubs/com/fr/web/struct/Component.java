// Stand-in for the platform's web resource component base (com.fr.web.struct.Component).
package com.fr.web.struct;

import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * Stand-in for a resource unit that has no units before or after it unless it says so.
 */
public abstract class Component implements Atom {

    @Override
    public Atom[] refer() {
        return new Atom[0];
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.EMPTY;
    }

    @Override
    public StylePath style() {
        return StylePath.EMPTY;
    }

    @Override
    public Atom[] children() {
        return new Atom[0];
    }
}
