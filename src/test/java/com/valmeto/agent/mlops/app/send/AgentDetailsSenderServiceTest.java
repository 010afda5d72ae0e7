/*
 * Checks that AgentDetailsSenderService posts the KServe status to /mlops/agent/api/v1/status only
 * when the status changed or the last post was not taken. A Sender subclass records each JSON body
 * and answers with the status held in answer.
 */
package com.valmeto.agent.mlops.app.send;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.agent.mlops.app.model.KServeStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

class AgentDetailsSenderServiceTest {

    private final List<JSONObject> sent = new ArrayList<>();
    private HttpStatus answer = HttpStatus.OK;

    private final AgentDetailsSenderService service = new AgentDetailsSenderService(new Sender(null) {
        @Override
        public HttpStatus send(String content, String partialURL, RestTemplate restTemplate, HttpMethod httpMethod) {
            assertEquals("POST /mlops/agent/api/v1/status", httpMethod + " " + partialURL);
            sent.add(new JSONObject(content));
            return answer;
        }
    });

    @Test
    void sendsAChangedStatusUntilTheServiceTakesIt() {
        service.send(KServeStatus.NOT_READY);
        service.send(KServeStatus.NOT_READY);
        // The same status sent twice gives one post only.
        assertEquals(1, sent.size());
        // The body carries the application version, agent id, org id and the status name.
        assertTrue(new JSONObject("{\"applicationVersion\": \"1.0\", \"agentId\": \"agent-1\", \"orgId\": \"org-1\","
                + " \"status\": \"NOT_READY\"}").similar(sent.get(0)), sent.get(0).toString());

        // A null answer counts as not taken. READY is therefore posted again on the next call and
        // skipped on the third, for 3 posts in all.
        answer = null;
        service.send(KServeStatus.READY);
        answer = HttpStatus.OK;
        service.send(KServeStatus.READY);
        service.send(KServeStatus.READY);
        assertEquals(3, sent.size());
        assertEquals("READY", sent.get(2).get("status"));
    }
}
