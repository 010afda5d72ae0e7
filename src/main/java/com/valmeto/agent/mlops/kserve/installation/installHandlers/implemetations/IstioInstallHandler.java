/*
 * Installs Istio, the first step in the chain. It sets the Istio timeout key, a binary path
 * property under KSERVE_DIR and the Istio script name, then delegates to the base install(), which
 * runs the script and tracks its status.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations;

import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IstioInstallHandler extends AbstractInstallHandler {
    private static final Logger logger = LoggerFactory.getLogger(IstioInstallHandler.class);
    /**
     * The one instance the factory registers for ISTIO.
     */
    private static final IstioInstallHandler istioInstallHandler = new IstioInstallHandler();

    private IstioInstallHandler() {
        super(InstallersTypes.ISTIO);
    }

    public static IstioInstallHandler get() {
        return istioInstallHandler;
    }

    @Override
    public String install() throws KServeInstallException {

        // No prerequisite list is set here, so installPrerequsitList is still null when the base
        // check runs. Every other handler lists ISTIO.
        this.timeoutKey = KServeConstants.ISTIO_INSTALL_TIMEOUT;
        // The property value is KSERVE_DIR, the separator and ISTIO_BINARY_PATH_VALUE joined, and
        // it reaches the script through props.
        props.put(KServeConstants.ISTIO_BINARY_PATH_KEY, KServeConstants.KSERVE_DIR + File.separator + KServeConstants.ISTIO_BINARY_PATH_VALUE);
        installScript = KServeConstants.ISTIO_INSTALL_SCRIPT;
        logger.info("==================Starting ISTIO Installation=======================");
        return super.install();
    }
}
