/*
 * Holds a list of per-deployment statuses together with the time at which they were gathered,
 * serving as the result of one status query.
 */
package com.valmeto.agent.mlops.model_deployment.model;

import java.util.ArrayList;
import java.util.List;

public class BatchModelDeploymentStatus {

    /**
     * Starts as an empty mutable list, so callers add entries through getDeployments; the
     * two-argument constructor and setDeployments replace it with the given list, which may be
     * null.
     */
    List<ModelDeploymentStatus> deployments = new ArrayList<>();
    Long updateTime;

    public BatchModelDeploymentStatus() {
    }

    public BatchModelDeploymentStatus(List<ModelDeploymentStatus> deployments, Long timestamp) {
        this.deployments = deployments;
        this.updateTime = timestamp;
    }

    public List<ModelDeploymentStatus> getDeployments() {
        return deployments;
    }

    public void setDeployments(List<ModelDeploymentStatus> deployments) {
        this.deployments = deployments;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long timestamp) {
        this.updateTime = timestamp;
    }

    @Override
    public String toString() {
        // Prints updateTime under the label timestamp.
        return "BatchModelDeploymentStatus{" +
                "deployments=" + deployments +
                ", timestamp=" + updateTime +
                '}';
    }
}
