// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.common.exception;

/**
 * An error of the agent platform.
 */
public class SaasException extends Exception {
    public SaasException(String message) {
        super(message);
    }
}
