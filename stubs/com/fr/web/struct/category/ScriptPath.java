// Stand-in for the platform's web page parts: the script file of an atom.
package com.fr.web.struct.category;

/**
 * The script file of an atom: a class path file or a generator class name.
 */
public class ScriptPath {

    private final String path;

    private final FileType type;

    private ScriptPath(String path, FileType type) {
        this.path = path;
        this.type = type;
    }

    public static ScriptPath build(String path) {
        return build(path, FileType.PLAIN);
    }

    public static ScriptPath build(String path, FileType type) {
        return new ScriptPath(path, type);
    }

    public String getPath() {
        return path;
    }

    public FileType getType() {
        return type;
    }

    public boolean isEmpty() {
        return path == null || path.length() == 0;
    }
}
