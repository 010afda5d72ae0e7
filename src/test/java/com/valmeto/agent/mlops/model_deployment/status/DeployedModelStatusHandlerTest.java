/*
 * Checks that DeployedModelStatusHandler, once constructed, sends the deployment status batch as a
 * PUT to the MLOps status path again and again. Stubs replace its three collaborators. KServe
 * always reports INSTALLED, the deployment service always returns one READY model with update time
 * 7, and the Sender records each call in a queue instead of sending it.
 */
package com.valmeto.agent.mlops.model_deployment.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.agent.mlops.app.send.Sender;
import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.agent.mlops.model_deployment.interfaces.ModelDeploymentService;
import com.valmeto.agent.mlops.model_deployment.model.BatchModelDeploymentStatus;
import com.valmeto.agent.mlops.model_deployment.model.K8sTaskDetails;
import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

class DeployedModelStatusHandlerTest {

    @Test
    void reportsTheDeployedModelsEveryInterval(@TempDir Path dir) throws Exception {
        // Sets the check interval to 1 through a temporary ini file, so that two reports arrive
        // within the polls' waits below.
        PropertiesLoader.getApplicationProperties().load(
                Files.writeString(dir.resolve("a.ini"), "DEPLOYED_MODELS_STATUS_CHECK_INTERVAL=1").toString());
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        ModelDeploymentStatus model = new ModelDeploymentStatus();
        model.setDeploymentId("d1");
        model.setStatus(DeploymentStatus.READY);

        new DeployedModelStatusHandler(new KServeInstallationManager() {
            @Override
            public InstallationState getStatus() {
                return InstallationState.INSTALLED;
            }
        }, new ModelDeploymentService() {
            @Override
            public void submitTaskToK8s(K8sTaskDetails k8SDeployment) {
            }

            @Override
            public BatchModelDeploymentStatus getStatus() {
                return new BatchModelDeploymentStatus(List.of(model), 7L);
            }
        }, new Sender(null) {
            @Override
            public HttpStatus send(String content, String partialURL, RestTemplate restTemplate, HttpMethod httpMethod) {
                // Records method, path and body as one string, which the assertions split at the
                // fixed prefix.
                sent.add(httpMethod + " " + partialURL + " " + content);
                return HttpStatus.OK;
            }
        });

        // No start call follows the constructor: the test expects the handler to begin reporting
        // on its own within 5 seconds.
        String report = sent.poll(5, TimeUnit.SECONDS);
        String prefix = "PUT /mlops/agent/api/v1/deployment/status ";
        assertTrue(report.startsWith(prefix), report);
        // similar compares the JSON regardless of key order: the list from getStatus must become
        // deployments and 7L must become updateTime.
        assertTrue(new JSONObject("{\"deployments\": [{\"deploymentId\": \"d1\", \"status\": \"READY\"}], \"updateTime\": 7}")
                .similar(new JSONObject(report.substring(prefix.length()))), report);
        // A second, identical report shows that sending repeats each interval rather than
        // happening once.
        assertEquals(report, sent.poll(5, TimeUnit.SECONDS));
    }
}
