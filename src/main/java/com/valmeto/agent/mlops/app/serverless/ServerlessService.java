/*
 * Tells whether the agent runs serverless by checking one agent property.
 */
package com.valmeto.agent.mlops.app.serverless;

import com.valmeto.agent.mlops.app.utils.PropertiesLoader;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerlessService {
    private static Logger logger = LoggerFactory.getLogger(ServerlessService.class);

    public static boolean isServerless() {
        // Only the exact lowercase text "true" counts. A missing value, "TRUE" or anything else
        // gives false, and the property is read again on every call.
        boolean result = "true".equals(PropertiesLoader.getAgentProperties().getStringValue("InfaAgent.ServerlessAgent"));
        logger.info(MessageFormat.format("is this a serverless environmet? {0}", result));
        return result;
    }
}
