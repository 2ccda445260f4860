/*
 * Starts one MockMvc server for the whole class and logs in once as admin, then writes the two
 * e-mail reminder flags with a PUT to /v10/user/remind and reads them back with a GET in the same
 * test, so the write always happens before the read.
 */
package com.fr.web.controller.decision.api.user;

import com.fr.web.controller.decision.api.login.Logins;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import java.nio.file.Files;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The user reminder settings over the project's own web configuration.
 */
public class UserRemindResourceTest {

    /**
     * Shared by every test in the class; set once in start() before any test runs.
     */
    private static MockMvc mvc;

    /**
     * Sent as the Authorization header on each request.
     */
    private static String token;

    @BeforeClass
    public static void start() throws Exception {
        // A decision.home that is already set is kept; a fresh temporary folder is used only when
        // it is missing, and it is set before Logins.server() is called.
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        mvc = Logins.server();
        token = Logins.adminBearer(mvc);
    }

    @Test
    public void putThenGetShowsTheChange() throws Exception {
        // The body sets the two flags to opposite values, so the reads below cannot both pass if
        // the flags come back equal.
        mvc.perform(put("/v10/user/remind").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"emailRemindAfterAddUser\":true,\"emailRemindAfterResetPassword\":false}"))
                .andExpect(jsonPath("$.data").value("success"));
        // Reads the flags back under $.data.
        mvc.perform(get("/v10/user/remind").header("Authorization", token))
                .andExpect(jsonPath("$.data.emailRemindAfterAddUser").value(true))
                .andExpect(jsonPath("$.data.emailRemindAfterResetPassword").value(false));
    }
}
