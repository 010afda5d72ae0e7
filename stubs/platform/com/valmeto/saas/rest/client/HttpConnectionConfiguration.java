// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.rest.client;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * The timeouts of REST calls, in milliseconds.
 */
public class HttpConnectionConfiguration {
    private final int connectionTimeout;
    private final int socketTimeout;

    /**
     * The flag (false wherever the app calls this) changes nothing in this stand-in.
     */
    public HttpConnectionConfiguration(int connectionTimeout, int socketTimeout, boolean flag) {
        this.connectionTimeout = connectionTimeout;
        this.socketTimeout = socketTimeout;
    }

    /**
     * Stand-in helper: a request factory with these timeouts.
     */
    public SimpleClientHttpRequestFactory requestFactory() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(connectionTimeout);
        factory.setReadTimeout(socketTimeout);
        return factory;
    }
}
