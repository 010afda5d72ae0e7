/*
 * Static helpers for KServe setup. One checks that every listed component's installer, fetched
 * from InstallerFactory, reports INSTALLED. The other finds the kubeconfig path, taking it from
 * the KUBECONFIG application property when set, else building it under the agent directory from
 * the AtScale instance version and cluster instance id.
 */
package com.valmeto.agent.mlops.kserve.utils;

import com.valmeto.agent.mlops.app.agent.AgentService;
import com.valmeto.agent.mlops.app.atscale.AtScaleService;
import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallerFactory;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.saas.common.exception.SaasException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KServeUtils {
    private static final Logger logger = LoggerFactory.getLogger(KServeUtils.class);

    /**
     * A null list counts as installed, and an empty list also returns true. The loop stops at the
     * first component whose handler reports anything but INSTALLED, such as INSTALLING or FAILED.
     */
    public static boolean isInstalled(List<InstallersTypes> componentsToBeInstalled) {
        if (componentsToBeInstalled == null) {
            return true;
        }

        for (InstallersTypes t: componentsToBeInstalled) {
            if (!InstallationState.INSTALLED.equals(InstallerFactory.get().getInstaller(t).getStatus())) {
                return false;
            }
        }

        return true;
    }

    public static String getKubeConfigFilePath() throws KServeInstallException, IOException, SaasException {
        String kubeConfigLoc = PropertiesLoader.getApplicationProperties().getStringValue(KServeConstants.KUBECONFIG);
        // Fallback path layout, for example agentDir/ver/ccs_home/clusterId/.kube/kubeconfig.yaml.
        // Its parts are read from the agent and AtScale services at each call, not cached here.
        if (kubeConfigLoc == null) {
            AtScaleService atScaleService = AtScaleService.getInstance();

            kubeConfigLoc =
                    AgentService.getAgentDir().get()
                    + File.separator + atScaleService.getInstanceVersion().get()
                    + File.separator + KServeConstants.CCS_HOME+File.separator+ atScaleService.getClusterInstanceId().get()
                    + File.separator + KServeConstants.KUBE_CONFIG_FILENAME;
        }
        logger.info("KUBECONFIG is set to : "+kubeConfigLoc);
        return kubeConfigLoc;
    }
}
