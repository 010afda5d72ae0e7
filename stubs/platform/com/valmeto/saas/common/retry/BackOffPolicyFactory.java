// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.common.retry;

/**
 * The wait between retries. The app asks for none.
 */
public class BackOffPolicyFactory {
    public static final BackOffPolicyFactory NO_BACKOFF_FACTORY = new BackOffPolicyFactory();
}
