// Stand-in for the platform's script paths of a resource unit (com.fr.web.struct.category.ScriptPath).
package com.fr.web.struct.category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the script files of a resource unit, as class path names.
 */
public class ScriptPath {

    public static final ScriptPath EMPTY = new ScriptPath(Collections.<String>emptyList(), ParserType.PLAIN);

    private final List<String> paths;

    private final ParserType type;

    private ScriptPath(List<String> paths, ParserType type) {
        this.paths = paths;
        this.type = type;
    }

    public static ScriptPath build(String... paths) {
        return new ScriptPath(new ArrayList<String>(Arrays.asList(paths)), ParserType.PLAIN);
    }

    public static ScriptPath build(String path, ParserType type) {
        return new ScriptPath(new ArrayList<String>(Collections.singletonList(path)), type);
    }

    public List<String> toFilePath() {
        return Collections.unmodifiableList(paths);
    }

    public ParserType getType() {
        return type;
    }
}
