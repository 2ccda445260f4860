/*
 * Declares the main front-end bundle, the widest of these components: it depends on socket, UI,
 * i18n, constant and material resources and gathers children from two registries plus the
 * connection component.
 */
package com.fr.decision.web;

import com.fr.stable.ArrayUtils;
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
 * 全部前端界面主体的资源。
 */
public class MainComponent extends AssembleComponent {

    public static final MainComponent KEY = new MainComponent();

    private MainComponent() {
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
     * Builds the child list in order: children registered for MainComponent, then
     * ConnectionComponent.KEY, then children registered for DataSetComponent; for example,
     * registry results [A, B] and [C] give [A, B, ConnectionComponent.KEY, C].
     */
    @Override
    public Atom[] children() {
        return ArrayUtils.addAll(
                ArrayUtils.add(
                        Registry.getChildren(MainComponent.class),
                        ConnectionComponent.KEY),
                Registry.getChildren(DataSetComponent.class));
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/bundle.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/bundle.min.css", ParserType.DYNAMIC);
    }
}
