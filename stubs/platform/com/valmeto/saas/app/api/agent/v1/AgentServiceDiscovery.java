// Stand-in for the agent platform's library (no registry serves it): the ServiceDiscovery that
// the agent hands to its apps, answering from the agent's files.
package com.valmeto.saas.app.api.agent.v1;

import com.valmeto.saas.common.application.serviceregistration.AgentListener;
import com.valmeto.saas.infaagent.appscommon.AgentCore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class AgentServiceDiscovery implements ServiceDiscovery {

    /**
     * @return the version that the agent's supported apps list ("app=version,...") gives for the
     *         app; 404 when the list lacks it
     */
    @Override
    public ResponseEntity<String> getLatestAppVersion(String agentId, String appName, String appVersion) {
        try {
            File list = AgentCore.file("conf" + File.separator + "supported_apps_list.csv");
            for (String entry : Files.readString(list.toPath(), StandardCharsets.UTF_8).split(",")) {
                String[] app = entry.trim().split("=", 2);
                if (app.length == 2 && app[0].equals(appName)) {
                    return ResponseEntity.ok(app[1]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, appName + " is not a supported app");
    }

    /**
     * @return the app's listener, whose port is the agent setting named portName; 404 when there
     *         is none
     */
    @Override
    public ResponseEntity<AgentListener> getLatestAppListener(String agentId, String appName, String appVersion,
            String portName) {
        String port = AgentCore.setting(portName);
        if (port == null) {
            throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "no listener " + portName + " for " + appName);
        }
        return ResponseEntity.ok(new AgentListener(appVersion, Integer.parseInt(port.trim())));
    }
}
