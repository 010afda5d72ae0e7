/*
 * Works out how long each deployment was tracked by reading its line-based metering files and
 * subtracting the first line's timestamp from the last line's. The public calculate takes the
 * files and derives each deployment id from the file's parent folder through MeteringService. It
 * collects one result per file in a map that keeps input order. A file that fails with IOException
 * is logged and left out of the result.
 */
package com.valmeto.agent.mlops.app.metering.deployment;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.agent.mlops.app.metering.MeteringService;
import com.valmeto.agent.mlops.app.metering.deployment.model.MeteringDeploymentDetails;
import com.valmeto.agent.mlops.app.metering.deployment.model.PersistedMeteringDeploymentDetails;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DeploymentUptimeCalculator {
    private static final Logger logger = LoggerFactory.getLogger(DeploymentUptimeCalculator.class);
    private final MeteringService meteringService;

    public DeploymentUptimeCalculator(MeteringService meteringService) {
        this.meteringService = meteringService;
    }


    /**
     * Jackson parse errors are IOExceptions, so a file with malformed first or last lines is
     * skipped like an unreadable one.
     */
    public Map<File, MeteringDeploymentDetails> calculate(Collection<File> files) {
        Map<File, MeteringDeploymentDetails> details = new LinkedHashMap<>();
        files.forEach(file -> {
            String deploymentId = meteringService.getIdFromFile(file);
            logger.info(MessageFormat.format("calculating uptime for deployment {0} based on {1}", deploymentId, file));
            try {
                details.put(file, new MeteringDeploymentDetails(deploymentId, calculate(file)));
            } catch (IOException e) {
                logger.info(MessageFormat.format("failed to calculate uptime for deployment {0} based on {1}", deploymentId, file));
            }
        });
        return details;
    }

    /**
     * Only the first and last lines are parsed, and lines in between are ignored. For example,
     * first 1000 and last 61000 give 60000, in the units of the stored timestamps. A single-line
     * file gives 0. An empty file makes get(0) throw IndexOutOfBoundsException, which is not an
     * IOException and so is not caught by the loop above.
     */
    private long calculate(File file) throws IOException {
        List<String> timestamps = getContent(file);
        String firstEntry = timestamps.get(0);
        logger.info(MessageFormat.format("first entry in {0} is {1}", file, firstEntry));
        String lastEntry = timestamps.get(timestamps.size() - 1);
        logger.info(MessageFormat.format("last entry in {0} is {1}", file, lastEntry));
        long firstTimestamp = getPersistedMeteringDetails(firstEntry).getTimestamp();
        long lastTimestamp = getPersistedMeteringDetails(lastEntry).getTimestamp();
        long uptime = lastTimestamp - firstTimestamp;
        logger.info("uptime is {}", uptime);
        return uptime;
    }

    private List<String> getContent(File file) throws IOException {
        logger.info("reading {}", file);
        return FileUtils.readLines(file, Charset.forName("UTF-8"));
    }

    private PersistedMeteringDeploymentDetails getPersistedMeteringDetails(String json) throws JsonMappingException, JsonProcessingException {
        // A new ObjectMapper is created for each line parsed.
        return new ObjectMapper().readValue(json, PersistedMeteringDeploymentDetails.class);
    }

}
