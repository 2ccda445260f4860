/*
 * Declares the connection management front-end resource to the web struct registry: one shared
 * instance, its minified script and style from the dist folder, and whatever atoms are registered
 * as its children.
 */
package com.fr.decision.web;

import com.fr.web.struct.Component;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ParserType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The data connection management part of the main page; plug-ins hang their connection types under it.
 */
public class ConnectionComponent extends Component {

    /**
     * The only instance, as the constructor is private.
     */
    public static final ConnectionComponent KEY = new ConnectionComponent();

    private ConnectionComponent() {
    }

    @Override
    public Atom[] children() {
        // Read from the registry on each call, so it reflects what is registered at that moment.
        return Registry.getChildren(ConnectionComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/connection.min.js");
    }

    @Override
    public StylePath style() {
        // Built with the dynamic parser type.
        return StylePath.build("/com/fr/web/resources/dist/connection.min.css", ParserType.DYNAMIC);
    }
}
