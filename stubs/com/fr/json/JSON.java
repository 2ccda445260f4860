// Stand-in for the platform's JSON kinds (object or array), for JSONFactory.
package com.fr.json;

/**
 * Stand-in for the platform's JSON kinds: an object or an array.
 */
public enum JSON {
    OBJECT,
    ARRAY
}
