/*
 * REST endpoints under /deployment/runtime/ that deploy, redeploy and undeploy models, report
 * deployment status, and give the ingress host and port. Every endpoint except kserveStatus first
 * asks the installation manager for its state and answers 500 with a text message unless it is
 * INSTALLED. After that check the work goes to the deployer, the status handler or the manager,
 * and any exception is logged and turned into an empty 500.
 */
package com.valmeto.agent.mlops.model_deployment.controller;

import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.agent.mlops.model_deployment.interfaces.ModelDeployer;
import com.valmeto.agent.mlops.model_deployment.model.BatchModelDeploymentStatus;
import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentRequest;
import com.valmeto.agent.mlops.model_deployment.status.DeployedModelStatusHandler;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/deployment/runtime/")
public class ModelDeploymentController {

    private static final Logger logger = LoggerFactory.getLogger(ModelDeploymentController.class);

    @Autowired
    DeployedModelStatusHandler deployedModelStatusHandler;
    @Autowired
    KServeInstallationManager kServeInstallationManager;
    @Autowired
    ModelDeployer modelDeployer;

    /**
     * Answers 202 Accepted once modelDeployer.deploy returns without throwing. The info log comes
     * after that call, so a deploy that throws logs only the error.
     */
    @RequestMapping(value = "/deploy" , method = RequestMethod.POST)
    public ResponseEntity deploy(@RequestBody ModelDeploymentRequest modelMetadata) {


        ResponseEntity<String> response = checkKserveInstalled();
        if (response != null) {
            return response;
        }

        try {
            modelDeployer.deploy(modelMetadata);
            logger.info(MessageFormat.format("preparing to deploy model {0}", modelMetadata.getDeploymentId()));

            return ResponseEntity.accepted().build();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ResponseEntity.internalServerError().build();
        }
    }

    /**
     * Same gate and error handling as deploy, but hands the request to modelDeployer.redeploy.
     */
    @RequestMapping(value = "/redeploy" , method = RequestMethod.POST)
    public ResponseEntity redeploy(@RequestBody ModelDeploymentRequest modelMetadata) {


        ResponseEntity<String> response = checkKserveInstalled();
        if (response != null) {
            return response;
        }

        try {
            modelDeployer.redeploy(modelMetadata);
            logger.info(MessageFormat.format("preparing to redeploy model {0}", modelMetadata.getDeploymentId()));

            return ResponseEntity.accepted().build();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ResponseEntity.internalServerError().build();
        }
    }

    /**
     * deploymentId comes from the URL path. The install check applies here too, so nothing can be
     * undeployed while the state is anything other than INSTALLED.
     */
    @RequestMapping(value = "/undeploy/{deploymentId}" , method = RequestMethod.DELETE)
    public ResponseEntity undeploy(@PathVariable String deploymentId) {


        ResponseEntity<String> response = checkKserveInstalled();
        if (response != null) {
            return response;
        }

        try {
            modelDeployer.unDeploy(deploymentId);
            logger.info(MessageFormat.format("Un-deploying model {0}", deploymentId));

            return ResponseEntity.accepted().build();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ResponseEntity.internalServerError().build();
        }
    }

    /**
     * Returns null when the state is INSTALLED, which tells callers to go on. Any other state,
     * such as UNHEALTHY or INSTALLING, yields a ready-made 500 with a text body that the caller
     * returns as is.
     */
    private ResponseEntity checkKserveInstalled() {
        if (!kServeInstallationManager.getStatus().equals(InstallationState.INSTALLED)) {
            return new ResponseEntity<>("KSERVE is not installed properly",
                    HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return null;
    }


    /**
     * Returns the BatchModelDeploymentStatus object itself as the 200 body. Its toString is logged
     * first, so an exception there also ends in an empty 500.
     */
    @RequestMapping(value = "/status" , method = RequestMethod.GET)
    public ResponseEntity status() {

        ResponseEntity<String> response = checkKserveInstalled();
        if (response != null) {
            return response;
        }


        try {
            BatchModelDeploymentStatus status = deployedModelStatusHandler.getStatus();

            logger.info(MessageFormat.format("Sending status {0}", status.toString()));
            return new ResponseEntity<>(status, HttpStatus.OK);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return ResponseEntity.internalServerError().build();
        }
    }


    /**
     * The host string from the installation manager is sent as a plain body. getIngressPort below
     * follows the same steps for the port.
     */
    @RequestMapping(value = "/ingress-host", method = RequestMethod.GET)
    public ResponseEntity<String> getIngressHost() {

        ResponseEntity<String> res = checkKserveInstalled();
        if (res != null) {
            return res;
        }

        try {
            String host = kServeInstallationManager.getIngressHost();
            logger.info(MessageFormat.format("Sending host as {0}", host));
            return new ResponseEntity<>(host, HttpStatus.OK);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ResponseEntity.internalServerError().build();
        }

    }

    @RequestMapping(value = "/ingress-port", method = RequestMethod.GET)
    public ResponseEntity<String> getIngressPort() {
        ResponseEntity<String> res = checkKserveInstalled();
        if (res != null) {
            return res;
        }

        try {
            String port = kServeInstallationManager.getIngressPort();
            logger.info(MessageFormat.format("Sending port as {0}", port));
            return new ResponseEntity<>(port, HttpStatus.OK);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ResponseEntity.internalServerError().build();
        }
    }

    /**
     * With no install check, this endpoint reports every state, returning the enum name as text,
     * for example FAILED or INSTALLED.
     */
    @RequestMapping(value = "/kserveStatus" , method = RequestMethod.GET)
    public String healthStatus() {
        return kServeInstallationManager.getStatus().toString();
    }
}
