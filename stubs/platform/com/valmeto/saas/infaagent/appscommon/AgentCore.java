// Stand-in for the agent platform's library (no registry serves it): where the agent core keeps
// the files that the stand-in reads. Not a class that the app calls.
package com.valmeto.saas.infaagent.appscommon;

import java.io.File;
import java.io.IOException;

public class AgentCore {
    /**
     * The agent core starts the app with APP_DIR, the app's folder; the agent core's own folder,
     * agentcore, stands beside it.
     */
    public static File file(String path) {
        return new File(System.getenv("APP_DIR") + File.separator + ".." + File.separator + "agentcore", path);
    }

    /**
     * The agent's settings, read again at each call.
     */
    public static AgentPropertiesLoader settings() throws IOException {
        AgentPropertiesLoader settings = new AgentPropertiesLoader();
        settings.load(file("conf" + File.separator + "infaagent.ini").getPath());
        return settings;
    }

    public static String setting(String key) {
        try {
            return settings().getStringValue(key);
        } catch (IOException e) {
            throw new IllegalStateException("the agent's settings can't be read", e);
        }
    }
}
