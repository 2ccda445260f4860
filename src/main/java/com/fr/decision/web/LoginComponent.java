/*
 * Declares the login page's resource bundle. It needs only the UI library, the i18n script and
 * shared constants, plus its own minified script, stylesheet and registered children.
 */
package com.fr.decision.web;

import com.fr.web.struct.AssembleComponent;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Registry;
import com.fr.web.struct.category.ParserType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;
import com.fr.web.struct.impl.FineUI;

/**
 * 登录界面的资源。
 */
public class LoginComponent extends AssembleComponent {

    public static final LoginComponent KEY = new LoginComponent();

    private LoginComponent() {
    }

    @Override
    public Atom[] refer() {
        return new Atom[]{
                FineUI.KEY,
                International.KEY,
                MainConstant.KEY
        };
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/login.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/login.min.css", ParserType.DYNAMIC);
    }

    /**
     * Returns components registered under LoginComponent.class, so the login page can be extended
     * without changing this class.
     */
    @Override
    public Atom[] children() {
        return Registry.getChildren(LoginComponent.class);
    }
}
