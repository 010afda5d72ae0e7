/*
 * Checks that AtScaleService finds the AtScale server's version and port through ServiceDiscovery,
 * reads the clusters reply over a mocked RestTemplate and picks one cluster id. The mock server
 * expects the clusters request once only. The second getClusterInstanceId call must therefore be
 * answered without a new request.
 */
package com.valmeto.agent.mlops.app.atscale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.common.application.serviceregistration.AgentListener;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

class AtScaleServiceTest {

    @Test
    void takesTheRunningClusterThatHasAnId() throws Exception {
        RestTemplate restTemplate = new RestTemplate();
        MockRestServiceServer atScale = MockRestServiceServer.bindTo(restTemplate).build();
        // Of three clusters only b is both running and has an id. a is STOPPED and c has an empty
        // id. b's state is lowercase "running" yet it is chosen, so the state is matched without
        // regard to case.
        atScale.expect(requestTo("https://localhost:18443/atscaleagent/clusters")).andRespond(withSuccess(
                "{\"a\": {\"clusterInstanceId\": \"c-1\", \"state\": \"STOPPED\"},"
                        + " \"b\": {\"clusterInstanceId\": \"c-2\", \"state\": \"running\"},"
                        + " \"c\": {\"clusterInstanceId\": \"\", \"state\": \"RUNNING\"}}",
                MediaType.APPLICATION_JSON));
        // Only the listener lookup should be used. The version lookup throws, so any call to it
        // fails the test.
        ServiceDiscovery serviceDiscovery = new ServiceDiscovery() {
            @Override
            public ResponseEntity<String> getLatestAppVersion(String agentId, String appName, String appVersion) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ResponseEntity<AgentListener> getLatestAppListener(String agentId, String appName,
                    String appVersion, String portName) {
                // the version comes from the agent's supported apps list
                assertEquals("AtScale_Server 2.0", appName + " " + appVersion);
                return ResponseEntity.ok(new AgentListener("2.0", 18443));
            }
        };

        AtScaleService atScaleService = AtScaleService.getInstance(serviceDiscovery, restTemplate);
        assertEquals(Optional.of("c-2"), atScaleService.getClusterInstanceId());
        // This repeat makes no request, because a second request would fail against the one-time
        // expectation.
        assertEquals(Optional.of("c-2"), atScaleService.getClusterInstanceId());
        assertEquals(Optional.of("2.0"), atScaleService.getInstanceVersion());
        // Fails if the clusters request was never made.
        atScale.verify();
    }
}
