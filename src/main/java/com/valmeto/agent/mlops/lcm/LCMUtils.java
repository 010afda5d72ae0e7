package com.valmeto.agent.mlops.lcm;

import java.io.File;

/**
 * The app's paths inside the agent. The agent core starts the app with APP_DIR, the app's folder,
 * and APP_CURRENT_VER, the version that runs; the agent core's own folder, agentcore, stands
 * beside the app's.
 */
public class LCMUtils {

    public static final String APP_DIR = System.getenv("APP_DIR");

    public static final String APP_CURRENT_VER = System.getenv("APP_CURRENT_VER");

    public static final String APP_CURRENT_VER_DIR = APP_DIR + File.separator + APP_CURRENT_VER;

    /**
     * Outside the version folder, so the data outlives an upgrade.
     */
    public static final String DATA_DIR = APP_DIR + File.separator + "data";

    public static final String TOMCAT_PID_FILE = APP_CURRENT_VER_DIR + File.separator + "tomcat.pid";

    /**
     * The agent's settings, in the agent core's conf folder.
     */
    public static final String AGENT_CREDENTIAL_STORE = APP_DIR + File.separator + ".." + File.separator + "agentcore"
            + File.separator + "conf" + File.separator + "infaagent.ini";

    /**
     * The app's own settings, in its version folder.
     */
    public static final String APPLICATION_INI_FILE = APP_CURRENT_VER_DIR + File.separator + "conf" + File.separator
            + "application.ini";
}
