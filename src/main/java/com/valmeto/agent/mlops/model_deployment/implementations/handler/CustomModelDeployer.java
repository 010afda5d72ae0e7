package com.valmeto.agent.mlops.model_deployment.implementations.handler;

import com.valmeto.agent.mlops.model_deployment.interfaces.ModelDeployer;
import com.valmeto.agent.mlops.model_deployment.interfaces.ModelDeploymentService;
import com.valmeto.agent.mlops.model_deployment.model.K8sTaskDetails;
import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentRequest;
import com.valmeto.agent.mlops.model_deployment.util.ModelDeploymentUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that turns deploy, undeploy and redeploy calls into K8s tasks and hands them to
 * the injected ModelDeploymentService.
 */
@Component
public class CustomModelDeployer implements ModelDeployer {

    @Autowired
    ModelDeploymentService service;

    /**
     * Create deployment task and submit the task to the executor service
     * @param request Deployment request
     */
    @Override
    public void deploy(ModelDeploymentRequest request) {
        // Each method returns as soon as the task is queued. It neither waits for the command to
        // run nor reports its result.
        K8sTaskDetails task = ModelDeploymentUtil.createDeployTask(request);
        service.submitTaskToK8s(task);
    }

    /**
     * Create Un-deployment task and submit the task to the executor service
     * @param deploymentID ID of the deployment to remove
     */
    @Override
    public void unDeploy(String deploymentID) {
        K8sTaskDetails task = ModelDeploymentUtil.createUndeployTask(deploymentID);
        service.submitTaskToK8s(task);
    }

    /**
     * Create re-deployment task and submit the task to the executor service
     * @param request Deployment request
     */
    @Override
    public void redeploy(ModelDeploymentRequest request) {
        K8sTaskDetails task = ModelDeploymentUtil.createRedeployTask(request);
        service.submitTaskToK8s(task);
    }
}
