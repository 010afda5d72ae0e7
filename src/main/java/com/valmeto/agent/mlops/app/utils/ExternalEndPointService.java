/*
 * Works out two endpoint URLs and caches each in the service instance. The platform endpoint comes
 * from the agent's current session, and the DSML endpoint is built from a platform endpoint string
 * by adding a suffix to its first dot-separated label.
 */
package com.valmeto.agent.mlops.app.utils;

import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;
import com.valmeto.saas.infaagent.appscommon.Session;
import com.valmeto.saas.infaagent.appscommon.SessionManager;

import java.net.URI;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ExternalEndPointService {
	private static Logger logger = LoggerFactory.getLogger(ExternalEndPointService.class);
	private String iicsExternalEndPoint;
    private String dsmlExternalEndPoint;
    
    public String getIICSExternalEndPoint() {
    	// The endpoint is fetched once, but an empty cached string counts as unset and triggers
    	// another session lookup.
    	if(iicsExternalEndPoint == null || iicsExternalEndPoint.isEmpty()) {
	    	logger.info("getting session manager");
			SessionManager sessionManager = AuthenticatedAgentApplicationContext.getSessionManager();
			logger.info("getting session");
			Session session = sessionManager.getSession();
			logger.info("getting session end point");
			URI endpoint = session.getEndpoint();
			iicsExternalEndPoint = endpoint.toString();
    	}
		return iicsExternalEndPoint;
    }
    
    public  String getDSMLExternalEndPoint(String iicsExternalEndPint) {
    	// Once a value is cached it wins, so the argument is ignored on every later call.
    	if(dsmlExternalEndPoint == null || dsmlExternalEndPoint.isEmpty()) {
			String[] parts = iicsExternalEndPint.split("\\.");
			String dsmlSuffx= "-dsml";
			String geoRegionPod = parts[0] + dsmlSuffx;
			logger.info(MessageFormat.format("geo region pod part {0} of the platform url {1} with {2}", geoRegionPod, iicsExternalEndPint, dsmlSuffx ));
			parts[0] =  geoRegionPod;
			dsmlExternalEndPoint = String.join(".", parts);
    	}
    	return dsmlExternalEndPoint;
	}
}
