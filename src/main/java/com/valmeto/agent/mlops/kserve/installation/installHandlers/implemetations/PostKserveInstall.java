/*
 * Runs the last step, after KServe, unless an application property says to skip it. When it is not
 * skipped, it requires all four earlier steps, puts two Docker credential values into props, sets
 * the post-install timeout key and script, and hands off to the base install(), which runs the
 * script through the shell.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations;

import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostKserveInstall extends AbstractInstallHandler {
    private static final Logger logger = LoggerFactory.getLogger(PostKserveInstall.class);
    private static final PostKserveInstall postKserveInstallHandler = new PostKserveInstall();

    private PostKserveInstall() {
        super(InstallersTypes.POST_KSERVE);
    }

    public static PostKserveInstall get() {
        return postKserveInstallHandler;
    }

    @Override
    public String install() throws KServeInstallException {
        // Only a value equal to "true", ignoring case, skips the step. The return comes before any
        // prerequisite check or status change, so getStatus() keeps its previous value, and the
        // returned text matches the log line.
        if ("true".equalsIgnoreCase(PropertiesLoader.getApplicationProperties().getStringValue(KServeConstants.SKIP_POST_INSTALL)))
        {
            logger.info("Skipping Post Kserve Installation Steps");
            return "Skipping Post Kserve Installation Steps";
        }

        // These values go into props under DOCKER_USER and DOCKER_PASS for the script to read.
        String PRIVATE_DOCKER_USER = "<DOCKER_USER>";
        String PRIVATE_DOCKER_PASS = "<DOCKER_PASSWORD>";

        // All four earlier steps must be installed, so this step always comes last in the chain.
        this.installPrerequsitList = Arrays.asList(InstallersTypes.ISTIO, InstallersTypes.KNATIVE,
                InstallersTypes.CERT_MANAGER,  InstallersTypes.KSERVE);
        this.timeoutKey = KServeConstants.POST_INSTALL_TIMEOUT;
        props.put(KServeConstants.DOCKER_USER,PRIVATE_DOCKER_USER);
        props.put(KServeConstants.DOCKER_PASS,PRIVATE_DOCKER_PASS);
        installScript = KServeConstants.POST_INSTALL_SCRIPT;
        logger.info("==================Starting Post Kserve Installation Steps=======================");
        return super.install();
    }
}
