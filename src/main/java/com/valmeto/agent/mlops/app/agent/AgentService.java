/*
 * Reads the InfaAgent.AgentDir value from the agent properties and logs it. It then returns the
 * value wrapped in an Optional, and Optional.of throws instead of returning empty when the value
 * is null.
 */
package com.valmeto.agent.mlops.app.agent;

import com.valmeto.agent.mlops.app.utils.PropertiesLoader;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentService {
	private static Logger logger = LoggerFactory.getLogger(AgentService.class);

	public static Optional<String> getAgentDir() {
		String agentDir = PropertiesLoader.getAgentProperties().getStringValue("InfaAgent.AgentDir");
		logger.info("agent dir {}", agentDir);
		return Optional.of(agentDir);
	}
}
