package com.fr.decision.web;

import com.fr.web.struct.AssembleComponent;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ParserType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;
import com.fr.web.struct.impl.FineUI;

/**
 * The files of the map editing page: the UI library, then the editor's own bundle, then what is
 * registered under it.
 */
public class MapEditComponent extends AssembleComponent {

    /**
     * The single instance; the constructor is private.
     */
    public static final MapEditComponent KEY = new MapEditComponent();

    private MapEditComponent() {
    }

    @Override
    public Atom[] refer() {
        // FineUI is referred to here, so the UI library comes before this page's own bundle.
        return new Atom[]{
                FineUI.KEY
        };
    }

    @Override
    public Atom[] children() {
        return Registry.getChildren(MapEditComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/map_edit.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/map_edit.min.css", ParserType.DYNAMIC);
    }
}
