// Stand-in for the platform's web page parts: the style file of an atom.
package com.fr.web.struct.category;

/**
 * The style file of an atom; {@link #EMPTY} for an atom without one.
 */
public class StylePath {

    public static final StylePath EMPTY = new StylePath(null, ParserType.PLAIN);

    private final String path;

    private final ParserType parser;

    private StylePath(String path, ParserType parser) {
        this.path = path;
        this.parser = parser;
    }

    public static StylePath build(String path) {
        return build(path, ParserType.PLAIN);
    }

    public static StylePath build(String path, ParserType parser) {
        return new StylePath(path, parser);
    }

    public String getPath() {
        return path;
    }

    public ParserType getParser() {
        return parser;
    }

    public boolean isEmpty() {
        return path == null || path.length() == 0;
    }
}
