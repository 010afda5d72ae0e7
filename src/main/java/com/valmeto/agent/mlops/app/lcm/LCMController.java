/*
 * Exposes lifecycle endpoints under /lcm for shutdown, ping and health. A health request gets the
 * authenticated ServiceDiscovery and works out a cluster instance id. That id comes from the
 * AtScale service when AtScale interaction is on, and is a fixed non-empty string otherwise. The
 * request then returns LCMService's integer code for that id. When both AtScale and KServe
 * interaction are on, it also sends the KServe readiness through AgentDetailsSenderService, which
 * does not change the returned code. The RestTemplate is shared across requests.
 */
package com.valmeto.agent.mlops.app.lcm;

import com.valmeto.agent.mlops.app.AppManager;
import com.valmeto.agent.mlops.app.health.LCMService;
import com.valmeto.agent.mlops.app.kserve.KServeStatusService;
import com.valmeto.agent.mlops.app.send.AgentDetailsSenderService;
import com.valmeto.agent.mlops.app.utils.MLOpsService;
import com.valmeto.agent.mlops.app.utils.RestUtils;
import com.valmeto.agent.mlops.lcm.model.Shutdown;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/lcm/*")
public class LCMController {

    /**
     * logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(LCMController.class);

    private final AgentDetailsSenderService agentDetailsService;

    private final KServeStatusService kServeStatusService;

    private final LCMService lcmService;

    private final MLOpsService mlopsService;

    /**
     * Left null by the constructor, then created on first use in getClusterInstanceId and reused
     * for later health checks.
     */
    private RestTemplate restTemplate;

    @Autowired
    public LCMController(AgentDetailsSenderService agentDetailsService,
                         KServeStatusService kServeStatusService, LCMService lcmService, MLOpsService mlopsService) {
        this.agentDetailsService = agentDetailsService;
        this.kServeStatusService = kServeStatusService;
        this.lcmService = lcmService;
        this.mlopsService = mlopsService;
    }

    /**
     * The Shutdown body is bound from the request, but this method does not read its contents.
     */
    @RequestMapping(value = "/shutdown", method = RequestMethod.POST)
    public ResponseEntity<Void> shutdown(@RequestBody Shutdown shutdown) {
        logger.info(MessageFormat.format("preparing to shutdown {0}", "Model Serve"));
        // stop the application on a separate thread so that this request can still be answered
        new Thread(() -> {
            logger.info("stop tomcat thread");
            AppManager.stop();
        }).start();
        // The 200 reply is returned without waiting for AppManager.stop to finish on the other
        // thread.
        return ResponseEntity.ok().build();
    }

    /**
     * Ping tomcat.
     * @return ResponseEntity with status 200
     */
    @RequestMapping(value = "/ping", method = RequestMethod.GET)
    public ResponseEntity<HttpStatus> isTomcatUp() {
        logger.info("tomcat is up");
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * No method is given, so Spring maps this endpoint for any HTTP method.
     */
    @RequestMapping("/health")
    public Integer isHealthy() {
        logger.info(MessageFormat.format("checking health of {0}", "Model Serve"));
        ServiceDiscovery serviceDiscovery = (ServiceDiscovery) AuthenticatedAgentApplicationContext.getAuthenticatedService(ServiceDiscovery.class);
        boolean interactWithAtScale = mlopsService.interactWithAtScale();
        // The same id feeds both LCMService and KServeStatusService, and each one treats an empty
        // id as not ready.
        String clusterInstanceId = getClusterInstanceId(interactWithAtScale, serviceDiscovery);
        int status = lcmService.getStatus(clusterInstanceId, serviceDiscovery);
        // The readiness is sent only after the health code is computed, so a failure in the send
        // does not alter an already-known code.
        if (interactWithAtScale && mlopsService.interactWithKServe()) {
            agentDetailsService.send(kServeStatusService.getStatus(clusterInstanceId));
        }
        return status;
    }

    private String getClusterInstanceId(boolean interactWithAtScale, ServiceDiscovery serviceDiscovery) {
        if (interactWithAtScale) {
            if (restTemplate == null) {
                restTemplate = RestUtils.createRestTemplate();
            }
            return mlopsService.getClusterInstanceId(mlopsService.getAtScaleService(restTemplate, serviceDiscovery));
        }
        // A non-empty placeholder keeps LCMService from taking its empty-id path. This lets the
        // StatusGetter check still run when AtScale interaction is off.
        return "DUMMY_VALUE_SINCE_INTERACT_WITH_AT_SCALE_IS_FALSE";
    }
}
