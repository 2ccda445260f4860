package com.fr.decision.web;

import com.fr.web.struct.Component;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The constants script shared by the decision pages (paths and names the front end builds on).
 */
public class MainConstant extends Component {

    /**
     * The single instance; the constructor is private.
     */
    public static final MainConstant KEY = new MainConstant();

    private MainConstant() {
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/constant.min.js");
    }

    @Override
    public StylePath style() {
        // The constants part has a script and no stylesheet.
        return StylePath.EMPTY;
    }
}
