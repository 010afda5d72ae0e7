// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.common.properties;

public class AgentPropertiesConstants {
    /** The AtScale server app's name, as the agent's supported apps list names it. */
    public static final String AT_SCALE_SERVER_APP = "AtScale_Server";
    /** The agent setting that holds the AtScale server app's listener port. */
    public static final String ATSCALEAGENT_APP_PORT = "ATSCALEAGENT_APP_PORT";
}
