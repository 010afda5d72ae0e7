/*
 * Contract for one component installer: it reports its current InstallationState and runs its
 * install, returning a string or throwing KServeInstallException.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers.interfaces;

import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;

public interface InstallHandler {

    public InstallationState getStatus();

    public String install() throws KServeInstallException;
}
