// Stand-in for the platform's mark of an exception that reports its own error code.
package com.fr.intelligence;

/**
 * Stand-in for the platform's mark of an exception that reports its own error code.
 */
public interface IntelligenceExceptionDetector {

    String errorCode();
}
