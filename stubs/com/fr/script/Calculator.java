// Stand-in for the platform's formula calculator (the context a table data is read in).
package com.fr.script;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's calculator: the parameters a table data is read with.
 */
public class Calculator {

    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void set(String name, Object value) {
        parameters.put(name, value);
    }

    public Object get(String name) {
        return parameters.get(name);
    }
}
