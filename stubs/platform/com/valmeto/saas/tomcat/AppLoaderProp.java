// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.tomcat;

/**
 * The start arguments of an app: the port (0 for a random one) and a second argument, which this
 * stand-in does not use.
 */
public class AppLoaderProp {
    private int port;
    private boolean serverlessRunDtmInAtScaleCluster;

    public AppLoaderProp(String port, String secondArgument) {
        this.port = port == null ? 0 : Integer.parseInt(port.trim());
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Kept for the platform; nothing in this stand-in reads it.
     */
    public void setServerlessRunDtmInAtScaleCluster(boolean serverlessRunDtmInAtScaleCluster) {
        this.serverlessRunDtmInAtScaleCluster = serverlessRunDtmInAtScaleCluster;
    }
}
