/*
 * Installs Knative, the second step, which needs only Istio. It sets a Knative YAML path property
 * under KSERVE_DIR, the Knative timeout key and the script name, then calls the base install().
 * That call refuses to run if Istio is not installed and otherwise runs the script and records the
 * outcome.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations;

import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;

import java.io.File;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KNativeInstallHandler extends AbstractInstallHandler {
    private static final Logger logger = LoggerFactory.getLogger(KNativeInstallHandler.class);
    /**
     * The one instance the factory registers for KNATIVE.
     */
    private static final KNativeInstallHandler knativeInstallHandler = new KNativeInstallHandler();

    private KNativeInstallHandler() {
        super(InstallersTypes.KNATIVE);
    }

    public static KNativeInstallHandler get() {
        return knativeInstallHandler;
    }

    @Override
    public String install() throws KServeInstallException {
        // Only Istio must come first. The cert-manager, KServe and post-install handlers in turn
        // list KNATIVE.
        this.installPrerequsitList = Arrays.asList(InstallersTypes.ISTIO);
        this.timeoutKey = KServeConstants.KNATIVE_INSTALL_TIMEOUT;
        // The YAML path is built as KSERVE_DIR, then the separator, then KNATIVE_YAML_PATH_VALUE.
        props.put(KServeConstants.KNATIVE_YAML_PATH_KEY, KServeConstants.KSERVE_DIR + File.separator + KServeConstants.KNATIVE_YAML_PATH_VALUE);
        installScript = KServeConstants.KNATIVE_INSTALL_SCRIPT;
        logger.info("==================Starting KNATIVE Installation=======================");
        return super.install();
    }
}
