// Stand-in for the platform's web page parts: the Material design style library used by the management pages.
package com.fr.web.struct.impl;

import com.fr.web.struct.Component;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The Material design style library used by the management pages.
 */
public class Material extends Component {

    public static final Material KEY = new Material();

    private Material() {
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/material/material.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.build("/com/fr/web/resources/dist/material/material.min.css");
    }
}
