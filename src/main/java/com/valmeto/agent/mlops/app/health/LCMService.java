/*
 * Turns the HTTP status reported by the injected StatusGetter into an integer health code. An
 * empty cluster instance id returns code 3 at once, without asking the getter. Otherwise OK maps
 * to 0, GONE to 1, NOT_IMPLEMENTED to 3, and every other status to 900.
 */
package com.valmeto.agent.mlops.app.health;

import com.valmeto.agent.mlops.app.interfaces.StatusGetter;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class LCMService {

    private static final Logger logger = LoggerFactory.getLogger(LCMService.class);

    /**
     * This is a public instance field, not a static constant, so callers reach it through an
     * LCMService instance.
     */
    public final int NOT_IMPLEMENTED_EXIT_CODE = 3;

    private final StatusGetter statusGetter;

    @Autowired
    public LCMService(StatusGetter statusGetter) {
        this.statusGetter = statusGetter;
    }

    public int getStatus(String clusterInstanceId, ServiceDiscovery serviceDiscovery) {
        logger.info("checking health of {}", "Model Serve");
        // A null id is not handled here, and isEmpty would throw on it.
        if (clusterInstanceId.isEmpty()) {
            logger.info(MessageFormat.format("health check return code {0}", NOT_IMPLEMENTED_EXIT_CODE));
            return NOT_IMPLEMENTED_EXIT_CODE;
        }
        int returnValue;
        String returnValueMessage = "";

        // Passing true asks the getter to write audit log entries when its check fails.
        ResponseEntity<HttpStatus> status = statusGetter.get(serviceDiscovery, true);
        HttpStatus statusCode = status.getStatusCode();
        logger.info("http status code returned from StatusGetter {}", statusCode);

        // Reference comparison works because HttpStatus is an enum.
        if (statusCode == HttpStatus.OK) {
            returnValue = 0;
        } else if (statusCode == HttpStatus.GONE) {
            returnValue = 1;
        } else if (statusCode == HttpStatus.NOT_IMPLEMENTED) {
            returnValue = NOT_IMPLEMENTED_EXIT_CODE;
        } else {
            // For example, the BAD_REQUEST that StatusGetterImpl returns after a caught exception
            // lands here and yields 900.
            returnValue = 900;
            returnValueMessage = "default error code";
        }
        logger.info(MessageFormat.format("health check return code {0}. {1}", returnValue, returnValueMessage));

        return returnValue;
    }
}
