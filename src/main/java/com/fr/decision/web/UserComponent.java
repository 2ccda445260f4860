/*
 * Declares the user page's resource bundle: socket, UI, i18n, constant and material dependencies,
 * its minified script and stylesheet, and children registered for this class.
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
 * 用户界面的资源。
 */
public class UserComponent extends AssembleComponent {

    /**
     * Single shared instance used as this bundle's key; the private constructor prevents others.
     */
    public static final UserComponent KEY = new UserComponent();

    private UserComponent() {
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

    @Override
    public Atom[] children() {
        return Registry.getChildren(UserComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/user.min.js");
    }

    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/user.min.css", ParserType.DYNAMIC);
    }
}
