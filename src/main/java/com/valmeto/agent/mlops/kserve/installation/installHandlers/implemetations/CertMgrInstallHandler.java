/*
 * Installs cert-manager, the third step, which needs Istio and Knative to be installed first. It
 * points the cert-manager YAML path property at a file under KSERVE_DIR, picks the cert-manager
 * timeout key and script, then hands off to the base install(), which checks the prerequisites and
 * runs the script.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations;

import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;

import java.io.File;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertMgrInstallHandler extends AbstractInstallHandler {
    private static final Logger logger = LoggerFactory.getLogger(CertMgrInstallHandler.class);
    /**
     * The factory registers this single instance, so its status is shared by every caller.
     */
    private static final CertMgrInstallHandler certMgrInstallHandler = new CertMgrInstallHandler();

    private CertMgrInstallHandler() {
        super(InstallersTypes.CERT_MANAGER);
    }

    public static CertMgrInstallHandler get() {
        return certMgrInstallHandler;
    }

    @Override
    public String install() throws KServeInstallException {
        // Set on each call, just before super.install() reads it, because the base class checks
        // the list first.
        this.installPrerequsitList = Arrays.asList(InstallersTypes.ISTIO, InstallersTypes.KNATIVE);
        this.timeoutKey = KServeConstants.CERT_MANAGER_INSTALL_TIMEOUT;
        props.put(KServeConstants.CERT_MANAGER_YAML_PATH_KEY, KServeConstants.KSERVE_DIR + File.separator + KServeConstants.CERT_MANAGER_YAML_PATH_VALUE);
        installScript = KServeConstants.CERT_MANAGER_INSTALL_SCRIPT;
        logger.info("==================Starting CERT MANAGER Installation=======================");
        return super.install();
    }
}
