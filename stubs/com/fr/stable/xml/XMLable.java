// Stand-in for the platform's XML persistence interface.
package com.fr.stable.xml;

/**
 * Stand-in for an object that writes itself to XML and reads itself back.
 */
public interface XMLable extends Cloneable {

    void writeXML(XMLPrintWriter writer);

    void readXML(XMLableReader reader);
}
