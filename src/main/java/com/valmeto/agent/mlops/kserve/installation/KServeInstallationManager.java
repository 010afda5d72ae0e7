/*
 * Installs KServe and its dependencies on demand and tracks the result in one static, volatile
 * state that all instances share. getStatus hands installKserve to a single-thread executor
 * whenever the state is not INSTALLED. A scheduler, started once per class load, re-checks health
 * only while the state is INSTALLED and marks it UNHEALTHY on a bad check. The ingress getters run
 * shell scripts.
 */
package com.valmeto.agent.mlops.kserve.installation;

import com.valmeto.agent.mlops.app.utils.DebugUtils;
import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.kserve.exceptions.CommandExecutionException;
import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallerFactory;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;
import com.valmeto.agent.mlops.kserve.utils.ShellCommandExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class KServeInstallationManager  {

    private static final Logger logger = LoggerFactory.getLogger(KServeInstallationManager.class);
    private static final Object INSTALL_KSERVE_LOCK = new Object();
    /**
     * The install moves the state from NOT_INSTALLED to INSTALLING and then to INSTALLED or
     * FAILED, and the health check moves INSTALLED to UNHEALTHY. Being volatile lets the executor,
     * scheduler and request threads see each write.
     */
    private static volatile InstallationState installationState = InstallationState.NOT_INSTALLED;
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static boolean schedulerStarted = false;
    private static final Object SCHEDULER_LOCK = new Object();
    /**
     * Read once at class load with a default of 60, and used as the initial delay, the period in
     * seconds and the health command's timeout.
     */
    private static Integer statusCheckTimeout = PropertiesLoader.getApplicationProperties().getIntValue(KServeConstants.KSERVE_INSALLATION_STATUS_CHECK_TIMEOUT,60);

    public void installKserve(){
        if (!DebugUtils.interactWithKServe()) {
            logger.info("INTERACT_WITH_KSERVE=false. Skipping Kserve Installation.");
            return;
        }
        // Double-checked: the outer test skips the lock once installed, and the inner test stops a
        // thread that waited on the lock from reinstalling after another finished.
        if(!InstallationState.INSTALLED.equals(installationState)){
            synchronized (INSTALL_KSERVE_LOCK){
                try{
                    if(!InstallationState.INSTALLED.equals(installationState)){
                        logger.info("==================Starting KSERVE Installation=======================");
                        installationState = InstallationState.INSTALLING;
                        // The installers run in order: ISTIO, KNATIVE, CERT_MANAGER, KSERVE, then
                        // POST_KSERVE. The first one to throw skips the rest, and the state ends
                        // as FAILED.
                        InstallerFactory.get().getInstaller(InstallersTypes.ISTIO).install();
                        InstallerFactory.get().getInstaller(InstallersTypes.KNATIVE).install();
                        InstallerFactory.get().getInstaller(InstallersTypes.CERT_MANAGER).install();
                        InstallerFactory.get().getInstaller(InstallersTypes.KSERVE).install();
                        InstallerFactory.get().getInstaller(InstallersTypes.POST_KSERVE).install();
                        installationState = InstallationState.INSTALLED;
                        logger.info("==================KSERVE Installed Successfully==================");
                    }
                }
                catch (KServeInstallException ke){
                    logger.error("KServe Installation failed. " + ke.getMessage(), ke);
                    // FAILED is not INSTALLED, so the next getStatus call queues another full
                    // attempt from the first installer.
                    installationState = InstallationState.FAILED;
                }
            }
        }
    }

    public KServeInstallationManager()  {
    	// Every new instance calls this, but the static flag keeps a single scheduled health task.
    	schedulingKserveInstallationStatusChecker();
    }

    public InstallationState getStatus() {
        if(!InstallationState.INSTALLED.equals(installationState)){
            // getStatus returns before the queued install runs, so the caller sees the earlier
            // state, such as NOT_INSTALLED on the first call.
            executor.submit(()->{
                installKserve();
            });
        }
        return installationState;
    }

    /**
     * Returns the script output without the line breaks around it, or null if execution fails.
     */
    private String executeHostPortInner(String scriptPath) {
        try {
            StringBuilder outputString = new StringBuilder();
            // The script output collects in outputString; trim drops the line breaks and spaces
            // around the value.
            ShellCommandExecutor.execute(null,
                    "sh " + scriptPath, 1, outputString);
            return outputString.toString().trim();

        } catch (CommandExecutionException | IOException | InterruptedException e) {
            logger.error("Failed to get ingress host and port. "+e.getMessage(), e);
            return null;
        }
    }

    public String getIngressHost() {
        return executeHostPortInner(KServeConstants.KSERVE_DIR + File.separator + KServeConstants.FETCH_INGRESS_HOST_SCRIPT);
    }

    public String getIngressPort() {
        return executeHostPortInner(KServeConstants.KSERVE_DIR + File.separator + KServeConstants.FETCH_INGRESS_PORT_SCRIPT);
    }
    
    private void schedulingKserveInstallationStatusChecker() {
		if (!schedulerStarted) {
			synchronized (SCHEDULER_LOCK) {
				if (!schedulerStarted) {
					// With the default of 60, the first check runs a minute after the first
					// manager is built and then every minute.
					scheduler.scheduleAtFixedRate(() -> isKserveInstalled(), 
							statusCheckTimeout, 
							statusCheckTimeout, 
							TimeUnit.SECONDS);
					schedulerStarted = true;
				}
			}
		}
	}
    
    private void isKserveInstalled() {
        if (!DebugUtils.interactWithKServe()) {
            return;
        }
		try {
			// Only the INSTALLED state is checked; UNHEALTHY, FAILED and in-progress states are
			// left for getStatus to act on.
			if(installationState != InstallationState.INSTALLED) {
				return;
			}
			logger.info("Checking Kserve health");
			StringBuilder output= new StringBuilder();
			ShellCommandExecutor.execute(null,
					KServeConstants.KSERVE_INSALLATION_STATUS_CMD,
					statusCheckTimeout, output);
			// The check passes only if the trimmed output exactly equals the success message. Any
			// other output, or an exception, sets UNHEALTHY, so the next getStatus call
			// reinstalls.
			if(output != null && output.toString().trim().equals(KServeConstants.KSREVE_INATALLATION_SUCCESS_MSG)) {
				installationState = InstallationState.INSTALLED; 
				logger.info("Kserve is healty.");
			}else {
				logger.warn("Kserve is unhealty.");
				installationState = InstallationState.UNHEALTHY; 
			}
		} catch (Exception e) {	
			logger.warn("Kserve is unhealty.");
			logger.error("Error while fetching kserve installation status." + e.getMessage(), e);
			installationState = InstallationState.UNHEALTHY; 
		} 
		
	}
}
