/*
 * Tests how StatusGetterImpl turns ServiceDiscovery's app-version lookup into an HTTP status.
 * LastStatus keeps the last status and an error time between calls. Both beans live in a small
 * Spring context built per test instance, so each test starts from fresh state.
 */
package com.valmeto.agent.mlops.app.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valmeto.agent.mlops.app.interfaces.StatusGetter;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.common.application.serviceregistration.AgentListener;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

class StatusGetterImplTest {

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
            StatusGetterImpl.class, LastStatus.class);
    private final StatusGetter statusGetter = context.getBean(StatusGetter.class);
    private final LastStatus lastStatus = context.getBean(LastStatus.class);

    @BeforeEach
    void setUp() {
        // The status depends on server.port. It is set before every test because one test clears
        // it.
        System.setProperty("server.port", "18080");
    }

    @Test
    void okGoneAndNotFound() {
        // A version reply gives OK and a GONE error gives GONE. NOT_FOUND gives BAD_REQUEST, yet
        // afterwards the last status is still GONE, so that BAD_REQUEST is not kept.
        assertEquals(HttpStatus.OK, status(null));
        assertEquals(HttpStatus.GONE, status(new HttpClientErrorException(HttpStatus.GONE)));
        assertEquals(HttpStatus.BAD_REQUEST, status(new HttpClientErrorException(HttpStatus.NOT_FOUND)));
        assertEquals(HttpStatus.GONE, lastStatus.getStatus());
    }

    @Test
    void otherErrorsRepeatTheLastStatusUntilTheNetworkTimeoutHasPassed() {
        assertEquals(HttpStatus.OK, status(null));
        // While the error is recent, FORBIDDEN and an unreachable service both repeat the last
        // status, OK.
        assertEquals(HttpStatus.OK, status(new HttpClientErrorException(HttpStatus.FORBIDDEN)));
        assertEquals(HttpStatus.OK, status(new ResourceAccessException("unreachable")));
        // Moves the recorded error time 301 s into the past, beyond the network timeout. The next
        // error then no longer repeats the last status and gives BAD_REQUEST.
        lastStatus.setLastErrorTime(System.currentTimeMillis() - 301_000);
        assertEquals(HttpStatus.BAD_REQUEST, status(new ResourceAccessException("unreachable")));
        // A successful lookup resets the error time to 0.
        assertEquals(HttpStatus.OK, status(null));
        assertEquals(0, lastStatus.getLastErrorTime());
    }

    @Test
    void withoutTheServerPortTheStatusIsBadRequest() {
        // Without the port, even a successful lookup gives BAD_REQUEST.
        System.clearProperty("server.port");
        assertEquals(HttpStatus.BAD_REQUEST, status(null));
    }

    private HttpStatus status(RuntimeException error) {
        // The lookup answers version 1.0 for agent-1 and Model_Serve, or throws the given error.
        // The listener lookup must never be called.
        ServiceDiscovery serviceDiscovery = new ServiceDiscovery() {
            @Override
            public ResponseEntity<String> getLatestAppVersion(String agentId, String appName, String appVersion) {
                assertEquals("agent-1", agentId);
                assertEquals("Model_Serve", appName);
                if (error != null) {
                    throw error;
                }
                return ResponseEntity.ok("1.0");
            }

            @Override
            public ResponseEntity<AgentListener> getLatestAppListener(String agentId, String appName,
                    String appVersion, String portName) {
                throw new UnsupportedOperationException();
            }
        };
        return statusGetter.get(serviceDiscovery, false).getStatusCode();
    }
}
