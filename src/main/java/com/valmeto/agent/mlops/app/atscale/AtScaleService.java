/*
 * Keeps a single shared client for the local AtScale server agent. On construction it reads the
 * supported-apps CSV into Properties and takes the AtScale server app version from it. Service
 * discovery then supplies the latest listener for that version, which gives the instance version
 * and the local port. On first use of getClusterInstanceId, that port is used to GET the clusters
 * list and pick out the id of a running cluster.
 */
package com.valmeto.agent.mlops.app.atscale;

import com.valmeto.agent.mlops.app.model.Cluster;
import com.valmeto.agent.mlops.app.utils.RestUtils;
import com.valmeto.agent.mlops.lcm.LCMUtils;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.common.application.serviceregistration.AgentListener;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.properties.AgentPropertiesConstants;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.infaagent.appscommon.AgentPropertiesHelper;
import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AtScaleService {
	private static Logger logger = LoggerFactory.getLogger(AtScaleService.class);

	/**
	 * Points at agentcore/conf/supported_apps_list.csv, a sibling of APP_DIR under its parent
	 * directory.
	 */
	private static final String SUPPORTED_APPS_LIST_FILE_PATH = LCMUtils.APP_DIR + File.separator + ".." + File.separator
			+ "agentcore" + File.separator + "conf" + File.separator + "supported_apps_list.csv";
	/**
	 * Both getInstance overloads create this only once, so the arguments passed to any later call
	 * are ignored.
	 */
	private static AtScaleService instance;

	// AtScale
	private final Properties appVersions;
	private final Optional<String> atScaleServerAppVersion;
	private Optional<String> instanceVersion = Optional.empty();
	private final String atScaleServerPort;
	private RestTemplate restTemplate;
	/**
	 * Becomes true only after a fetch completes without an exception, even when no cluster id was
	 * found.
	 */
	private boolean clusterAccessInitialized = false;
	/**
	 * Stays empty until a RUNNING cluster with a non-empty instance id is seen.
	 */
	private Optional<String> clusterId = Optional.empty();

	public static synchronized AtScaleService getInstance() throws IOException, SaasException {
		if (instance == null) {
			ServiceDiscovery serviceDiscovery = AuthenticatedAgentApplicationContext
					.getAuthenticatedRuntimeService(ServiceDiscovery.class);
			instance = new AtScaleService(serviceDiscovery, RestUtils.createRestTemplate());
		}
		return instance;
	}

	public static synchronized AtScaleService getInstance(ServiceDiscovery serviceDiscovery, RestTemplate restTemplate)
			throws IOException, SaasException {
		if (instance == null) {
			instance = new AtScaleService(serviceDiscovery, restTemplate);
		}
		return instance;
	}

	/**
	 * The cluster lookup runs on first use. An empty fetch counts as done, so later calls return
	 * empty without retrying; a failed one is tried again on the next call.
	 */
	public synchronized Optional<String> getClusterInstanceId() {
		// The method is synchronized, so concurrent first calls run the fetch one at a time and do
		// not overlap.
		if (!clusterAccessInitialized) {
			initClusterAccess();
		}
		logger.info("cluster id " + clusterId);
		return clusterId;
	}

	/**
	 * Not synchronized: the value is fixed once the constructor has run.
	 */
	public Optional<String> getInstanceVersion() {
		return instanceVersion;
	}

	private AtScaleService(ServiceDiscovery serviceDiscovery, RestTemplate restTemplate)
			throws IOException, SaasException {
		// The order matters here. The version lookup reads appVersions, and the listener lookup
		// calls get() on that version, so each step needs the one before it.
		appVersions = loadServerlessApps();
		logger.info("appVersions=" + appVersions);
		atScaleServerAppVersion = getServerlessAtScaleServerAppVersion();
		logger.info("atScaleServerAppVersion=" + atScaleServerAppVersion);
		AgentListener atscaleListener = getAtScaleServerListener(serviceDiscovery);
		logger.info("atscaleListener version [" + atscaleListener.getVersion() + "] port ["
				+ atscaleListener.getPort() + "]");
		instanceVersion = Optional.of(atscaleListener.getVersion());
		atScaleServerPort = Integer.toString(atscaleListener.getPort());
		this.restTemplate = restTemplate;
	}

	private Properties loadServerlessApps() throws IOException {
		String supportedAppsCsv = getSupportedApps();
		logger.info("supportedAppsCsv=" + supportedAppsCsv);
		// Turns the one-line CSV into properties text, so "a=1,b=2" becomes the keys a and b with
		// values 1 and 2.
		String supportedApps = supportedAppsCsv.replaceAll(",", "\n");
		Properties appV = new Properties();
		appV.load(new ByteArrayInputStream(supportedApps.getBytes(StandardCharsets.UTF_8)));
		return appV;
	}

	private String getSupportedApps() throws IOException {
		logger.info("AtScaleManager SUPPORTED_APPS_LIST_FILE_PATH " + SUPPORTED_APPS_LIST_FILE_PATH);
		return FileUtils.readFileToString(new File(SUPPORTED_APPS_LIST_FILE_PATH), StandardCharsets.UTF_8);
	}

	private Optional<String> getServerlessAtScaleServerAppVersion() throws IOException {
		// A null default makes a missing app entry come back as an empty Optional.
		return Optional.ofNullable(appVersions.getProperty(AgentPropertiesConstants.AT_SCALE_SERVER_APP, null));
	}

	private AgentListener getAtScaleServerListener(ServiceDiscovery serviceDiscovery) throws SaasException {
		ResponseEntity<AgentListener> response = serviceDiscovery.getLatestAppListener(
				AgentPropertiesHelper.getAgentId(), AgentPropertiesConstants.AT_SCALE_SERVER_APP,
				atScaleServerAppVersion.get(), AgentPropertiesConstants.ATSCALEAGENT_APP_PORT);
		return response.getBody();
	}

	private void initClusterAccess() {
		clusterAccessInitialized = fetchClusterInstanceId();
	}

	private boolean fetchClusterInstanceId() {
		try {
			String url = getAtScaleClustersUrl();
			ParameterizedTypeReference<Map<String, Cluster>> clusterRespType = new ParameterizedTypeReference<Map<String, Cluster>>() {
			};
			logger.info("fetching culster id " + url);
			ResponseEntity<Map<String, Cluster>> resp = restTemplate.exchange(url, HttpMethod.GET, null,
					clusterRespType);
			logger.info("fetchClusterId response: " + resp.getBody());
			if (resp.getBody() != null) {
				// Each RUNNING cluster with an id overwrites the previous one, so the last match
				// in the map's iteration order wins. If there is no match, the earlier value is
				// kept.
				for (Cluster cluster : resp.getBody().values()) {
					logger.info("cluster: " + cluster.toString());
					if (!"RUNNING".equalsIgnoreCase(cluster.getState())) {
						continue;
					}
					if (!StringUtil.isNullOrEmpty(cluster.getClusterInstanceId())) {
						clusterId = Optional.of(cluster.getClusterInstanceId());
						logger.info("clusterId: " + clusterId.get());
					}
				}
			}
			return true;
		} catch (Throwable th) {
			logger.error("fetchClusterId error ", th);
			return false;
		}
	}

	private String getAtScaleClustersUrl() {
		return getAtScaleUrl() + "/clusters";
	}

	private String getAtScaleUrl() {
		return "https://localhost:" + atScaleServerPort + "/atscaleagent";
	}

}
