// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.app.api.agent.v1;

import com.valmeto.saas.common.application.serviceregistration.AgentListener;

import org.springframework.http.ResponseEntity;

/**
 * The agent's registry of apps. A failed look-up throws HttpClientErrorException.
 */
public interface ServiceDiscovery {

    ResponseEntity<String> getLatestAppVersion(String agentId, String appName, String appVersion);

    ResponseEntity<AgentListener> getLatestAppListener(String agentId, String appName, String appVersion,
            String portName);
}
