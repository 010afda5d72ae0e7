/*
 * Sends a JSON string over HTTP to a path on the DSML endpoint and returns the response status.
 * The endpoint is derived from the IICS external endpoint through ExternalEndPointService. Callers
 * choose the RestTemplate and the HTTP method. Any exception during the exchange is logged and
 * turned into a null result.
 */
package com.valmeto.agent.mlops.app.send;

import com.valmeto.agent.mlops.app.utils.ExternalEndPointService;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class Sender {
    private static Logger logger = LoggerFactory.getLogger(Sender.class);
    private final ExternalEndPointService externalEndPointService;

    @Autowired
    public Sender(ExternalEndPointService externalEndPointService) {
        this.externalEndPointService = externalEndPointService;
    }

    public HttpStatus send(String content, String partialURL, RestTemplate restTemplate, HttpMethod httpMethod) {
        // The base endpoint is resolved on every call rather than stored in this class.
        String dsmlExternalEndPoint = externalEndPointService.getDSMLExternalEndPoint(externalEndPointService.getIICSExternalEndPoint());
        // Plain concatenation, so partialURL must start with a slash, as in
        // "/mlops/agent/api/v1/status".
        String url = dsmlExternalEndPoint + partialURL;
        logger.info(MessageFormat.format("sending response {0} to {1}", content, url));
        try {
            // The response body is read as a String but only its status code is used.
            ResponseEntity<String> response = restTemplate.exchange(url, httpMethod, new HttpEntity<>(content, getHeaders()), String.class);
            HttpStatus statusCode = response.getStatusCode();
            logger.info(MessageFormat.format("status code for {0} is {1}", url, statusCode));
            return statusCode;
        } catch (Exception e) {
            logger.error(MessageFormat.format("error communicating with {0}", url), e);
        }
        return null;
    }

    private HttpHeaders getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // Marks the body as JSON; no other headers are added.
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }
}
