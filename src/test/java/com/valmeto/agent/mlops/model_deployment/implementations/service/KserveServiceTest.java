/*
 * Runs KserveService.getStatus against shell scripts passed to TestScripts.kubectl. It checks how
 * the script's output lines and exit code turn into deployment statuses or exceptions. The
 * constructor fixes the installation state first, so each test varies only the script.
 */
package com.valmeto.agent.mlops.model_deployment.implementations.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valmeto.agent.mlops.TestScripts;
import com.valmeto.agent.mlops.kserve.exceptions.CommandExecutionException;
import com.valmeto.agent.mlops.kserve.installation.KServeInstallationManager;
import com.valmeto.agent.mlops.kserve.installation.states.InstallationState;

import org.junit.jupiter.api.Test;

class KserveServiceTest {

    private final KserveService service = new KserveService();

    /**
     * Replaces the service's installation manager with one whose getStatus always answers
     * INSTALLED, so every test sees KServe as installed.
     */
    KserveServiceTest() {
        service.kServeInstallationManager = new KServeInstallationManager() {
            @Override
            public InstallationState getStatus() {
                return InstallationState.INSTALLED;
            }
        };
    }

    @Test
    void readsEachInferenceServiceLine() throws Exception {
        // Four lines, one of them blank: the blank line yields no entry, and ready True, False and
        // empty map to READY, FAILED and NOT_READY, in input order.
        TestScripts.kubectl("cat <<EOF\n"
                + "{\"name\":\"a\", \"orgId\":\"org-1\", \"ready\":\"True\"}\n\n"
                + "{\"name\":\"b\", \"orgId\":\"org-1\", \"ready\":\"False\"}\n"
                + "{\"name\":\"c\", \"orgId\":\"org-1\", \"ready\":\"\"}\nEOF");
        assertEquals("[ModelDeploymentStatus{deploymentId='a', status=READY}, "
                + "ModelDeploymentStatus{deploymentId='b', status=FAILED}, "
                + "ModelDeploymentStatus{deploymentId='c', status=NOT_READY}]",
                service.getStatus().getDeployments().toString());
    }

    @Test
    void readsTheLinesOfBothStreams() throws Exception {
        // Writes 5000 copies of one line to stdout in the background and 5000 to stderr, then
        // waits for both.
        TestScripts.kubectl("line='{\"name\":\"a\", \"orgId\":\"org-1\", \"ready\":\"True\"}'\n"
                + "yes \"$line\" | head -n 5000 &\n"
                + "yes \"$line\" | head -n 5000 >&2\nwait");
        // two threads read the streams: a lost or mangled line shows only now and then
        for (int i = 0; i < 3; i++) {
            // 5000 lines from each stream give 10000 deployments on every run.
            assertEquals(10000, service.getStatus().getDeployments().size());
        }
    }

    @Test
    void reportsNoStatusWhenKubectlFails() {
        // A valid line is printed before exit 1, yet the failed exit code must win over the parsed
        // output.
        TestScripts.kubectl("echo '{\"name\":\"a\", \"orgId\":\"org-1\", \"ready\":\"True\"}'; exit 1");
        assertThrows(CommandExecutionException.class, service::getStatus);
    }

    @Test
    void refusesALineWithoutOrgId() {
        // A line without orgId must fail; any exception type passes.
        TestScripts.kubectl("echo '{\"name\":\"a\", \"ready\":\"True\"}'");
        assertThrows(Exception.class, service::getStatus);
    }
}
