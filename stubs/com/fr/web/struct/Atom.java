// Stand-in for the platform's web page parts: an atom is one part of a page, with its own script
// and style files, the atoms it needs first and the atoms that come after it.
package com.fr.web.struct;

import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * One part of a web page: its script and style files, the atoms it needs before it
 * ({@link #refer()}) and the atoms that follow it ({@link #children()}).
 */
public interface Atom {

    /**
     * The atoms whose files come before this atom's own.
     */
    Atom[] refer();

    /**
     * The atoms whose files come after this atom's own.
     */
    Atom[] children();

    ScriptPath script();

    StylePath style();
}
