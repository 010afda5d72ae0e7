package com.valmeto.agent.mlops.app.health;

import com.valmeto.agent.mlops.app.interfaces.StatusGetter;
import com.valmeto.agent.mlops.app.utils.Messages;
import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.lcm.LCMUtils;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.infaagent.appscommon.AgentPropertiesHelper;
import com.valmeto.saas.infaagent.appscommon.AuditLog;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * This class implements the logic for agent java services status check.
 * StatusGetterImpl based on the value of appVersion field returns the corresponding status codes.
 * If applicationProperties NetworkTimeoutPeriod has passed after the first failed attempt to contact iics,
 * StatusGetterImpl will return an http status 400.
 */
@Component
public class StatusGetterImpl implements StatusGetter {
    private static Logger logger = LoggerFactory.getLogger(StatusGetterImpl.class);

    /**
     * the last known status of the service listener.
     */
    @Autowired
    private LastStatus lastStatus;

    /**
     * the short version of application version.
     */
    private final String appVersion = LCMUtils.APP_CURRENT_VER;

    @Override
    public ResponseEntity<HttpStatus> get(ServiceDiscovery serviceDiscovery, boolean auditLog) {
        // Only a starting value. It is replaced by the version check's result, or by BAD_REQUEST
        // if an exception is thrown.
        HttpStatus returnCode = HttpStatus.OK;
        logger.info(MessageFormat.format("initial http status {0}", returnCode));
        try {
            String port = System.getProperty("server.port");
            logger.info(Messages.tomcatPort(port));

            // A missing server.port property counts as a failure and gives BAD_REQUEST without
            // contacting the service.
            if (port == null) {
                throw new Exception("tomcat port not found");
            }
            returnCode = getStatusAccordingToAppVersion(serviceDiscovery, returnCode);

        } catch (Exception e) {
            String message = "Model Serve" + " [" + appVersion + "] encountered an error";
            
            if (auditLog) {
                AuditLog.log(message + System.lineSeparator() + e.getMessage());
            }
            logger.error(message, e);
            // Every exception ends here, including NOT_FOUND and the network timeout from
            // handleError. LCMService turns this into 900.
            returnCode = HttpStatus.BAD_REQUEST;
        }
        logger.info(MessageFormat.format("http status {0}", returnCode));
        return new ResponseEntity<>(returnCode);
    }

    /**
     * get status and update lastStatus according to appVersion.
     * @param serviceDiscovery service discovery
     * @param returnCode http status code
     * @return http status code
     * @throws Exception if the service listener state was not found.
     *                   if cannot communicate with iics for more than network-timeout seconds.
     */
    private HttpStatus getStatusAccordingToAppVersion(ServiceDiscovery serviceDiscovery, HttpStatus returnCode) throws Exception {

        logger.info("getting the agent's id");
        String agentId = AgentPropertiesHelper.getAgentId();
        logger.info(MessageFormat.format("the agent id is {0}", agentId));
        try {
            logger.info(MessageFormat.format("checking {0} version", "Model Serve"));
            ResponseEntity<String> response = serviceDiscovery.getLatestAppVersion(agentId, "Model_Serve", appVersion);
            String latestAppVersion = response.getBody();
            // The version comparison is only logged; any successful response counts as healthy.
            if (appVersion.equals(latestAppVersion)) {
                logger.info(MessageFormat.format("the latest version of {0} is {1}", "Model Serve", latestAppVersion));
            } else {
                logger.info(MessageFormat.format("there is a newer version {0} than the current version {1} that is waiting for an established channel",
                        latestAppVersion, appVersion));
            }
            // Success clears the error timer, so the next failure starts a new timeout window.
            lastStatus.setLastErrorTime(0);
            returnCode = HttpStatus.OK;
        } catch (HttpClientErrorException httpError) {
            logger.error(MessageFormat.format("{0} failed (HttpClientErrorException) to contact iics to get the latest version {1} of the application",
                    "Model Serve", appVersion), httpError);
            HttpStatus errorStatusCode = httpError.getStatusCode();
            logger.info(MessageFormat.format("http error status code: {0}", errorStatusCode));

            switch (errorStatusCode) {
                // Throwing skips the lastStatus update at the end, so the stored status keeps its
                // previous value.
                case NOT_FOUND:
                    String message = MessageFormat.format("service listener state for {0} {1} was not found", "Model Serve", appVersion);
                    logger.info(message);
                    throw new Exception(message);
                case GONE:
                    logger.info("gone");
                    // GONE leaves the error timer untouched and is stored as the last status
                    // below.
                    returnCode = HttpStatus.GONE;
                    break;
                default:
                    logger.info("default");
                    handleError();
                    // Within the timeout window, the previous status is reported again, so a short
                    // outage does not change the result.
                    returnCode = lastStatus.getStatus();
                    break;
            }
        } catch (Throwable e) {
            logger.error(MessageFormat.format("{0} failed (Throwable) to contact iics to get the latest version {1} of the application",
                    "Model Serve", appVersion), e);
            handleError();
            logger.info(MessageFormat.format("network error. http status {0}", HttpStatus.ACCEPTED));
            returnCode = lastStatus.getStatus();
        }
        // Reached only when no exception was thrown.
        lastStatus.setStatus(returnCode);
        return returnCode;
    }

    /**
     * call this function when contacting the service listener failed.
     * lastStatus.lastErrorTime would be set if it is not set yet.
     * if more than network-timeout seconds passed since lastStatus.lastErrorTime then an exception would be thrown.
     * @throws Exception if cannot communicate with iics for more than network-timeout seconds.
     */
    private void handleError() throws Exception {
        logger.info(MessageFormat.format("last error time: {0}", lastStatus.getLastErrorTime()));
        // The first failure only records its time; it never throws, whatever the timeout.
        if (lastStatus.getLastErrorTime() == 0) {
            lastStatus.setLastErrorTime(System.currentTimeMillis());
        } else {
            int networkTimeoutPeriod = PropertiesLoader.getApplicationProperties().getIntValue("NetworkTimeoutPeriod", 300);
            logger.info(MessageFormat.format("network timeout period: {0}", networkTimeoutPeriod));
            // The window is measured from the first failure, not the latest. With the default of
            // 300, a failure at 0 ms starts the window. A failure at 300000 ms still passes,
            // because the comparison is strictly greater. A failure at 300001 ms throws.
            if (System.currentTimeMillis() - lastStatus.getLastErrorTime() > networkTimeoutPeriod * 1000) {
                String message = MessageFormat.format("{0} lost connection to iics for {1} seconds. The applicaiton will restart",
                        "Model Serve", networkTimeoutPeriod);
                logger.error(message);
                throw new Exception(message);
            }
        }
    }
}
