package com.fr.decision.web;

import com.fr.web.struct.Component;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ParserType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The server data set management part of the main page; plug-ins hang their data set types under it.
 */
public class DataSetComponent extends Component {

    /**
     * The single instance; the constructor is private.
     */
    public static final DataSetComponent KEY = new DataSetComponent();

    private DataSetComponent() {
    }

    @Override
    public Atom[] children() {
        // Read from the registry at each call, not fixed here, so plug-in entries come from
        // whatever is registered then.
        return Registry.getChildren(DataSetComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/dataset.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/dataset.min.css", ParserType.DYNAMIC);
    }
}
