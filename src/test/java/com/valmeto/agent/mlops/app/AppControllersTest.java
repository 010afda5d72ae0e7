/*
 * Sends requests to the app's controllers through MockMvc, against the Spring web context built
 * from AppConfig. It checks the ping, test-message, health and shutdown endpoints. The context is
 * shared across tests, and setUp builds a fresh MockMvc on it before each test.
 */
package com.valmeto.agent.mlops.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringJUnitWebConfig(AppConfig.class)
class AppControllersTest {

    /**
     * Matches a lowercase hex UUID in its 8-4-4-4-12 form. The test-message checks use it as the
     * suffix after "test1_" or "test2_".
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;

    @BeforeEach
    void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    void ping() throws Exception {
        mvc.perform(get("/lcm/ping")).andExpect(status().isOk());
    }

    @Test
    void testMessagesCarryANewUuidEachCall() throws Exception {
        String first = body("/app/test1");
        assertTrue(first.matches("test1_" + UUID), first);
        // A second call to the same path must give a different body, so the UUID is made on each
        // call and not once.
        assertNotEquals(first, body("/app/test1"));
        assertTrue(body("/app/test2").matches("test2_" + UUID));
    }

    /**
     * Performs a GET, requires 200 and returns the response body as text.
     */
    private String body(String path) throws Exception {
        return mvc.perform(get(path)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    @Test
    void healthOfAnAgentThatIsNotServerless() throws Exception {
        // The property is set before the request. StatusGetterImplTest shows that without
        // server.port the status check gives BAD_REQUEST.
        System.setProperty("server.port", "18080");
        assertEquals("0", body("/lcm/health"));
    }

    @Test
    void shutdownAnswersAtOnce() throws Exception {
        // An empty JSON object is enough, since the Shutdown body carries nothing the app reads.
        // The request only has to return 200.
        mvc.perform(post("/lcm/shutdown").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isOk());
    }
}
