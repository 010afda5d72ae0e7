/*
 * Serves as the process entry point: main hands the arguments to AppLoader.load, which blocks
 * while the server runs. stop returns at once and shuts the server down from a new thread about
 * one second later.
 */
package com.valmeto.agent.mlops.app;

import com.valmeto.saas.tomcat.EmbededTomcat;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppManager {

	private static Logger logger = LoggerFactory.getLogger(AppManager.class);

	public static void main(String[] args) {
		AppLoader.load(args);
	}

	public static void stop() {
		logger.info(MessageFormat.format("initiating stopping {0}", "Model Serve"));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					logger.info(MessageFormat.format("preparing to stop {0}", "Model Serve"));
					EmbededTomcat tomcat = AppLoader.getTomcatInstance();
					// If load never created a server, this is null, and the resulting exception is
					// caught and logged below.
					tomcat.stop();
					logger.info(MessageFormat.format("{0} has been stopped", "Model Serve"));
				} catch (Exception e) {
					logger.error(MessageFormat.format("exception when stopping {0}", "Model Serve"),
							e);
				}
			}
		}).start();
	}

}
