/*
 * Fetches the migration page through a MockMvc built by Logins.server and follows every /file link
 * in its src and href attributes. Each link must answer with the content type for CSS or for
 * script. The test then checks that /file answers 404 for a path that climbs out of the resource
 * folder and for a request of type class.
 */
package com.fr.web.controller.decision.api.file;

import com.fr.web.controller.decision.api.login.Logins;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;

import java.net.URI;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The files that a page's tags name, over the project's own web configuration.
 */
public class FileResourceTest {

    @Test
    public void pageLinksAnswerAndOtherPlacesAreRefused() throws Exception {
        // Set only when no earlier test in the same JVM has set it, so a server already running
        // keeps its work folder.
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        MockMvc mvc = Logins.server();
        String page = mvc.perform(get("/v10/migration/page")).andExpect(content().contentType("text/html;charset=UTF-8"))
                .andReturn().getResponse().getContentAsString();
        // Captures the value of each src or href that starts with /file?, up to the closing quote.
        Matcher link = Pattern.compile("(?:src|href)=\"(/file\\?[^\"]+)\"").matcher(page);
        int links = 0;
        for (; link.find(); links++) {
            // The page escapes & as &amp; inside attributes, so it is turned back before the link
            // is requested.
            mvc.perform(get(URI.create(link.group(1).replace("&amp;", "&")))).andExpect(status().isOk())
                    .andExpect(content().contentType(link.group(1).contains(".css") ? "text/css" : "application/javascript"));
        }
        assertTrue(links > 2 && page.contains("migration.min.js"));
        // A path whose .. segments climb out of com/fr/web/resources must not be served.
        mvc.perform(get("/file").param("path", "/com/fr/web/resources/../../general/build.properties").param("type", "plain"))
                .andExpect(status().isNotFound());
        mvc.perform(get("/file").param("path", "java.lang.Runtime").param("type", "class")).andExpect(status().isNotFound());
    }
}
