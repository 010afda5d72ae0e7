package com.valmeto.agent.mlops.app.kserve;

import com.valmeto.agent.mlops.app.model.KServeStatus;
import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The class uses KServeInstallationManager to get the status of components that are necessary in order to run kserve.
 */
@Service
public class KServeStatusService {

    /**
     * logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(KServeStatusService.class);

    private final KServeInstallationManager kServeInstallationManager;

    @Autowired
    public KServeStatusService(KServeInstallationManager kServeInstallationManager) {
        this.kServeInstallationManager = kServeInstallationManager;
    }

    /**
     * Get the status of components that are necessary in order to run kserve.
     * @param clusterInstanceId cluster instance id
     * @return the status of components that are necessary in order to run kserve
     */
    public KServeStatus getStatus(String clusterInstanceId) {
        logger.info("checking health of {} that is deployed on a serverless runtime environment",
                "Model Serve");
        // An empty id is reported as NOT_READY without asking the installation manager. The id
        // must not be null.
        if (clusterInstanceId.isEmpty()) {
            return KServeStatus.NOT_READY;
        }
        InstallationState status = kServeInstallationManager.getStatus();
        logger.info("kserve status {}", status);

        // Only INSTALLED counts as ready. Any other state, including null, gives NOT_READY,
        // because equals is called on the constant.
        if (InstallationState.INSTALLED.equals(status)) {
            return KServeStatus.READY;
        }
        return KServeStatus.NOT_READY;
    }
}
