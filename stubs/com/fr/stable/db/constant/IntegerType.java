// Stand-in for the platform's mark of a constant that is stored as an integer.
package com.fr.stable.db.constant;

/**
 * Stand-in for the platform's mark of a constant that is stored as an integer.
 */
public interface IntegerType {

    int toInteger();
}
