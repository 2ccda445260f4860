// Stand-in for the platform's resource parsing kinds (com.fr.web.struct.category.ParserType).
package com.fr.web.struct.category;

/**
 * Stand-in: whether a resource is served as it is or filled in per request.
 */
public enum ParserType {
    PLAIN, DYNAMIC
}
