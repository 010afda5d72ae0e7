/*
 * Goes through the deployment endpoints against the full app context with stub scripts. The status
 * fails until KServe is installed; then a model is deployed, reported READY and undeployed. A fake
 * kubectl answers get with one ready InferenceService for d1 and logs the arguments and standard
 * input of every other command.
 */
package com.valmeto.agent.mlops.model_deployment.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valmeto.agent.mlops.TestScripts;
import com.valmeto.agent.mlops.app.AppConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringJUnitWebConfig(AppConfig.class)
class ModelDeploymentControllerTest {

    private final Path kubectlLog = Path.of("target", "kubectl.log").toAbsolutePath();

    @Autowired
    private WebApplicationContext context;

    @Test
    void deploysOnceKServeIsInstalled() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        for (String step : new String[] { "istio", "knative", "cert_manager", "kserve" }) {
            // Every install step succeeds at once.
            TestScripts.kserve("install_" + step + ".sh", "true");
        }
        TestScripts.kserve("post_install.sh", "true");
        // For get, the script prints one object with name d1, orgId org-1 and ready True. Every
        // other call appends its arguments and then its standard input to the log.
        TestScripts.kubectl("case $1 in\n"
                + "get) echo '{\"name\":\"d1\", \"orgId\":\"org-1\", \"ready\":\"True\"}' ;;\n"
                + "*) echo \"$@\" >> " + kubectlLog + "; cat >> " + kubectlLog + " ;;\nesac");
        Files.deleteIfExists(kubectlLog);

        // Before installation completes, the status answers 500 with this message.
        mvc.perform(get("/deployment/runtime/status"))
                .andExpect(status().isInternalServerError()).andExpect(content().string("KSERVE is not installed properly"));
        // Installation proceeds without further requests, so this waits up to about 10 s for
        // INSTALLED.
        for (int i = 0; i < 100 && !"INSTALLED".equals(kserveStatus(mvc)); i++) {
            Thread.sleep(100);
        }

        // Deploy answers 202. The YAML reaches kubectl on standard input through apply -f -.
        mvc.perform(post("/deployment/runtime/deploy").contentType(MediaType.APPLICATION_JSON)
                .content("{\"deploymentId\": \"d1\", \"yamlFileContent\": \"kind: InferenceService\\nmetadata:\\n  name: d1\"}"))
                .andExpect(status().isAccepted());
        String status = mvc.perform(get("/deployment/runtime/status")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        // kubectl's ready True shows as status READY for d1.
        assertTrue(new JSONArray("[{\"deploymentId\": \"d1\", \"status\": \"READY\"}]")
                .similar(new JSONObject(status).get("deployments")), status);
        mvc.perform(delete("/deployment/runtime/undeploy/d1")).andExpect(status().isAccepted());
        // Undeploy also answers before kubectl runs, so the test waits until the log shows delete.
        for (int i = 0; i < 100 && !(Files.exists(kubectlLog) && Files.readString(kubectlLog).contains("delete")); i++) {
            Thread.sleep(100);
        }
        // The log must hold exactly the apply with its YAML, then delete isvc d1, in that order.
        assertEquals("apply -f -\nkind: InferenceService\nmetadata:\n  name: d1\ndelete isvc d1\n", Files.readString(kubectlLog));
    }

    private String kserveStatus(MockMvc mvc) throws Exception {
        return mvc.perform(get("/deployment/runtime/kserveStatus")).andReturn().getResponse().getContentAsString();
    }
}
