package com.fr.web.controller.decision.api.login;

import com.fr.decision.Platforms;
import com.jayway.jsonpath.JsonPath;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * What a new user does first over HTTP: create the admin, log in, and send the token.
 */
public class Logins {

    /**
     * Starts the data contexts on a new in-memory database (other tests of the run may have reset
     * them), makes the admin and returns the Authorization header of its login.
     */
    public static String adminBearer(MockMvc mvc) throws Exception {
        Platforms.start("login");
        mvc.perform(post("/v10/init/admin").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"admin\",\"password\":\"adminpw\"}"));
        return "Bearer " + login(mvc, "admin", "adminpw", null);
    }

    public static String login(MockMvc mvc, String username, String password, String sliderToken) throws Exception {
        String body = mvc.perform(post("/v10/login").header("X-Requested-With", "XMLHttpRequest").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"" + username + "\",\"password\":\"" + password + "\",\"validity\":-1"
                                + (sliderToken == null ? "" : ",\"sliderToken\":\"" + sliderToken + "\"") + "}"))
                .andReturn().getResponse().getContentAsString();
        return body.contains("accessToken") ? JsonPath.<String>read(body, "$.data.accessToken") : body;
    }
}
