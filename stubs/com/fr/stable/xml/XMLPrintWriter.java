// Stand-in for the platform's XML writer, to which XMLable objects write themselves.
package com.fr.stable.xml;

import java.io.PrintWriter;

/**
 * Stand-in for the platform's XML writer: writes to a print writer.
 */
public class XMLPrintWriter {

    private final PrintWriter out;

    /**
     * The stub keeps the print writer but has no methods that write XML to it, unlike the
     * platform's writer.
     */
    public XMLPrintWriter(PrintWriter out) {
        this.out = out;
    }
}
