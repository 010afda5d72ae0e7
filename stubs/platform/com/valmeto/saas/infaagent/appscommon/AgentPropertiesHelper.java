// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

/**
 * The agent's ids, from its settings.
 */
public class AgentPropertiesHelper {
    public static String getAgentId() {
        return AgentCore.setting("InfaAgent.AgentId");
    }

    public static String getOrgId() {
        return AgentCore.setting("InfaAgent.OrgId");
    }
}
