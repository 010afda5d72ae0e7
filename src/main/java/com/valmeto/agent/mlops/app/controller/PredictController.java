package com.valmeto.agent.mlops.app.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.agent.mlops.app.predict.PredictService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serve prediction requests based on the model deployment information provided in the url KSERVE_PREDICT_URL.
 */
@RestController
@RequestMapping("/predict/*")
public class PredictController {

	private static final Logger logger = LoggerFactory.getLogger(PredictController.class);

	private static final String HTTP_HEADER_KSERVE_PREDICT_URL = "KSERVE_PREDICT_URL";

	@Autowired
	PredictService predictService;

	
	/**
	 * 	REST service to send prediction request to KServe hosted on a serverless runtime environment and return the prediction response
	 * 
	 * @return a JsonNode representing the response
	 */
	@RequestMapping(value = "/deployment/{deploymentId}", method = RequestMethod.POST)
	public ResponseEntity<JsonNode> invokeModelDeploymentApi(HttpServletRequest request,@RequestBody JsonNode reqBody,
			@PathVariable("deploymentId") String deploymentId) {
		
		/**
		 * Fetch the KServe URL from the request header.
		 * URL is base64 encoded before being added to the request header.
		 */
		String url = new String(Base64.getDecoder().decode(request.getHeader(HTTP_HEADER_KSERVE_PREDICT_URL)), StandardCharsets.UTF_8);
		logger.info("deploymentId:" + deploymentId + " url:" + url);
		JsonNode resp = predictService.sendDeploymentPredictToKServe(reqBody, url, deploymentId);
		return new ResponseEntity<JsonNode>(resp, HttpStatus.OK);

	}
}
