/*
 * Drives MeteringManager through collection rounds for d1 and d2, with a sender that records what
 * it would post. Each round adds a line per deployment. Every third round, the uptime is
 * calculated from the current files, which are then deleted, and sent together with every earlier
 * metadata entry not yet acknowledged. DELETE /metering/deployment/details acknowledges an entry
 * by its file name.
 */
package com.valmeto.agent.mlops.app.metering.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valmeto.agent.mlops.app.metering.MeteringPersister;
import com.valmeto.agent.mlops.app.metering.MeteringService;
import com.valmeto.agent.mlops.app.metering.deployment.controller.MeteringDeploymentController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class MeteringManagerTest {

    private static final List<String> DEPLOYMENTS = List.of("d1", "d2");

    private final List<JSONObject> sent = new ArrayList<>();
    private final MeteringService meteringService = new MeteringService();
    private final MeteringManager meteringManager = new MeteringManager(meteringService, new MeteringPersister(),
            new DeploymentUptimeCalculator(meteringService), new MeteringSender(null) {
                @Override
                public void send(String data) {
                    sent.add(new JSONObject(data));
                }
            });

    @Test
    void sendsTheUptimeEveryThirdCollectionAndAgainUntilAcknowledged() throws Exception {
        // METERING_DIR outlives test runs, so it is removed to start with no files.
        FileUtils.deleteDirectory(new File(MeteringService.METERING_DIR));
        Path d1 = Path.of(meteringService.getDeploymentMeteringDir("d1"));

        collect();
        collect();
        assertEquals(0, sent.size());
        // Two rounds leave two lines in 1.jsonl and nothing sent.
        assertEquals(2, Files.readAllLines(d1.resolve("1.jsonl")).size());
        collect();
        // The third round sends once: orgId org-1 and one metadata entry holding both deployments'
        // details.
        assertEquals(1, sent.size());
        assertEquals("org-1", sent.get(0).get("orgId"));
        JSONObject first = sent.get(0).getJSONArray("metadata").getJSONObject(0);
        JSONArray details = first.getJSONArray("details");
        assertEquals(Set.of("d1", "d2"), Set.of(details.getJSONObject(0).get("deploymentId"),
                details.getJSONObject(1).get("deploymentId")));
        assertTrue(details.getJSONObject(0).getLong("time") >= 0);
        // 1.jsonl is used up by the calculation, and the new round's line starts 2.jsonl.
        assertFalse(Files.exists(d1.resolve("1.jsonl")));
        assertEquals(1, Files.readAllLines(d1.resolve("2.jsonl")).size());
        MockMvc controller = MockMvcBuilders.standaloneSetup(new MeteringDeploymentController(meteringService)).build();
        // Deleting the file still being tracked is refused with 400, and the file stays.
        controller.perform(delete("/metering/deployment/details").content(d1.resolve("2.jsonl").toString()))
                .andExpect(status().isBadRequest());
        assertTrue(Files.exists(d1.resolve("2.jsonl")));

        collect();
        collect();
        collect();
        // Nothing was acknowledged, so the next send repeats the first entry beside the new one.
        // That makes two entries, one of them naming the first file.
        JSONArray resent = sent.get(1).getJSONArray("metadata");
        assertEquals(2, resent.length());
        assertTrue(resent.toList().toString().contains(first.getString("file")));

        // Acknowledges every entry sent so far by deleting its file.
        for (Object metadata : resent) {
            controller.perform(delete("/metering/deployment/details").content(((JSONObject) metadata).getString("file")))
                    .andExpect(status().isOk());
        }
        collect();
        collect();
        collect();
        // After the acknowledgements, the next send carries only its own round's entry.
        assertEquals(1, sent.get(2).getJSONArray("metadata").length());
    }

    private void collect() {
        meteringManager.manage(DEPLOYMENTS);
    }
}
