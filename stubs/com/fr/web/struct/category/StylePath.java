// Stand-in for the platform's style paths of a resource unit (com.fr.web.struct.category.StylePath).
package com.fr.web.struct.category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the style files of a resource unit, as class path names.
 */
public class StylePath {

    public static final StylePath EMPTY = new StylePath(Collections.<String>emptyList(), ParserType.PLAIN);

    private final List<String> paths;

    private final ParserType type;

    private StylePath(List<String> paths, ParserType type) {
        this.paths = paths;
        this.type = type;
    }

    public static StylePath build(String... paths) {
        return new StylePath(new ArrayList<String>(Arrays.asList(paths)), ParserType.PLAIN);
    }

    public static StylePath build(String path, ParserType type) {
        return new StylePath(new ArrayList<String>(Collections.singletonList(path)), type);
    }

    public List<String> toFilePath() {
        return Collections.unmodifiableList(paths);
    }

    public ParserType getType() {
        return type;
    }
}
