/*
 * Declares the privilege page's resource bundle with the same five dependencies as the main
 * bundle, its own minified script and stylesheet, and children registered for this class.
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
 * 权限界面的资源。
 */
public class PrivilegeComponent extends AssembleComponent {

    /**
     * Singleton key; the private constructor prevents other instances.
     */
    public static final PrivilegeComponent KEY = new PrivilegeComponent();

    private PrivilegeComponent() {
    }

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
     * Registry lookup keyed by this class, so components registered elsewhere appear without edits
     * here.
     */
    @Override
    public Atom[] children() {
        return Registry.getChildren(PrivilegeComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/privilege.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/privilege.min.css", ParserType.DYNAMIC);
    }
}
