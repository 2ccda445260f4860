/*
 * Builds the HTML script and style tags that each decision page component asks for, using a
 * browser resolved from an empty mock request. The tests then check the file names and their order
 * in the tag text. tags assembles a component's path group and renders either its script half or
 * its style half.
 */
package com.fr.decision.web;

import com.fr.web.Browser;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.PathGroup;
import com.fr.web.struct.Registry;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The decision pages' components assembled into script and style tags, as a page resource asks
 * for them: each page's files are there, in load order.
 */
public class ComponentTagsTest {

    private static String tags(com.fr.web.struct.Atom page, boolean scripts) {
        PathGroup group = AtomBuilder.create().buildAssembleFilePath(Browser.resolve(new MockHttpServletRequest()), page);
        return AtomBuilder.create().toHtmlTag(scripts ? group.toScriptPathGroup() : group.toStylePathGroup());
    }

    @Test
    public void everyPageHasItsScriptAndStyleTags() {
        // Page names line up by index with atoms, so pages[i][0] is the dist file name expected
        // for atoms[i].
        String[][] pages = {{"deployment"}, {"directory"}, {"initialization"}, {"login"}, {"bundle"}, {"privilege"}, {"user"}};
        com.fr.web.struct.Atom[] atoms = {DeployComponent.KEY, DirectoryComponent.KEY, InitializationComponent.KEY,
                LoginComponent.KEY, MainComponent.KEY, PrivilegeComponent.KEY, UserComponent.KEY};
        for (int i = 0; i < atoms.length; i++) {
            // Paths appear URL-encoded, with %2F for the slash, and ampersands HTML-escaped as
            // &amp;.
            assertTrue(tags(atoms[i], true).contains("dist%2F" + pages[i][0] + ".min.js&amp;type=plain"));
            assertTrue(tags(atoms[i], false).contains("dist%2F" + pages[i][0] + ".min.css&amp;type=plain&amp;parser=dynamic"));
            // Every page must also load the i18n generator as a class-type resource.
            assertTrue(tags(atoms[i], true).contains(i18nTextGeneratorName() + "&amp;type=class"));
        }
    }

    @Test
    public void theMainPageLoadsLibrariesFirstThenItselfThenItsChildren() {
        // Registers DataSetComponent under MainConstant.KEY before building, so the main page's
        // tags include it.
        Registry.register(DataSetComponent.class, MainConstant.KEY);
        String scripts = tags(MainComponent.KEY, true);
        int socket = scripts.indexOf("socketio.min.js");
        int ui = scripts.indexOf("ui.min.js");
        int i18n = scripts.indexOf(i18nTextGeneratorName());
        int constant = scripts.indexOf("constant.min.js");
        int material = scripts.indexOf("material.min.js");
        int bundle = scripts.indexOf("bundle.min.js");
        int connection = scripts.indexOf("connection.min.js");
        // indexOf gives -1 for a missing file. socket >= 0 checks the first file, and each strict
        // < that follows fails if a later file is missing.
        assertTrue(socket >= 0 && socket < ui && ui < i18n && i18n < constant && constant < material
                && material < bundle && bundle < connection);
        // If the first and last positions of constant.min.js match, it appears only once.
        assertEquals("each file once", constant, scripts.lastIndexOf("constant.min.js"));
        String styles = tags(MainComponent.KEY, false);
        // The main page's styles must also come in order: ui, then material, then bundle.
        assertTrue(styles.indexOf("ui.min.css") < styles.indexOf("material.min.css")
                && styles.indexOf("material.min.css") < styles.indexOf("bundle.min.css"));
    }

    private static String i18nTextGeneratorName() {
        return "com.fr.decision.web.i18n.I18nTextGenerator";
    }
}
