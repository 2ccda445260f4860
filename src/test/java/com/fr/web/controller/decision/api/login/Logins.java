package com.fr.web.controller.decision.api.login;

import com.fr.decision.Platforms;
import com.fr.decision.webservice.DecisionWebConfig;
import com.jayway.jsonpath.JsonPath;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * What a new user does first over HTTP: create the admin, log in, and send the token.
 */
public class Logins {

    /**
     * The decision servlet's web configuration, started as the server starts it, for MockMvc.
     */
    public static MockMvc server() {
        // The decision servlet's configuration is started here exactly as registered, so each test
        // class gets its own context and MockMvc.
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(DecisionWebConfig.class);
        // The mock servlet context is set before refresh, so beans that need a servlet context
        // find one when the context starts.
        context.setServletContext(new MockServletContext());
        context.refresh();
        return MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * Starts the data contexts on a new in-memory database (other tests of the run may have reset
     * them), makes the admin and returns the Authorization header of its login.
     */
    public static String adminBearer(MockMvc mvc) throws Exception {
        Platforms.start("login");
        // The answer is not checked. The login below is what shows that an admin with this
        // password exists.
        mvc.perform(post("/v10/init/admin").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"admin\",\"password\":\"adminpw\"}"));
        return "Bearer " + login(mvc, "admin", "adminpw", null);
    }

    /**
     * Values are put into the JSON text as they are, so a quote or backslash in a name or password
     * breaks the body. sliderToken is sent only when not null.
     */
    public static String login(MockMvc mvc, String username, String password, String sliderToken) throws Exception {
        String body = mvc.perform(post("/v10/login").header("X-Requested-With", "XMLHttpRequest").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"" + username + "\",\"password\":\"" + password + "\",\"validity\":-1"
                                + (sliderToken == null ? "" : ",\"sliderToken\":\"" + sliderToken + "\"") + "}"))
                .andReturn().getResponse().getContentAsString();
        // Returns the access token when the body has one, else the whole body, so callers can look
        // for an error code in it.
        return body.contains("accessToken") ? JsonPath.<String>read(body, "$.data.accessToken") : body;
    }
}
