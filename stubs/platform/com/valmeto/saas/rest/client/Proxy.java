// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.rest.client;

/**
 * The proxy that REST calls go through. The app asks for none.
 */
public class Proxy {
    public static final Proxy NO_PROXY = new Proxy();
}
