/*
 * Periodically reports model deployment status to a remote endpoint. Creating this component
 * starts one shared scheduler thread. At each configured interval it checks that KServe
 * interaction is enabled and installed, fetches the batch status from the deployment service, and
 * PUTs it as JSON to the deployment status path. A static flag means later instances do not add
 * another schedule.
 */
package com.valmeto.agent.mlops.model_deployment.status;

import com.valmeto.agent.mlops.app.send.Sender;
import com.valmeto.agent.mlops.app.utils.DebugUtils;
import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.app.utils.RestUtils;
import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;
import com.valmeto.agent.mlops.model_deployment.interfaces.ModelDeploymentService;
import com.valmeto.agent.mlops.model_deployment.model.BatchModelDeploymentStatus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class DeployedModelStatusHandler {

    private static final Logger logger = LoggerFactory.getLogger(DeployedModelStatusHandler.class);

    /**
     * Seconds between checks when the property is absent.
     */
    public static final Integer DEFAULT_STATUS_CHECK_INTERVAL = 60;

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Static, so it is shared by every instance and records that the class-wide scheduler already
     * has its task.
     */
    private static boolean schedulerStarted = false;

    private final ModelDeploymentService depService;
    private final KServeInstallationManager  kServeInstallationManager;
    private final Sender sender;

    @Autowired
    public DeployedModelStatusHandler(KServeInstallationManager  kServeInstallationManager,
                                      ModelDeploymentService depService,
                                      Sender sender) {
        this.depService = depService;
        this.kServeInstallationManager = kServeInstallationManager;
        this.sender = sender;
        startScheduler();
    }

    private void startScheduler() {
        // This value is used as both the initial delay and the period, so with the default the
        // first check runs 60 seconds after construction and then every 60 seconds.
        Integer STATUS_CHECK_INTERVAL = PropertiesLoader.getApplicationProperties()
                .getIntValue( KServeConstants.DEPLOYED_MODELS_STATUS_CHECK_INTERVAL, DEFAULT_STATUS_CHECK_INTERVAL );
        if (!schedulerStarted) {
            synchronized (this) {
                // The second check stops another caller that passed the outer check from
                // registering a duplicate task.
                if (!schedulerStarted) {
                    scheduler.scheduleAtFixedRate(() -> {
                        checkStatus();
                    }, STATUS_CHECK_INTERVAL, STATUS_CHECK_INTERVAL, TimeUnit.SECONDS);
                    schedulerStarted = true;
                }
            }
        }
    }

    private void checkStatus() {
        if (!DebugUtils.interactWithKServe()) {
            return;
        }
        if (!InstallationState.INSTALLED.equals(kServeInstallationManager.getStatus())) {
            logger.info("Kserve is not installed properly. Skipping deployed model Status Check.");
            return;
        }
        // Stays null when the service throws, so a failed lookup is only logged and nothing is
        // sent for that cycle.
        BatchModelDeploymentStatus status = null;
        try {
            status = depService.getStatus();
        } catch (Exception e) {
            logger.error("Status Check Failure.", e);
        }
        if (status != null) {
            // Builds the JSON from the status object's bean getters.
            JSONObject json = new JSONObject(status);
            sender.send(json.toString(), "/mlops/agent/api/v1/deployment/status", RestUtils.getRestTemplate(), HttpMethod.PUT);
        }
    }
    /**
     * Returns the same status on demand, without the KServe checks. Exceptions reach the caller.
     */
    public BatchModelDeploymentStatus getStatus() throws Exception {
        return depService.getStatus();
    }

}
