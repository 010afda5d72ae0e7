/*
 * Starts the embedded Tomcat server and keeps the calling thread inside it until the server shuts
 * down. load first sets the SSL properties, then writes the JVM's process id to the Tomcat pid
 * file, and then builds the server properties from up to two arguments, marking them for
 * serverless runs when needed. It then starts Tomcat on the configured port, or keeps trying
 * random ports while the configured port is 0. The created server is kept in a static field so
 * that getTomcatInstance can hand it to the stop logic.
 */
package com.valmeto.agent.mlops.app;

import com.valmeto.agent.mlops.app.serverless.ServerlessService;
import com.valmeto.agent.mlops.app.utils.Messages;
import com.valmeto.agent.mlops.lcm.LCMUtils;
import com.valmeto.saas.infaagent.appscommon.AgentAppSSLConfig;
import com.valmeto.saas.tomcat.AppLoaderProp;
import com.valmeto.saas.tomcat.EmbededTomcat;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.Random;

import org.apache.catalina.LifecycleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLoader {

	private static Logger logger = LoggerFactory.getLogger(AppLoader.class);

	private final static String EXCEPTION_STARTING_APPLICATION = MessageFormat.format("exception when starting {0}",
			"Model Serve");

	public static final String SYSTEM_PROP_INFA_AGENT_PORT = "InfaAgentPort";

	/**
	 * Assigned on each start attempt in load and read through getTomcatInstance; it stays null
	 * until load reaches server construction.
	 */
	private static EmbededTomcat tomcat = null;

	protected static void load(String[] args) {
		try {
			AgentAppSSLConfig.setSSLProperties();
		} catch (IOException e) {
			logger.error("exception when trying to set ssl properties", e);
			// Exit code 900 marks an SSL setup failure, apart from 1 for a pid file failure and -1
			// for any later startup failure.
			System.exit(900);
		}

		try {
			String runtimeMXBeanName = ManagementFactory.getRuntimeMXBean().getName();
			logger.info(MessageFormat.format("tomcat process {0}", runtimeMXBeanName));
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(LCMUtils.TOMCAT_PID_FILE));
				// The runtime name usually has the form "pid@host", so "12345@node1" gives
				// "12345".
				String pid = runtimeMXBeanName.split("@")[0];
				logger.info(MessageFormat.format("tomcat pid: {0}", pid));
				bw.write(pid + "\n");
				bw.close();
			} catch (Exception e) {
				logger.error(MessageFormat.format("exception when trying to write tomcat pid to {0}",
						LCMUtils.TOMCAT_PID_FILE), e);
				if (bw != null) {
					bw.close();
				}
				System.exit(1);
			}

			// The first argument and the second argument go to AppLoaderProp in that order, and a
			// missing argument is passed as null.
			AppLoaderProp properties = new AppLoaderProp(args.length > 0 ? args[0] : null,
					args.length > 1 ? args[1] : null);
			serverlessProperties(properties);
			int port = properties.getPort();

			logger.info(Messages.tomcatPort(Integer.toString(port)));

			int chosenPort = port;
			Random generator = new Random();

			// a configured port of 0 means: keep trying random ports until tomcat starts
			while (true) {
				if (port == 0) {
					// nextInt(22767) yields 0 to 22766, so the chosen port falls between 10000 and
					// 32766.
					chosenPort = generator.nextInt(22767) + 10000;
					properties.setPort(chosenPort);
					logger.info(MessageFormat
							.format("tomcat port value was zero, therefore a random port was selected {0}", chosenPort));
				}
				try {
					// Set again on each attempt so that the property always holds the port of the
					// server being started.
					System.setProperty(SYSTEM_PROP_INFA_AGENT_PORT, Integer.toString(properties.getPort()));
					tomcat = new EmbededTomcat(properties);
					tomcat.start();
					logger.info(Messages.tomcatPort(Integer.toString(properties.getPort())));
					// Blocks until the server shuts down, and only then does load return.
					tomcat.await();
					return;
				} catch (LifecycleException e) {
					logger.info(EXCEPTION_STARTING_APPLICATION, e);
					// Only random-port mode retries, with a new random port each time. A failure
					// on a fixed port is rethrown to the outer catch, which ends the process with
					// -1.
					if (port == 0) {
						continue;
					}
					throw e;
				}
			}
		} catch (Exception e) {
			logger.info(EXCEPTION_STARTING_APPLICATION, e);
			System.exit(-1);
		}
	}

	private static void serverlessProperties(AppLoaderProp properties) {
		boolean serverless = ServerlessService.isServerless();

		if (serverless) {
			// The flag is only ever switched on, so a non-serverless run leaves the default from
			// AppLoaderProp.
			properties.setServerlessRunDtmInAtScaleCluster(true);
		}
	}

	protected static EmbededTomcat getTomcatInstance() {
		return tomcat;
	}

}
