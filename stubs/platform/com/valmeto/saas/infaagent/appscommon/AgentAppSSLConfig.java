// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

import java.io.IOException;

public class AgentAppSSLConfig {
    /**
     * Points the JVM's trust store at the agent's, when the agent's settings name one.
     *
     * @throws IOException when the agent's settings can't be read
     */
    public static void setSSLProperties() throws IOException {
        AgentPropertiesLoader settings = AgentCore.settings();
        String trustStore = settings.getStringValue("InfaAgent.TrustStore");
        if (trustStore != null) {
            System.setProperty("javax.net.ssl.trustStore", trustStore);
            System.setProperty("javax.net.ssl.trustStorePassword",
                    String.valueOf(settings.getStringValue("InfaAgent.TrustStorePassword")));
        }
    }
}
