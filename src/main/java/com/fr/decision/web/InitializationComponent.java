/*
 * Declares the initialization page's resource bundle: it references the UI library, the i18n
 * script and shared constants, serves its own minified script and stylesheet, and picks up
 * children registered for this class.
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
 * 初始化界面的资源。
 */
public class InitializationComponent extends AssembleComponent {

    /**
     * Singleton key used wherever this bundle is referenced; the private constructor prevents
     * other instances.
     */
    public static final InitializationComponent KEY = new InitializationComponent();

    private InitializationComponent() {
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
    public Atom[] children() {
        return Registry.getChildren(InitializationComponent.class);
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/initialization.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/initialization.min.css", ParserType.DYNAMIC);
    }
}
