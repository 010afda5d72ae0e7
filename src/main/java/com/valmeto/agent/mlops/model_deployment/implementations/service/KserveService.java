/*
 * Runs Kubernetes shell tasks on one background thread and builds a status report of deployed
 * models. submitTaskToK8s queues a K8sTask and returns at once. getStatus first checks that the
 * installation manager reports INSTALLED, then runs a kubectl query whose output holds one JSON
 * object per line, maps each line onto Status and turns its ready flag into a DeploymentStatus.
 * The static orgId is seeded from agent properties at construction and replaced by each parsed
 * line.
 */
package com.valmeto.agent.mlops.model_deployment.implementations.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.agent.mlops.kserve.exceptions.CommandExecutionException;
import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;
import com.valmeto.agent.mlops.kserve.utils.ShellCommandExecutor;
import com.valmeto.agent.mlops.model_deployment.interfaces.ModelDeploymentService;
import com.valmeto.agent.mlops.model_deployment.model.BatchModelDeploymentStatus;
import com.valmeto.agent.mlops.model_deployment.model.K8sTaskDetails;
import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentStatus;
import com.valmeto.agent.mlops.model_deployment.status.DeploymentStatus;
import com.valmeto.saas.infaagent.appscommon.AgentPropertiesHelper;

import java.io.IOException;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KserveService implements ModelDeploymentService {

    private static Logger logger = LoggerFactory.getLogger(ModelDeploymentService.class);
    /**
     * One worker thread, so queued tasks run one at a time in submission order; the fixed pool's
     * queue is unbounded, so submissions never block.
     */
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    @Autowired
    KServeInstallationManager kServeInstallationManager;

    /**
     * Static, so it is shared by every instance; it stays null if the constructor lookup fails and
     * no status line has been parsed yet.
     */
    private static String orgId;

    public KserveService() {
        try {
            //getting orgId from the agent properties
            orgId = AgentPropertiesHelper.getOrgId();
        } catch (Exception e) {
            // The failure is only logged, so the service is still created with orgId unset.
            logger.error("Error while fetching the Org ID: " + e.getMessage(), e);
        }
    }

    /**
     * Submits the Task (K8sDeployment) to the executor and return
     *
     * @param k8SDeployment the deployment to be submitted
     */
    @Override
    public void submitTaskToK8s(K8sTaskDetails k8SDeployment) {
        // The caller gets no result or Future back; the outcome shows up only through later
        // getStatus calls.
        executor.submit(new K8sTask(k8SDeployment));
    }

    /**
     * Fetches and returns the deployment status
     *
     */
    @Override
    public BatchModelDeploymentStatus getStatus() throws Exception {
        BatchModelDeploymentStatus batchStatus = new BatchModelDeploymentStatus();
        // Stamped before the installation check, so even the empty early return carries a time.
        batchStatus.setUpdateTime(Instant.now().toEpochMilli());

        // Before installation the report has an empty deployment list rather than an error.
        if (!kServeInstallationManager.getStatus().equals(InstallationState.INSTALLED)) {
            logger.info("KServe not yet installed. Returning empty status");
            return batchStatus;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        StringBuilder output = new StringBuilder();

        try {
            // Passes null environment variables; the query runs under the deploy task timeout and
            // collects its text into output.
            ShellCommandExecutor.execute(
                    null,
                    KServeConstants.KUBECTL_GET_ALL_DEPLOYED_MODEL_STATUS,
                    KServeConstants.DEPLOY_TASK_TIMEOUT,
                    output
            );

            for (String str : output.toString().split(System.lineSeparator())) {
                // Blank lines, such as a trailing line separator, are skipped before parsing.
                if (str.trim().equals("")) continue;

                // A line that is not valid JSON for Status makes Jackson throw an IOException,
                // which ends the whole call.
                Status status = objectMapper.readValue(str, Status.class);
                ModelDeploymentStatus modelStatus = new ModelDeploymentStatus();
                modelStatus.setDeploymentId(status.getName());
                // Overwritten on each line, so the last line's orgId wins, and a line without one
                // sets it back to null.
                orgId = status.orgId;

                // For example, a ready value equal to TRUE gives READY, one equal to FALSE gives
                // FAILED, and anything else, including a missing value, gives NOT_READY.
                if (KServeConstants.TRUE.equals(status.ready)) {
                    modelStatus.setStatus(DeploymentStatus.READY);

                } else if (KServeConstants.FALSE.equals(status.ready)) {
                    modelStatus.setStatus(DeploymentStatus.FAILED);

                } else {
                    modelStatus.setStatus(DeploymentStatus.NOT_READY);
                }
                batchStatus.getDeployments().add(modelStatus);
            }

            // Checked after the loop, so an empty output with no orgId from construction fails
            // here; this Exception is not in the catch list and propagates without being logged.
            if (orgId == null) {
                throw new Exception("No Org Id set. Cannot Communicate with MLOps service");
            }

        } catch (IOException | InterruptedException | CommandExecutionException e) {
            // Command and parse errors are logged and passed on: a partial list is no status.
            logger.error("Error while fetching deployment status: " + e.getMessage(), e);
            throw e;
        }

        return batchStatus;
    }

    /**
     * Shape of one line of the kubectl JSON output; Jackson fills it through the setters.
     */
    public static class Status {
        String name;
        String ready;
        String orgId;

        @Override
        public String toString() {
            return "Status{" +
                    "name='" + name + '\'' +
                    ", ready='" + ready + '\'' +
                    ", orgId='" + orgId + '\'' +
                    '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getReady() {
            return ready;
        }

        public void setReady(String ready) {
            this.ready = ready;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }
    }
}
