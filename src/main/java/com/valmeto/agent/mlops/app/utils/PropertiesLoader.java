/*
 * Lazily builds and caches two property loaders, one from the agent credential store file and one
 * from the application ini file, each loaded on its first get. Later calls return the cached
 * object even when loading failed or the file name was empty, so a failed load is never retried.
 */
package com.valmeto.agent.mlops.app.utils;

import com.valmeto.agent.mlops.lcm.LCMUtils;
import com.valmeto.saas.infaagent.appscommon.AgentPropertiesLoader;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** To wrap the properties creation and loading operation. */
public class PropertiesLoader {

    private static final Logger logger = LoggerFactory.getLogger(PropertiesLoader.class);

    private static AgentPropertiesLoader agentProperties;
    private static AgentPropertiesLoader applicationProperties;

    public static AgentPropertiesLoader getAgentProperties() {
        if (agentProperties == null) {
        	agentProperties = getPropertiesLoaderInstance();
        	loadProperies(agentProperties, LCMUtils.AGENT_CREDENTIAL_STORE, "agent");
        }
        return agentProperties;
    }
    public static AgentPropertiesLoader getApplicationProperties() {
        if (applicationProperties == null) {
        	applicationProperties= getPropertiesLoaderInstance();
        	loadProperies(applicationProperties, LCMUtils.APPLICATION_INI_FILE, "application");
        }
        return applicationProperties;
    }

	private static AgentPropertiesLoader getPropertiesLoaderInstance() {
		return new AgentPropertiesLoader();
	}

	private static void loadProperies(AgentPropertiesLoader instance, String file, String propertiesType) {
		// A null or empty file name skips loading and leaves the loader empty, so lookups such as
		// DebugUtils.interactWith find the key missing.
		if (file != null && !file.isEmpty()) {
            logger.info(MessageFormat.format("loading {0} properties from {1}", propertiesType ,file));
            try {
				instance.load(file);
			} catch (IOException e) {
				// The IOException is swallowed without its stack trace, and the caller still
				// caches the instance.
				logger.error(MessageFormat.format("qqq failed to load {0} properties from {1}", propertiesType ,file));
			}
        } else {
            logger.info(MessageFormat.format("{0} properties file {1} is null or empty", propertiesType ,file));
        }
	}
    

}
