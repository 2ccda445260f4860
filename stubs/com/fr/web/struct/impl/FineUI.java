// Stand-in for the platform's web page parts: the front-end UI library that the pages build on.
package com.fr.web.struct.impl;

import com.fr.web.struct.Component;
import com.fr.web.struct.category.ParserType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The front-end UI library that the pages build on.
 */
public class FineUI extends Component {

    public static final FineUI KEY = new FineUI();

    private FineUI() {
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/ui/ui.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/ui/ui.min.css", ParserType.PLAIN);
    }
}
