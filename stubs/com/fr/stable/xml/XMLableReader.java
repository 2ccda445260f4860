// Stand-in for the platform's XML reader: a node of a DOM document read with the JDK's parser.
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the platform's XML reader, over an element of a document parsed by the JDK.
 */
public class XMLableReader {

    private final Element element;

    public XMLableReader(Element element) {
        this.element = element;
    }

    /**
     * Whether the element is below the document's root.
     */
    public boolean isChildNode() {
        Node parent = element.getParentNode();
        return parent != null && parent.getNodeType() == Node.ELEMENT_NODE;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        return element.hasAttribute(name) ? Boolean.parseBoolean(element.getAttribute(name)) : defaultValue;
    }
}
