package com.valmeto.agent.mlops.app.controller;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(
	value = "/app/*"
)
public class MLOpsController {

	private static final Logger logger = LoggerFactory.getLogger(MLOpsController.class);


	@RequestMapping(value = "/test1", method = RequestMethod.GET)
    public @ResponseBody String test1() {
		return getMessage("1");
    }

	@RequestMapping(value = "/test2", method = RequestMethod.GET)
    public @ResponseBody String test2() {
		return getMessage("2");
    }

	private String getMessage(String property) {
		// A new UUID is drawn on every call, so test1 returns something like "test1_<uuid>" and no
		// two responses are the same.
		String message = "test" + property + "_" + UUID.randomUUID().toString();
    	logger.info(message);
		return message;
	}

}
