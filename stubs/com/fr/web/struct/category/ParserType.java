// Stand-in for the platform's web page parts: whether a style file is sent as it is.
package com.fr.web.struct.category;

/**
 * Whether a style file is sent as it is ({@link #PLAIN}) or filled in when it is asked for
 * ({@link #DYNAMIC}, e.g. with the theme's colours).
 */
public enum ParserType {
    PLAIN("plain"),
    DYNAMIC("dynamic");

    private final String mark;

    ParserType(String mark) {
        this.mark = mark;
    }

    public String toMark() {
        return mark;
    }
}
