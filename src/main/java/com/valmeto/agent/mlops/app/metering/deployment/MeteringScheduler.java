/*
 * Runs metering once a minute on a background thread that is started when the bean is built: each
 * run reads the current deployment ids and passes them to MeteringManager.manage. The executor and
 * the started flag are static, so an instance that finds the flag already set schedules nothing.
 */
package com.valmeto.agent.mlops.app.metering.deployment;

import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentStatus;
import com.valmeto.agent.mlops.model_deployment.status.DeployedModelStatusHandler;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MeteringScheduler {
    
    private static final Logger logger = LoggerFactory.getLogger(MeteringScheduler.class);
    
    /**
     * A single thread, so runs never overlap and manage is never entered twice at once from here.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static boolean schedulerStarted = false;
    
    private final DeployedModelStatusHandler deployedModelStatusHandler;
    private final MeteringManager meteringManager;

    public MeteringScheduler(DeployedModelStatusHandler deployedModelStatusHandler, MeteringManager meteringManager ) {
        this.deployedModelStatusHandler = deployedModelStatusHandler;
        this.meteringManager = meteringManager;

        startSchedule();

    }

    @PreDestroy
    public void shutdown() {
        logger.info("shutting down metering scheduler");
        // Stops further runs; a run already in progress is not interrupted.
        scheduler.shutdown();
    }

    private void startSchedule(){
        logger.info("starting metering scheduler");
        if (!schedulerStarted) {
            synchronized (this) {
                if (!schedulerStarted) {
                    // The first run comes after 60 seconds, then one every 60 seconds; a slow run
                    // delays the next one instead of overlapping it.
                    scheduler.scheduleAtFixedRate(() -> meter(), 60, 60, TimeUnit.SECONDS);
                    schedulerStarted = true;
                }
            }
        }
    }

    private void meter() {
        // Every exception is caught because an exception escaping a scheduleAtFixedRate task
        // cancels all later runs.
        try {
            List<String> deployments = this.deployedModelStatusHandler.getStatus().getDeployments().stream().map(ModelDeploymentStatus::getDeploymentId).collect(Collectors.toList());
            meteringManager.manage(deployments);
        } catch (Exception e) {
            logger.error("deployments status could not be obtianed",e);
        }


    }

}
