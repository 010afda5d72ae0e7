/*
 * Keeps one shared registry that maps each InstallersTypes value to its install handler singleton,
 * and fills it lazily on the first call to get(). Callers call get() for the factory, then
 * getInstaller(type) for a handler, then that handler's install(). Every registered handler is its
 * own singleton, so the status and properties one install call leaves behind are seen by every
 * later lookup of the same type.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers;

import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.CertMgrInstallHandler;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.IstioInstallHandler;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.KNativeInstallHandler;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.KServeInstallHandler;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.PostKserveInstall;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.interfaces.InstallHandler;

import java.util.HashMap;
import java.util.Map;

public class InstallerFactory {
    /**
     * Created eagerly, but its map stays empty until initNow registers the handlers.
     */
    private static final InstallerFactory installerFactory = new InstallerFactory();
    private final Map<InstallersTypes, InstallHandler> installerMap = new HashMap<>();

    /**
     * Set only after all five registrations finish, so later get() calls skip initNow.
     */
    private static boolean initFactory = false;

    private InstallerFactory() {

    }

    public static InstallerFactory get() {
        if (!initFactory)
            initNow();

        return installerFactory;
    }

    /**
     * Synchronized, and it checks the flag again inside, so callers that race on first use
     * register the handlers only once.
     */
    private static synchronized void initNow() {
        if (!initFactory) {
            installerFactory.registerInstaller(InstallersTypes.ISTIO, IstioInstallHandler.get());
            installerFactory.registerInstaller(InstallersTypes.KNATIVE, KNativeInstallHandler.get());
            installerFactory.registerInstaller(InstallersTypes.CERT_MANAGER, CertMgrInstallHandler.get());
            installerFactory.registerInstaller(InstallersTypes.KSERVE, KServeInstallHandler.get());
            installerFactory.registerInstaller(InstallersTypes.POST_KSERVE, PostKserveInstall.get());
            initFactory = true;
        }
    }

    /**
     * A second call for the same type replaces the stored handler, because HashMap.put overwrites.
     */
    public void registerInstaller(InstallersTypes type, InstallHandler handler) {
        installerMap.put(type, handler);
    }

    /**
     * Returns null for a type with no registered handler.
     */
    public InstallHandler getInstaller(InstallersTypes type) {
        return installerMap.get(type);
    }
}
