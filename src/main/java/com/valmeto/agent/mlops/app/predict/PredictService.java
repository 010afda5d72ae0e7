/*
 * Forwards a JSON prediction request to a KServe endpoint and returns the JSON reply.
 * sendDeploymentPredictToKServe creates a RestTemplate through RestUtils on each call. It builds
 * the target URL from the ingress host and port held by KServeInstallationManager plus the
 * caller's path, posts the request body, and logs the request and the response under the
 * deployment id.
 */
package com.valmeto.agent.mlops.app.predict;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.agent.mlops.app.utils.RestUtils;
import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class PredictService {

    private static final Logger logger = LoggerFactory.getLogger(PredictService.class);


    private final KServeInstallationManager kserveManager;

    @Autowired
    public PredictService(KServeInstallationManager kservceManager) {
        this.kserveManager = kservceManager;
    }

    public JsonNode sendDeploymentPredictToKServe(JsonNode predictRequest, String Url, String deploymentId) {
        /// Get rest template
        RestTemplate restTemplate = RestUtils.createRestTemplate();


        /// Get Ingress Host and Port
        String kserveUrl = getKServeUrl(Url);
        logger.info("deploymentId: " + deploymentId + " kserveUrl:" + kserveUrl + " predictRequest: " + predictRequest);

        // send the prediction and get a response
        JsonNode predictResponse = restTemplate.postForObject(kserveUrl, predictRequest, JsonNode.class);

        logger.info("deploymentId: " + deploymentId + " predictResponse: " + predictResponse);
        return predictResponse;
    }

    /**
     * The host and port are fetched from the manager on each call rather than stored in this
     * service.
     */
    private String getKServeUrl(String Url) {
        return "http://" + kserveManager.getIngressHost() + ":" +
                kserveManager.getIngressPort() + Url;
    }

}
