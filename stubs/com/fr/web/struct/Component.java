// Stand-in for the platform's web page parts: a component is an atom with files of its own.
package com.fr.web.struct;

/**
 * A page part with files of its own; by default it needs no other atom and has no children.
 */
public abstract class Component implements Atom {

    private static final Atom[] NONE = new Atom[0];

    @Override
    public Atom[] refer() {
        return NONE;
    }

    @Override
    public Atom[] children() {
        return NONE;
    }
}
