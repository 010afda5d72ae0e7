/*
 * Combines the serverless check with the debug switches to decide whether to talk to AtScale or
 * KServe. It also wraps AtScale service creation and the cluster id lookup so that failures come
 * back as null or "" instead of exceptions.
 */
package com.valmeto.agent.mlops.app.utils;

import com.valmeto.agent.mlops.app.atscale.AtScaleService;
import com.valmeto.agent.mlops.app.serverless.ServerlessService;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.common.exception.SaasException;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class MLOpsService {
	private static Logger logger = LoggerFactory.getLogger(MLOpsService.class);
	public boolean interactWithAtScale() {
        // Both conditions must hold, and the property switch is read only when the agent is
        // serverless.
        return ServerlessService.isServerless() && DebugUtils.interactWithAtScale();
    }
	
	public boolean interactWithKServe() {
        return ServerlessService.isServerless() && DebugUtils.interactWithKServe();
    }
	
	public AtScaleService getAtScaleService(RestTemplate restTemplate ,ServiceDiscovery serviceDiscovery) {
		try {
			return AtScaleService.getInstance(serviceDiscovery, restTemplate);
		} catch (IOException | SaasException e) {
			// The failure is logged at info level, and the caller gets null, which it must check
			// for.
			logger.info("error initiating AtScaleManager", e);
		}
		return null;
	}
	
	public String getClusterInstanceId(AtScaleService atScaleManager) {
		// A null service and an empty id both give "", so callers cannot tell the two apart.
		if(null == atScaleManager) {
			return "";
		}else {
			Optional<String> clusterInstanceId = atScaleManager.getClusterInstanceId();
			return clusterInstanceId.isPresent() ?  clusterInstanceId.get() : "";
		}
	}
	
}
