/*
 * Declares the directory page's resource bundle: socket, UI, i18n, constant and material
 * dependencies, its minified script and stylesheet, and children looked up in the Registry by this
 * class.
 */
package com.fr.decision.web;

import com.fr.web.struct.AssembleComponent;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ParserType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;
import com.fr.web.struct.impl.FineUI;
import com.fr.web.struct.impl.Material;
import com.fr.web.struct.impl.SocketIO;

/**
 * 目录界面的资源。
 */
public class DirectoryComponent extends AssembleComponent {

    public static final DirectoryComponent KEY = new DirectoryComponent();

    private DirectoryComponent() {
    }

    /**
     * Unlike the deployment and login bundles, this page also depends on SocketIO and Material.
     */
    @Override
    public Atom[] refer() {
        return new Atom[]{
                SocketIO.KEY,
                FineUI.KEY,
                International.KEY,
                MainConstant.KEY,
                Material.KEY
        };
    }

    /**
     * Children come from whatever has registered under DirectoryComponent.class, so the list can
     * grow without editing this file.
     */
    @Override
    public Atom[] children() {
        return Registry.getChildren(DirectoryComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/directory.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/directory.min.css", ParserType.DYNAMIC);
    }
}
