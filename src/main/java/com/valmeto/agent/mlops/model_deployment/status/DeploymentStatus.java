package com.valmeto.agent.mlops.model_deployment.status;

/**
 * <ul>
 *     <li>READY - deployment state is good.</li>
 *     <li>NOT_READY - deployment is processing/proceeding/deployed.</li>
 *     <li>FAILED - deployment has failed.</li>
 * </ul>
 */
public enum DeploymentStatus {
    READY,
    NOT_READY,
    FAILED
}
