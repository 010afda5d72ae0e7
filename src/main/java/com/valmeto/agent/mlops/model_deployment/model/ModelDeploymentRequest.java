/*
 * Carries what a deploy or redeploy needs: the deployment ID and the YAML text, both null after
 * the no-argument constructor.
 */
package com.valmeto.agent.mlops.model_deployment.model;

public class ModelDeploymentRequest {
    String deploymentId;
    /**
     * Kept as raw text; nothing here parses or checks it.
     */
    String yamlFileContent;

    public ModelDeploymentRequest() {
    }

    public ModelDeploymentRequest(String deploymentId, String yamlFileContent) {
        this.deploymentId = deploymentId;
        this.yamlFileContent = yamlFileContent;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getYamlFileContent() {
        return yamlFileContent;
    }

    public void setYamlFileContent(String yamlFileContent) {
        this.yamlFileContent = yamlFileContent;
    }
}
