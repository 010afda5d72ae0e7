/*
 * Reads the INTERACT_WITH_ATSCALE and INTERACT_WITH_KSERVE switches from the application
 * properties and treats each as on unless it holds some value other than "true".
 */
package com.valmeto.agent.mlops.app.utils;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugUtils {
	private static Logger logger = LoggerFactory.getLogger(DebugUtils.class);
	public static final String INTERACT_WITH_ATSCALE = "INTERACT_WITH_ATSCALE";
	public static final String INTERACT_WITH_KSERVE = "INTERACT_WITH_KSERVE";

	public static boolean interactWithAtScale() {
		return interactWith(INTERACT_WITH_ATSCALE);
	}

	public static boolean interactWithKServe() {
		return interactWith(INTERACT_WITH_KSERVE);
	}
	private static boolean interactWith(String interactWith) {
		String value = PropertiesLoader.getApplicationProperties()
				.getStringValue(interactWith);
		logger.info(MessageFormat.format("the value of {0} is {1}", interactWith, value));
		// A missing key means on, and the match is exact and case-sensitive, so "TRUE" or "yes"
		// turn the switch off.
		return null == value || "true".equals(value);
	}
}
