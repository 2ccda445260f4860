// Stand-in for the platform's collected resource paths of a page (com.fr.web.struct.PathGroup).
package com.fr.web.struct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the script and style files of a page, in load order.
 */
public class PathGroup {

    private final List<String> scripts;

    private final List<String> styles;

    public PathGroup(List<String> scripts, List<String> styles) {
        this.scripts = new ArrayList<String>(scripts);
        this.styles = new ArrayList<String>(styles);
    }

    public PathGroup toStylePathGroup() {
        return new PathGroup(Collections.<String>emptyList(), styles);
    }

    public PathGroup toScriptPathGroup() {
        return new PathGroup(scripts, Collections.<String>emptyList());
    }

    public List<String> getScripts() {
        return Collections.unmodifiableList(scripts);
    }

    public List<String> getStyles() {
        return Collections.unmodifiableList(styles);
    }
}
