// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

import java.net.URI;

/**
 * The agent's session with the cloud.
 */
public class Session {
    /**
     * @return the cloud endpoint that the agent's settings name (InfaAgent.Endpoint)
     */
    public URI getEndpoint() {
        return URI.create(AgentCore.setting("InfaAgent.Endpoint"));
    }
}
