/*
 * Pairs a deployment id with its DeploymentStatus as a mutable bean. ModelDeploymentControllerTest
 * expects each entry of the deployments list as {"deploymentId": ..., "status": ...}.
 */
package com.valmeto.agent.mlops.model_deployment.model;

import com.valmeto.agent.mlops.model_deployment.status.DeploymentStatus;

/**
 * The status of one deployed model.
 */
public class ModelDeploymentStatus {
    /**
     * These fields are package-private, so code in the same package can read and set them without
     * the accessors.
     */
    String deploymentId;
    DeploymentStatus status;

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public DeploymentStatus getStatus() {
        return status;
    }

    public void setStatus(DeploymentStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ModelDeploymentStatus{" +
                "deploymentId='" + deploymentId + '\'' +
                ", status=" + status +
                '}';
    }
}
