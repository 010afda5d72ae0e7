package com.valmeto.agent.mlops.app.metering.deployment.controller;

import java.io.File;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/metering/deployment/")
public class MeteringDeploymentController {

    private static final Logger logger = LoggerFactory.getLogger(MeteringDeploymentController.class);

    @RequestMapping(value = "/details", method = RequestMethod.DELETE)
    public void delete(@RequestBody String file) {
        logger.info("delete details {}", file);
        File f = new File(file);
        f.delete();
        logger.info(MessageFormat.format("does {0} exist ? {1}",file,f.exists()));
    }
}
