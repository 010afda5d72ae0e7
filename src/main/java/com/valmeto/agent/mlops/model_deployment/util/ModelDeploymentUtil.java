package com.valmeto.agent.mlops.model_deployment.util;

import com.valmeto.agent.mlops.kserve.utils.KServeConstants;
import com.valmeto.agent.mlops.model_deployment.model.K8sTaskDetails;
import com.valmeto.agent.mlops.model_deployment.model.ModelDeploymentRequest;

import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelDeploymentUtil {

    private static Logger logger = LoggerFactory.getLogger(ModelDeploymentUtil.class);
    /**
     * Create a task for undeployment
     *
     * @param deploymentId id of the inference service to delete
     * @return K8sTaskDetails object containing the kubectl command to delete the inference service
     */
    public static K8sTaskDetails createUndeployTask(String deploymentId) {
        // The id is single-quoted so the shell passes it as one literal argument.
        String undeployCommand = KServeConstants.KUBECTL_DELETE_COMMAND + shellQuote(deploymentId);
        logger.info("Created undeploy command: " + undeployCommand);
        return new K8sTaskDetails(undeployCommand, null);
    }

    /**
     * Create a task for deployment
     *
     * @param request ModelDeploymentRequest object containing the YAML file content
     * @return K8sTaskDetails object containing the kubectl command to deploy the YAML file
     */
    public static K8sTaskDetails createDeployTask(ModelDeploymentRequest request) {
        // The content is echoed once for the log and again into kubectl, which reads the manifest
        // from stdin via "-f -"; echo -e expands backslash escapes in it.
        String deployCmd = "echo -e KUBECTL_YMAL_CONTENT;echo -e KUBECTL_YMAL_CONTENT | kubectl apply -f -";
        // quoteReplacement is needed because the quoted text can contain backslashes, which
        // replaceAll would otherwise treat specially.
        deployCmd = deployCmd.replaceAll(KServeConstants.KUBECTL_YMAL_CONTENT, Matcher.quoteReplacement(shellQuote(request.getYamlFileContent())));
        logger.info("Created deploy command: " + deployCmd);
        return new K8sTaskDetails(deployCmd, null);
    }

    public static K8sTaskDetails createRedeployTask(ModelDeploymentRequest request) {
        String undeployCommand = KServeConstants.KUBECTL_DELETE_COMMAND + shellQuote(request.getDeploymentId());
        String deployCmd = "echo -e KUBECTL_YMAL_CONTENT;echo -e KUBECTL_YMAL_CONTENT | kubectl apply -f -";
        deployCmd = deployCmd.replaceAll(KServeConstants.KUBECTL_YMAL_CONTENT, Matcher.quoteReplacement(shellQuote(request.getYamlFileContent())));
        // Joined with ";" so the apply still runs when the delete fails, for example when the
        // service does not exist.
        String redeployCmd = undeployCommand + KServeConstants.COMMAND_SEPARATOR + deployCmd;
        logger.info("Created redeploy command: " + redeployCmd);
        return new K8sTaskDetails(redeployCmd, null);
    }

    /**
     * Each embedded quote becomes '\'' to close, escape and reopen: it's gives 'it'\''s'. A null
     * value becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
