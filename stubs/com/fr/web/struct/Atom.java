// Stand-in for the platform's web resource unit (com.fr.web.struct.Atom).
package com.fr.web.struct;

import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * Stand-in for a unit of page resources: scripts and styles, with the units it needs first.
 */
public interface Atom {

    /**
     * The units loaded before this one.
     */
    Atom[] refer();

    ScriptPath script();

    StylePath style();

    /**
     * The units loaded after this one.
     */
    Atom[] children();
}
