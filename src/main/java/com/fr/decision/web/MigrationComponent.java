/*
 * Declares the migration page's bundle to the web struct assembler: one shared instance, FineUI as
 * its only referred atom, its minified script and style from the dist folder, and whatever atoms
 * are registered as its children.
 */
package com.fr.decision.web;

import com.fr.web.struct.AssembleComponent;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;
import com.fr.web.struct.impl.FineUI;

/**
 * The resources of the database migration page.
 */
public class MigrationComponent extends AssembleComponent {

    /**
     * The only instance, as the constructor is private.
     */
    public static final MigrationComponent KEY = new MigrationComponent();

    private MigrationComponent() {
    }

    @Override
    public Atom[] refer() {
        return new Atom[]{FineUI.KEY};
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/migration.min.js");
    }

    @Override
    public StylePath style() {
        // Built without a parser type, unlike the connection and data set styles.
        return StylePath.build("/com/fr/web/resources/dist/migration.min.css");
    }

    @Override
    public Atom[] children() {
        // Read from the registry on each call, so it reflects what is registered at that moment.
        return Registry.getChildren(MigrationComponent.class);
    }
}
