/*
 * Declares the deployment page as one web resource bundle: the components it depends on, its
 * minified script and stylesheet, and child components registered against this class.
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
 * 部署界面的资源。
 */
public class DeployComponent extends AssembleComponent {

    /**
     * Shared singleton used as this bundle's key; the private constructor prevents other
     * instances.
     */
    public static final DeployComponent KEY = new DeployComponent();

    private DeployComponent() {
    }

    @Override
    public Atom[] refer() {
        return new Atom[]{FineUI.KEY, International.KEY, MainConstant.KEY};
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/deployment.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/deployment.min.css", ParserType.DYNAMIC);
    }

    @Override
    public Atom[] children() {
        return Registry.getChildren(DeployComponent.class);
    }
}
