/*
 * Contract for deploying, removing and redeploying a model; removal needs only the deployment ID.
 */
package com.valmeto.agent.mlops.model_deployment.interfaces;

import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentRequest;

public interface ModelDeployer {

    void deploy(ModelDeploymentRequest request);

    void unDeploy(String deploymentID);

    void redeploy(ModelDeploymentRequest request);

}
