/*
 * Runs the KServe installation with scripts that append their step name to a log. istio, knative,
 * cert_manager and kserve run in that order, then post_install. A failing step makes the
 * installation FAILED and leaves later steps NOT_INSTALLED. The same manager then reaches
 * INSTALLED once the script succeeds, without a new call.
 */
package com.valmeto.agent.mlops.kserve.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valmeto.agent.mlops.TestScripts;
import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.CertMgrInstallHandler;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.KServeInstallHandler;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class KServeInstallationManagerTest {

    private static final List<String> STEPS = List.of("istio", "knative", "cert_manager", "kserve");

    private final Path log = Path.of("target", "install.log").toAbsolutePath();

    @Test
    void installsTheStepsInOrderAndFailsWithAStep() throws Exception {
        Files.deleteIfExists(log);
        // Before any script exists, installing KServe throws and its state stays NOT_INSTALLED.
        assertThrows(KServeInstallException.class, () -> KServeInstallHandler.get().install());
        assertEquals(InstallationState.NOT_INSTALLED, KServeInstallHandler.get().getStatus());

        for (String step : STEPS) {
            TestScripts.kserve("install_" + step + ".sh", "echo " + step + " >> " + log);
        }
        // The log expects "post_install <DOCKER_USER>", so the script runs with DOCKER_USER
        // holding that text.
        TestScripts.kserve("post_install.sh", "echo post_install $DOCKER_USER >> " + log);
        // knative fails, so cert_manager, which comes after it, stays NOT_INSTALLED.
        TestScripts.kserve("install_knative.sh", "exit 1");
        KServeInstallationManager manager = new KServeInstallationManager();
        assertEquals(InstallationState.FAILED, await(manager, InstallationState.FAILED));
        assertEquals(InstallationState.NOT_INSTALLED, CertMgrInstallHandler.get().getStatus());

        TestScripts.kserve("install_knative.sh", "echo knative >> " + log);
        assertEquals(InstallationState.INSTALLED, await(manager, InstallationState.INSTALLED));
        List<String> steps = Files.readAllLines(log);
        // Only the last five lines are compared, because the failed run's istio line is still in
        // the log.
        assertEquals(List.of("istio", "knative", "cert_manager", "kserve", "post_install <DOCKER_USER>"),
                steps.subList(steps.size() - 5, steps.size()));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), and returns whatever state has been
     * reached.
     */
    private InstallationState await(KServeInstallationManager manager, InstallationState state) throws InterruptedException {
        for (int i = 0; i < 100 && manager.getStatus() != state; i++) {
            Thread.sleep(100);
        }
        return manager.getStatus();
    }
}
