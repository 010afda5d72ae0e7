/*
 * Installs KServe, the fourth step, which needs Istio, Knative and cert-manager in place. It sets
 * the KServe YAML path property under KSERVE_DIR, the KServe timeout key and the script name, then
 * delegates to the base install(), which checks those three prerequisites before running the
 * script.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations;

import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;

import java.io.File;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KServeInstallHandler extends AbstractInstallHandler {
    private static final Logger logger = LoggerFactory.getLogger(KServeInstallHandler.class);
    /**
     * The one instance the factory registers for KSERVE.
     */
    private static final KServeInstallHandler kserveInstallHandler = new KServeInstallHandler();

    private KServeInstallHandler() {
        super(InstallersTypes.KSERVE);
    }

    public static KServeInstallHandler get() {
        return kserveInstallHandler;
    }

    @Override
    public String install() throws KServeInstallException {
        // Lists all three earlier steps, so KServe can only run after cert-manager, which itself
        // needs Istio and Knative.
        this.installPrerequsitList = Arrays.asList(InstallersTypes.ISTIO, InstallersTypes.KNATIVE,
                InstallersTypes.CERT_MANAGER);

        this.timeoutKey = KServeConstants.KSERVE_INSTALL_TIMEOUT;
        // The YAML path is built as KSERVE_DIR, then the separator, then KSERVE_YAML_PATH_VALUE,
        // and reaches the script through props.
        props.put(KServeConstants.KSERVE_YAML_PATH_KEY, KServeConstants.KSERVE_DIR + File.separator + KServeConstants.KSERVE_YAML_PATH_VALUE);
        installScript = KServeConstants.KSERVE_INSTALL_SCRIPT;
        logger.info("==================Starting KSERVE Installation=======================");
        return super.install();
    }
}
