/*
 * Exposes an HTTP DELETE endpoint that removes the file named in the request body. It first checks
 * that the file's canonical parent directory equals the calculated-details directory reported by
 * MeteringService. The service is injected through the constructor and consulted on each call; the
 * controller keeps no other state.
 */
package com.valmeto.agent.mlops.app.metering.deployment.controller;

import com.valmeto.agent.mlops.app.metering.MeteringService;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/metering/deployment/")
public class MeteringDeploymentController {

    private static final Logger logger = LoggerFactory.getLogger(MeteringDeploymentController.class);

    private final MeteringService meteringService;

    @Autowired
    public MeteringDeploymentController(MeteringService meteringService) {
        this.meteringService = meteringService;
    }

    /**
     * Deletes an acknowledged calculated details file; a path outside that folder is refused.
     */
    @RequestMapping(value = "/details", method = RequestMethod.DELETE)
    public void delete(@RequestBody String file) throws IOException {
        logger.info("delete details {}", file);
        File f = new File(file);
        // Canonicalizing both sides resolves ".." segments and symbolic links, so
        // "calc/../other.txt" lands outside and is refused. A file inside a subfolder of the
        // calculated directory is refused too, since only the direct parent is compared.
        if (!new File(meteringService.getCalcuatedDir()).getCanonicalFile().equals(f.getCanonicalFile().getParentFile())) {
            // A refused path reaches the client as 400 Bad Request, and nothing is deleted.
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, MessageFormat.format("{0} is no calculated details file", file));
        }
        // The result of the deletion is visible only through the following log line, which records
        // whether the file still exists.
        f.delete();
        logger.info(MessageFormat.format("does {0} exist ? {1}",file,f.exists()));
    }
}
