/*
 * Wraps one K8sTaskDetails as a Runnable that executes its shell command, with the task's
 * environment variables and under the deploy timeout, writing output into the task's own
 * StringBuilder. Any exception is caught and logged, so run never throws to the executing thread.
 */
package com.valmeto.agent.mlops.model_deployment.implementations.service;

import com.valmeto.agent.mlops.kserve.utils.KServeConstants;
import com.valmeto.agent.mlops.kserve.utils.ShellCommandExecutor;
import com.valmeto.agent.mlops.model_deployment.model.K8sTaskDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K8sTask implements Runnable{
    private static final Logger logger = LoggerFactory.getLogger(K8sTask.class);
    K8sTaskDetails k8SDeployment;

    public K8sTask(K8sTaskDetails exeDetails) {
        this.k8SDeployment = exeDetails;
    }

    @Override
    public void run() {
        try {
            //Executes command and stores the output in k8SDeployment.getExecutionOutput
            ShellCommandExecutor.execute(
                    k8SDeployment.getEnvironmentVariables(),
                    k8SDeployment.getCommandToExecute(),
                    KServeConstants.DEPLOY_TASK_TIMEOUT,
                    k8SDeployment.getExecutionOutput()
            );
        } catch (Exception e) {
            // The output collected so far is appended to the message, so a failed command's
            // partial output reaches the log.
            logger.error(e.getMessage() + k8SDeployment.getExecutionOutput().toString(), e);
        }
    }
}
