/*
 * States an installer can report, from not installed through failed or unhealthy.
 */
package com.valmeto.agent.mlops.kserve.installation.states;

public enum InstallationState {
    NOT_INSTALLED,
    INSTALLING,
    INSTALLED,
    FAILED,
    UNHEALTHY
}
