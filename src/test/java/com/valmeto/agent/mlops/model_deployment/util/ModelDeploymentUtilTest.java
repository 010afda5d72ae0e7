/*
 * Checks that the undeploy and redeploy commands quote the deployment id and the manifest for the
 * shell.
 */
package com.valmeto.agent.mlops.model_deployment.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentRequest;

import org.junit.jupiter.api.Test;

class ModelDeploymentUtilTest {

    @Test
    void quotesTheDeploymentIdAndTheManifestForTheShell() {
        // Each single quote becomes '\'' (close, escaped quote, reopen), so 'd'\''1; rm x' keeps
        // the semicolon inside the quotes.
        assertEquals("kubectl delete isvc 'd'\\''1; rm x'",
                ModelDeploymentUtil.createUndeployTask("d'1; rm x").getCommandToExecute());

        ModelDeploymentRequest request = new ModelDeploymentRequest("d1", "name: 'd1'\\n");
        // The manifest holds a literal backslash-n, which echo -e turns into a newline before
        // kubectl apply reads it.
        assertEquals("kubectl delete isvc 'd1';echo -e 'name: '\\''d1'\\''\\n';echo -e 'name: '\\''d1'\\''\\n' | kubectl apply -f -",
                ModelDeploymentUtil.createRedeployTask(request).getCommandToExecute());
    }
}
