// Stand-in for the platform's web page parts: gathers a page's files from its atoms and writes
// the HTML tags that load them.
package com.fr.web.struct;

import com.fr.web.Browser;
import com.fr.web.struct.category.FileType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the files of a page from its atoms (each atom once: the atoms it refers to, then its own
 * files, then its children) and writes the script and link tags that load them. The files are
 * asked for at {@code <servlet>/file?path=...}; a class path file that is not there stops the page.
 */
public class AtomBuilder {

    private AtomBuilder() {
    }

    public static AtomBuilder create() {
        return new AtomBuilder();
    }

    /**
     * The files of the page whose part list is the atom; every browser gets the same files here.
     */
    public PathGroup buildAssembleFilePath(Browser browser, Atom atom) {
        List<ScriptPath> scripts = new ArrayList<ScriptPath>();
        List<StylePath> styles = new ArrayList<StylePath>();
        collect(atom, new IdentityHashMap<Atom, Boolean>(), scripts, styles);
        return new PathGroup(scripts, styles);
    }

    private void collect(Atom atom, Map<Atom, Boolean> seen, List<ScriptPath> scripts, List<StylePath> styles) {
        if (atom == null || seen.put(atom, Boolean.TRUE) != null) {
            return;
        }
        for (Atom refer : atom.refer()) {
            collect(refer, seen, scripts, styles);
        }
        ScriptPath script = atom.script();
        if (script != null && !script.isEmpty()) {
            if (script.getType() == FileType.PLAIN) {
                checkFile(script.getPath());
            }
            scripts.add(script);
        }
        StylePath style = atom.style();
        if (style != null && !style.isEmpty()) {
            checkFile(style.getPath());
            styles.add(style);
        }
        for (Atom child : atom.children()) {
            collect(child, seen, scripts, styles);
        }
    }

    private void checkFile(String path) {
        if (AtomBuilder.class.getResource(path) == null) {
            throw new IllegalStateException("page file not found on the class path: " + path);
        }
    }

    /**
     * The script tags and style link tags of the group, one a line.
     */
    public String toHtmlTag(PathGroup group) {
        String base = servletPath() + "/file?path=";
        StringBuilder sb = new StringBuilder();
        for (StylePath style : group.getStyles()) {
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(base).append(encode(style.getPath()))
                    .append("&amp;type=plain&amp;parser=").append(style.getParser().toMark()).append("\"/>\n");
        }
        for (ScriptPath script : group.getScripts()) {
            sb.append("<script type=\"text/javascript\" src=\"").append(base).append(encode(script.getPath()))
                    .append("&amp;type=").append(script.getType().toMark()).append("\"></script>\n");
        }
        return sb.toString();
    }

    /**
     * The context and servlet path of the request being served, or an empty text outside a request.
     */
    private static String servletPath() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            HttpServletRequest req = ((ServletRequestAttributes) attributes).getRequest();
            return req.getContextPath() + req.getServletPath();
        }
        return "";
    }

    private static String encode(String path) {
        try {
            return URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
