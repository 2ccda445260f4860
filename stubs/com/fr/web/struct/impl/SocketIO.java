// Stand-in for the platform's web page parts: the browser socket client that the pages use to hear the server.
package com.fr.web.struct.impl;

import com.fr.web.struct.Component;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * The browser socket client that the pages use to hear the server.
 */
public class SocketIO extends Component {

    public static final SocketIO KEY = new SocketIO();

    private SocketIO() {
    }

    @Override
    public ScriptPath script() {
        return ScriptPath.build("/com/fr/web/resources/dist/socketio/socketio.min.js");
    }

    @Override
    public StylePath style() {
        return StylePath.EMPTY;
    }
}
