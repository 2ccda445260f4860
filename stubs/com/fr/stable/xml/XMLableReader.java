// Stand-in for the platform's XML reader, from which XMLable objects read themselves: the current node of a DOM tree.
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the platform's XML reader: stands on one node of a parsed (DOM) document.
 */
public class XMLableReader {

    private final Node node;

    public XMLableReader(Node node) {
        this.node = node;
    }

    /**
     * Whether the reader stands on an element (a child node of the document).
     */
    public boolean isChildNode() {
        return node instanceof Element;
    }

    public String getTagName() {
        return node instanceof Element ? ((Element) node).getTagName() : null;
    }

    /**
     * The attribute read as a boolean ("true" in any case), or the default when it is absent.
     */
    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        if (!(node instanceof Element) || !((Element) node).hasAttribute(name)) {
            return defaultValue;
        }
        return Boolean.parseBoolean(((Element) node).getAttribute(name).trim());
    }
}
