// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.rest.client.spring;

/**
 * How often a failed call is tried again. The app asks for no retry.
 */
public class RetryPolicy {
    public static final RetryPolicy NO_RETRY = new RetryPolicy();
}
