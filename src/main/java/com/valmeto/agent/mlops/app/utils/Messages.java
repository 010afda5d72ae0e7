/*
 * Builds the log text that reports the Tomcat port number.
 */
package com.valmeto.agent.mlops.app.utils;

import java.text.MessageFormat;

public class Messages {
	public static String tomcatPort(String port) {
		return MessageFormat.format("tomcat port: {0}",port);
	}
}
