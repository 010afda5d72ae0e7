// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.apache.commons.io.FileUtils;

/**
 * The agent's audit log, agentcore/logs/audit.log.
 */
public class AuditLog {
    public static void log(String entry) {
        try {
            FileUtils.write(AgentCore.file("logs" + File.separator + "audit.log"),
                    Instant.now() + " " + entry + System.lineSeparator(), StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            throw new IllegalStateException("the audit log can't be written", e);
        }
    }
}
