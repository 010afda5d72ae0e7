/*
 * Reports agent readiness to a remote status endpoint only when the status differs from the last
 * one the server accepted. It builds a body with org id, agent id, application version and status,
 * serializes it to JSON, and posts it through Sender. previousStatus is the only state and changes
 * only on an HTTP 200 OK reply.
 */
package com.valmeto.agent.mlops.app.send;

import com.valmeto.agent.mlops.app.model.AgentDetailsResponse;
import com.valmeto.agent.mlops.app.model.KServeStatus;
import com.valmeto.agent.mlops.app.utils.RestUtils;
import com.valmeto.saas.infaagent.appscommon.AgentPropertiesHelper;

import java.text.MessageFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class AgentDetailsSenderService {
    private static final Logger logger = LoggerFactory.getLogger(AgentDetailsSenderService.class);
    /**
     * Null until the first accepted send, so the first call always posts.
     */
    private KServeStatus previousStatus;
    private final Sender sender;

    @Autowired
    public AgentDetailsSenderService(Sender sender) {
        this.sender = sender;
    }

    public void send(KServeStatus status) {
        logger.info(MessageFormat.format("previous status is {0}, current status is {1}", previousStatus, status));
        // Repeating the already accepted status skips the network call entirely.
        if (previousStatus != status) {
            AgentDetailsResponse agentStatusResponse = createAgentStatusResponse(status);
            // JSONObject builds its keys from the response object's getters.
            JSONObject json = new JSONObject(agentStatusResponse);
            HttpStatus httpStatus = sender.send(json.toString(), "/mlops/agent/api/v1/status", RestUtils.getRestTemplate(), HttpMethod.POST);
            // Any other outcome, including the null Sender returns on failure, leaves
            // previousStatus unchanged, so the same status is sent again on the next call.
            if (HttpStatus.OK == httpStatus) {
                previousStatus = status;
            }
        }
    }

    private AgentDetailsResponse createAgentStatusResponse(KServeStatus status) {
        AgentDetailsResponse response = new AgentDetailsResponse();
        response.setOrgId(AgentPropertiesHelper.getOrgId());
        response.setAgentId(AgentPropertiesHelper.getAgentId());
        // Read from the environment on each call, and null if the variable is unset.
        response.setApplicationVersion(System.getenv("APP_CURRENT_VER"));
        response.setStatus(status);
        return response;
    }
}
