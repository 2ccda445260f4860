// Stand-in for the platform's web page parts: the files of a page, in the order they load.
package com.fr.web.struct;

import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The script and style files of a page, in the order they load.
 */
public class PathGroup {

    private final List<ScriptPath> scripts;

    private final List<StylePath> styles;

    PathGroup(List<ScriptPath> scripts, List<StylePath> styles) {
        this.scripts = Collections.unmodifiableList(new ArrayList<ScriptPath>(scripts));
        this.styles = Collections.unmodifiableList(new ArrayList<StylePath>(styles));
    }

    /**
     * The group of this group's script files only.
     */
    public PathGroup toScriptPathGroup() {
        return new PathGroup(scripts, Collections.<StylePath>emptyList());
    }

    /**
     * The group of this group's style files only.
     */
    public PathGroup toStylePathGroup() {
        return new PathGroup(Collections.<ScriptPath>emptyList(), styles);
    }

    List<ScriptPath> getScripts() {
        return scripts;
    }

    List<StylePath> getStyles() {
        return styles;
    }
}
