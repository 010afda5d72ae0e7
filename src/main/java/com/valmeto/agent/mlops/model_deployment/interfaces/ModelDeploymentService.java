/*
 * Contract for queuing a prepared Kubernetes command task and reading back the status of all
 * deployed models.
 */
package com.valmeto.agent.mlops.model_deployment.interfaces;

import com.valmeto.agent.mlops.model_deployment.model.BatchModelDeploymentStatus;
import com.valmeto.agent.mlops.model_deployment.model.K8sTaskDetails;

import org.springframework.stereotype.Service;

@Service
public interface ModelDeploymentService {

    void submitTaskToK8s(K8sTaskDetails k8SDeployment);

    BatchModelDeploymentStatus getStatus() throws Exception;
}
