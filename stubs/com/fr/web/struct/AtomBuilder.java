// Stand-in for the platform's builder of a page's resource tags (com.fr.web.struct.AtomBuilder).
package com.fr.web.struct;

import com.fr.web.Browser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the builder of a page's resource list: a unit's files after those of the units it
 * refers to and before those of its children, each file once; and the HTML tags that load them.
 */
public class AtomBuilder {

    public static AtomBuilder create() {
        return new AtomBuilder();
    }

    public PathGroup buildAssembleFilePath(Browser browser, Atom atom) {
        Set<String> scripts = new LinkedHashSet<String>();
        Set<String> styles = new LinkedHashSet<String>();
        collect(atom, scripts, styles, new LinkedHashSet<Atom>());
        return new PathGroup(new ArrayList<String>(scripts), new ArrayList<String>(styles));
    }

    private void collect(Atom atom, Set<String> scripts, Set<String> styles, Set<Atom> seen) {
        if (atom == null || !seen.add(atom)) {
            return;
        }
        for (Atom refer : atom.refer()) {
            collect(refer, scripts, styles, seen);
        }
        if (atom.script() != null) {
            scripts.addAll(atom.script().toFilePath());
        }
        if (atom.style() != null) {
            styles.addAll(atom.style().toFilePath());
        }
        for (Atom child : atom.children()) {
            collect(child, scripts, styles, seen);
        }
    }

    /**
     * A link tag per style file and a script tag per script file.
     */
    public String toHtmlTag(PathGroup group) {
        StringBuilder sb = new StringBuilder();
        List<String> styles = group.getStyles();
        for (String path : styles) {
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(escape(path)).append("\"/>\n");
        }
        for (String path : group.getScripts()) {
            sb.append("<script type=\"text/javascript\" src=\"").append(escape(path)).append("\"></script>\n");
        }
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
