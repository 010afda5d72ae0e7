/*
 * Appends one-line JSON records that hold the current epoch-millisecond time to a metering file.
 * It also writes a list of computed per-deployment details as one JSON array to a separate file.
 * Each appended line is a standalone JSON object, so a file can be read back line by line.
 */
package com.valmeto.agent.mlops.app.metering;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.agent.mlops.app.metering.deployment.model.MeteringDeploymentDetails;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MeteringPersister {
    private static Logger logger = LoggerFactory.getLogger(MeteringPersister.class);

    /**
     * Each call adds exactly one record of the form {"timestamp": millis}. The append flag keeps
     * earlier lines and creates the file when it is missing. A write failure is only logged, so
     * callers never learn of it.
     */
    public void persist(String deploymentMeteringDetailsFile) {
        JSONObject json = new JSONObject();
        Instant instant = Instant.now();
        json.put("timestamp", instant.toEpochMilli());
        try {
            logger.info(MessageFormat.format("persist metering details in {0}", deploymentMeteringDetailsFile));
            // The trailing line separator keeps each record on its own line, which line-based
            // readers depend on.
            FileUtils.write(new File(deploymentMeteringDetailsFile), json.toString() + System.lineSeparator(), Charset.forName("UTF-8"), true);
        } catch (IOException e) {
            logger.error(MessageFormat.format("could not write to {0}", deploymentMeteringDetailsFile));
        }
    }

    /**
     * Writes the details as a JSON list, replacing the file.
     */
    public void persistCalculatedDetails(List<MeteringDeploymentDetails> details, String calculatedDetailsFile) throws IOException {
        logger.info(MessageFormat.format("persist calculated metering details in {0}", calculatedDetailsFile));
        // Unlike persist, this call does not catch anything, so write and serialization failures
        // reach the caller.
        FileUtils.write(new File(calculatedDetailsFile), new ObjectMapper().writeValueAsString(details), Charset.forName("UTF-8"));
    }
}
