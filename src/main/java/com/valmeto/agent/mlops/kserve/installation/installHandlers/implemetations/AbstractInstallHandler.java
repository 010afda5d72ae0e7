/*
 * Holds the install flow shared by the component handlers. A subclass sets its prerequisite list,
 * timeout key, script name and extra properties, then calls install() here. This method checks the
 * prerequisites, runs the script through sh with those properties and records the outcome. Status
 * moves from NOT_INSTALLED to INSTALLING, then to INSTALLED or FAILED.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations;

import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.InstallersTypes;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.interfaces.InstallHandler;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;
import com.valmeto.agent.mlops.kserve.utils.KServeConstants;
import com.valmeto.agent.mlops.kserve.utils.KServeUtils;
import com.valmeto.agent.mlops.kserve.utils.ShellCommandExecutor;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractInstallHandler implements InstallHandler {
	/**
	 * Stays unchanged when the prerequisite check fails, because that check throws before
	 * INSTALLING is set.
	 */
	protected InstallationState installationStatus = InstallationState.NOT_INSTALLED;
	private static final Logger logger = LoggerFactory.getLogger(AbstractInstallHandler.class);
	protected String timeoutKey = null;
	protected String installScript = null;
	protected List<InstallersTypes> installPrerequsitList = null;
	private InstallersTypes myInstallerType = null;
	/**
	 * Passed to ShellCommandExecutor on each run. Entries stay on the singleton across calls, and
	 * the base adds the kubeconfig path next to the subclass's own keys.
	 */
	protected Properties props = new Properties();

	public AbstractInstallHandler(InstallersTypes installerType) {
		myInstallerType = installerType;
	}

	@Override
	public InstallationState getStatus() {
		return installationStatus;
	}

	@Override
	public String install() throws KServeInstallException {
		// The check runs before any status change or script run, so a handler called out of order
		// never starts its script.
		if (!KServeUtils.isInstalled(installPrerequsitList))
			throw new KServeInstallException("Attempting to install " + myInstallerType + " before "
					+ installPrerequsitList.toString() + " is successfully installed.");

		StringBuilder outputString = new StringBuilder();
		this.installationStatus = InstallationState.INSTALLING;
		try {
			props.put(KServeConstants.KUBECONFIG, KServeUtils.getKubeConfigFilePath());
			// 300 is passed as the fallback when the timeout is read under timeoutKey.
			Integer timeout = PropertiesLoader.getApplicationProperties().getIntValue(this.timeoutKey, 300);
			// The command is "sh", then KSERVE_DIR, the platform separator and the script name.
			// The script's output builds up in outputString, so a failure message can include it.
			ShellCommandExecutor.execute(props,
					"sh " + KServeConstants.KSERVE_DIR + File.separator + installScript,
					timeout, outputString);
			logger.info(outputString.toString());
			this.installationStatus = InstallationState.INSTALLED;
		} catch (Exception e) {
			// Any failure in the try block, including loading the kubeconfig path or the timeout,
			// is wrapped with the handler type, the output gathered so far and the cause's
			// message. Status is set to FAILED before the exception is rethrown.
			KServeInstallException ex = new KServeInstallException(myInstallerType+" installation Error."+System.lineSeparator()+outputString+ System.lineSeparator() +e.getMessage(), e);
			logger.error(ex.getMessage(), e);
			this.installationStatus = InstallationState.FAILED;
			throw ex;
		}
		return outputString.toString();
	}
}
