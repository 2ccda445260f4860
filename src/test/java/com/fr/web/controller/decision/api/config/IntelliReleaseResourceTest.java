/*
 * Sends HTTP requests to the intelligent release settings and the pre-warning preview through a
 * MockMvc built by Logins.server, each carrying an admin bearer token made once for the class. The
 * tests check four things. A PUT is read back by a GET. Switching memoryAlarmOpen off stops
 * session release without a restart. A failed PUT returns an error body and keeps the old values.
 * The preview calls are refused with the licence message.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.system.monitor.MemoryMonitorTest;
import com.fr.decision.system.monitor.gc.load.LoadEvent;
import com.fr.decision.system.monitor.gc.load.LoadLevel;
import com.fr.decision.system.monitor.release.IntellijRelease;
import com.fr.event.EventDispatcher;
import com.fr.web.controller.decision.api.login.Logins;
import com.fr.web.core.SessionPoolManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import java.nio.file.Files;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The intelligent release settings over the project's own web configuration, the release
 * listener following its switch, the error body of ExceptionAdvice, and the licence function
 * check of the pre-warning resource.
 */
public class IntelliReleaseResourceTest {

    private static final String URL = "/v10/config/intelligence/release";

    /**
     * Built once in start and shared by every test, so settings that one test stores stay on the
     * same server for the others.
     */
    private static MockMvc mvc;

    private static String token;

    @BeforeClass
    public static void start() throws Exception {
        // Set before Logins.server builds the server, so the work folder is a new temporary
        // directory.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        mvc = Logins.server();
        token = Logins.adminBearer(mvc);
    }

    @Test
    public void putThenGetShowsTheChange() throws Exception {
        // unknownKey is not a setting, yet the PUT still answers success. releaseSessionInteval is
        // spelled exactly as the field name in the JSON.
        mvc.perform(put(URL).header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"memoryAlarmOpen\":true,\"releaseSessionInteval\":120,\"unknownKey\":1}"))
                .andExpect(jsonPath("$.data").value("success"));
        // waitInLineRate, which this PUT does not send, is expected at 0.5.
        mvc.perform(get(URL).header("Authorization", token))
                .andExpect(jsonPath("$.data.memoryAlarmOpen").value(true))
                .andExpect(jsonPath("$.data.releaseSessionInteval").value(120))
                .andExpect(jsonPath("$.data.waitInLineRate").value(0.5));
    }

    @Test
    public void turningTheSwitchOffStopsTheReleaseWithoutRestart() throws Exception {
        // Listening is switched on first, and the PUTs then turn memoryAlarmOpen on and then off,
        // so the final state comes from the setting and not from this call.
        IntellijRelease.getInstance().refreshListenGc(true);
        for (String open : new String[]{"true", "false"}) {
            mvc.perform(put(URL).header("Authorization", token).contentType(MediaType.APPLICATION_JSON).content("{\"memoryAlarmOpen\":" + open + "}"));
        }
        SessionPoolManager.addSession(new MemoryMonitorTest.Session("idle", "a.cpt", 10, 0));
        // A NONE notification is followed by ENDANGER. The idle session must survive both, which
        // closeSession shows by returning it instead of null.
        EventDispatcher.fire(LoadEvent.NOTIFICATION, LoadLevel.NONE);
        EventDispatcher.fire(LoadEvent.NOTIFICATION, LoadLevel.ENDANGER);
        assertNotNull(SessionPoolManager.closeSession("idle"));
    }

    @Test
    public void failedPutComesBackAsErrorBodyAndChangesNothing() throws Exception {
        // Stores 0.2 first, so the final GET can show that the failed PUT below, which also sent
        // 0.9, changed nothing.
        mvc.perform(put(URL).header("Authorization", token).contentType(MediaType.APPLICATION_JSON).content("{\"waitInLineRate\":0.2}"));
        // With the X-Requested-With header the error comes back as JSON, with errorCode 500 and a
        // message naming the bad value abc. Without that header, as in the next call, the body is
        // text holding the Fine-Dec_Default_Solution key.
        mvc.perform(put(URL).header("X-Requested-With", "XMLHttpRequest").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"waitInLineRate\":0.9,\"releaseSessionInteval\":\"abc\"}"))
                .andExpect(jsonPath("$.errorCode").value("500"))
                .andExpect(jsonPath("$.errorMsg", containsString("abc")));
        mvc.perform(put(URL).header("Authorization", token).contentType(MediaType.APPLICATION_JSON).content("{\"releaseSessionInteval\":\"abc\"}"))
                .andExpect(content().string(containsString("Fine-Dec_Default_Solution")));
        mvc.perform(get(URL).header("Authorization", token)).andExpect(jsonPath("$.data.waitInLineRate").value(0.2));
    }

    @Test
    public void preWarningIsRefusedWithoutLicence() throws Exception {
        // The same licence refusal is checked twice: as a JSON errorMsg with the function key when
        // the request is marked XMLHttpRequest, and as a body holding the English licence message
        // when it is not.
        mvc.perform(get("/v10/warning/preview").header("X-Requested-With", "XMLHttpRequest").header("Authorization", token))
                .andExpect(jsonPath("$.errorMsg").value("Dec-Function_AIOperation"));
        mvc.perform(get("/v10/warning/preview/memory/high").header("Authorization", token))
                .andExpect(content().string(containsString("The licence does not support this function")));
    }
}
