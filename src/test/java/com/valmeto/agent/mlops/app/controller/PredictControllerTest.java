/*
 * Posts a prediction to /predict/deployment/d1 and checks that the app forwards the body to the
 * ingress gateway. The target path comes Base64-encoded in the KSERVE_PREDICT_URL header, and the
 * gateway's reply is returned to the caller. A local HttpServer plays the gateway, and the kserve
 * host and port scripts are written to point at it.
 */
package com.valmeto.agent.mlops.app.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;
import com.valmeto.agent.mlops.TestScripts;
import com.valmeto.agent.mlops.app.AppConfig;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringJUnitWebConfig(AppConfig.class)
class PredictControllerTest {

    @Autowired
    private WebApplicationContext context;

    @Test
    void forwardsThePredictionToTheIngressGateway() throws Exception {
        // The body is set on the server's handler thread and read on the test thread, hence an
        // AtomicReference.
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 binds a free port, and a backlog of 0 uses the system default.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(0), 0);
        gateway.createContext("/v1/models/d1:predict", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The integer 3 and the decimal 7.5 check that both kinds of number pass through
            // unchanged.
            byte[] reply = "{\"predictions\": [3, 7.5]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        gateway.start();
        // These scripts just echo a value, so the app's gateway address becomes localhost and this
        // server's port.
        TestScripts.kserve("getIngressHost.sh", "echo localhost");
        TestScripts.kserve("getIngressPort.sh", "echo " + gateway.getAddress().getPort());

        try {
            MockMvcBuilders.webAppContextSetup(context).build()
                    .perform(post("/predict/deployment/d1").contentType(MediaType.APPLICATION_JSON)
                            .header("KSERVE_PREDICT_URL", Base64.getEncoder().encodeToString("/v1/models/d1:predict".getBytes()))
                            .content("{\"instances\": [[1, 2], [3, 4.5]]}"))
                    .andExpect(status().isOk()).andExpect(content().string("{\"predictions\":[3,7.5]}"));
            // The body arrives re-serialized: the request's spaces are gone and the numbers keep
            // their form.
            assertEquals("{\"instances\":[[1,2],[3,4.5]]}", received.get());
        } finally {
            // Stops the server at once, even when an assertion above failed.
            gateway.stop(0);
        }
    }
}
