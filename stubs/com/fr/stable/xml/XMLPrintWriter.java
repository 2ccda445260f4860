// Stand-in for the platform's XML writer.
package com.fr.stable.xml;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Stand-in for the platform's XML writer: a print writer.
 */
public class XMLPrintWriter extends PrintWriter {

    public XMLPrintWriter(Writer out) {
        super(out);
    }
}
