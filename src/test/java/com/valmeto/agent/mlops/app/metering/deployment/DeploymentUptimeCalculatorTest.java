/*
 * Checks that a deployment's uptime is the span from the first to the last timestamp in its
 * tracked file. A file that is not JSON is left out of the result instead of failing the whole
 * calculation.
 */
package com.valmeto.agent.mlops.app.metering.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valmeto.agent.mlops.app.metering.MeteringService;
import com.valmeto.agent.mlops.app.metering.deployment.model.MeteringDeploymentDetails;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeploymentUptimeCalculatorTest {

    @Test
    void takesTheTimeFromTheFirstToTheLastLine(@TempDir Path dir) throws Exception {
        // The lines run from 1000 to 61000 ms, giving 60000. The middle line does not change the
        // result.
        File d1 = tracked(dir, "d1", "{\"timestamp\":1000}\n{\"timestamp\":30000}\n{\"timestamp\":61000}\n");
        // A single line gives an uptime of 0.
        File d2 = tracked(dir, "d2", "{\"timestamp\":1000}\n");
        File bad = tracked(dir, "d3", "not json\n");

        Map<File, MeteringDeploymentDetails> details = new DeploymentUptimeCalculator(new MeteringService())
                .calculate(List.of(d1, d2, bad));
        // The results are keyed by file and compared as "id time" text. d3 is absent from them.
        assertEquals(Map.of(d1, "d1 60000", d2, "d2 0"), details.entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey, entry -> entry.getValue().getDeploymentId() + " " + entry.getValue().getTime())));
    }

    /**
     * Writes the lines to <dir>/<id>/1.jsonl, the layout from which the id is read.
     */
    private File tracked(Path dir, String deploymentId, String lines) throws Exception {
        Files.createDirectories(dir.resolve(deploymentId));
        return Files.writeString(dir.resolve(deploymentId).resolve("1.jsonl"), lines).toFile();
    }
}
