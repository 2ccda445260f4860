// Stand-in for the platform's XML persistence interface: an object that writes itself to and reads itself from XML.
package com.fr.stable.xml;

/**
 * Stand-in for the platform's XML persistence interface: an object that writes itself to an XML
 * writer and reads itself from an XML reader.
 */
public interface XMLable extends Cloneable {

    void writeXML(XMLPrintWriter writer);

    void readXML(XMLableReader reader);
}
