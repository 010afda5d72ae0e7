/*
 * Carries a deployment id and its computed time value, the per-deployment result written out as
 * JSON. The no-argument constructor and setters allow the object to be built empty and filled
 * field by field.
 */
package com.valmeto.agent.mlops.app.metering.deployment.model;

public class MeteringDeploymentDetails {
    private String deploymentId;
    /**
     * Boxed, so it stays null when the empty constructor is used.
     */
    private Long time;

    public MeteringDeploymentDetails() {
    }

    public MeteringDeploymentDetails(String deploymentId, Long time) {
        this.deploymentId = deploymentId;
        this.time = time;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
