// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.common.application.serviceregistration;

/**
 * The listener of an app on the agent: the app's version and the port it serves on.
 */
public class AgentListener {
    private final String version;
    private final int port;

    public AgentListener(String version, int port) {
        this.version = version;
        this.port = port;
    }

    public String getVersion() {
        return version;
    }

    public int getPort() {
        return port;
    }
}
