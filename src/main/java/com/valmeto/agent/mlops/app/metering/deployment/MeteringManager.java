/*
 * Collects metering data for running deployments on every tick. On every third tick that has
 * deployments, it turns the tracked files into calculated uptime details and posts them together
 * with any earlier calculated files. manage drives the flow: it reloads calculated JSON files from
 * disk, then collectDeploymentsDetails advances collectCounter, records each deployment through
 * the persister and, on the send cycle, calculates and saves a new details file; send then posts
 * everything as one request. collectCounter and the send flag carry state from one manage call to
 * the next, so calls must run one after another.
 */
package com.valmeto.agent.mlops.app.metering.deployment;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.agent.mlops.app.metering.MeteringPersister;
import com.valmeto.agent.mlops.app.metering.MeteringService;
import com.valmeto.agent.mlops.app.metering.deployment.model.MeteringDeploymentDetails;
import com.valmeto.agent.mlops.app.metering.deployment.model.MeteringDeploymentDetailsRequest;
import com.valmeto.agent.mlops.app.metering.deployment.model.MeteringDeploymentMetadata;
import com.valmeto.saas.infaagent.appscommon.AgentPropertiesHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MeteringManager {

    private static final Logger logger = LoggerFactory.getLogger(MeteringManager.class);

    /**
     * Counts manage calls that had deployments since the last send cycle; it goes from 0 up to
     * collectLimit and is reset to 0 when it reaches it.
     */
    private int collectCounter = 0;
    /**
     * With 3, ticks 1 and 2 only record tracking data; tick 3 also calculates and sends, and the
     * count restarts at 0.
     */
    private int collectLimit = 3;
    /**
     * Set by getMeteringFiles on each call that has deployments, and read later in the same manage
     * call by send.
     */
    private boolean send = false;
    /**
     * Read once when the bean is built; used as the org in the request and as the prefix of every
     * details id.
     */
    private String orgId = AgentPropertiesHelper.getOrgId();

    private final MeteringService meteringService;

    private final MeteringPersister meteringPersister;

    private final DeploymentUptimeCalculator deploymentUptimeCalculator;

    private final MeteringSender meteringSender;

    @Autowired
    public MeteringManager(MeteringService meteringService,
                           MeteringPersister meteringPersister,
                           DeploymentUptimeCalculator deploymentUptimeCalculator,
                           MeteringSender meteringSender
                           ) {

        this.meteringService=meteringService;
        this.meteringPersister=meteringPersister;
        this.deploymentUptimeCalculator=deploymentUptimeCalculator;
        this.meteringSender=meteringSender;

    }

    public void manage(List<String> deployments) {

        // Details saved as calculated files by earlier cycles are reloaded on every call, so they
        // go out with this cycle's new details whenever send is true.
        Set<MeteringDeploymentMetadata> detailsToSend = collectPreviousleyCalculatedDetails();
        MeteringDeploymentMetadata deploymentsDetails = collectDeploymentsDetails(deployments);
        // null means there were no deployments, nothing was calculated, or saving failed; in each
        // case nothing new is added.
        if (deploymentsDetails != null) {
            detailsToSend.add(deploymentsDetails);
        }

        if (!detailsToSend.isEmpty()) {
            send(detailsToSend);
        }

    }

    private Set<MeteringDeploymentMetadata> collectPreviousleyCalculatedDetails() {

        Set<MeteringDeploymentMetadata> metadataDetails = new HashSet<>();
        List<File> files = meteringService.getMeteringDetailsFiles(meteringService.getCalcuatedDir());
        ObjectMapper mapper = new ObjectMapper();

        files.forEach(file -> {
                    try {
                        String content = FileUtils.readFileToString(file, "UTF-8");
                        List<MeteringDeploymentDetails> details = mapper.readValue(content, new TypeReference<List<MeteringDeploymentDetails>>() {
                        });
                        // The id is the org id, an underscore and the file name without its
                        // extension, e.g. a file abc.json gives orgId_abc.
                        String id = getId(FilenameUtils.removeExtension(file.getName()));
                        metadataDetails.add(new MeteringDeploymentMetadata(id, file.getCanonicalPath(), details));

                    } catch (IOException e) {
                        logger.error("could not calculated metering details file {}", file,e);
                    }
                }
        );

        return metadataDetails;
    }

    private MeteringDeploymentMetadata collectDeploymentsDetails(List<String> deployments) {

        // An empty list skips counting, tracking and calculation and returns null, leaving
        // collectCounter and send as they were.
        if (!deployments.isEmpty()) {
            collectCounter++;

            // The file list is taken before this cycle's tracking records are written, and on
            // non-send cycles it is empty.
            List<File> meteringFiles = getMeteringFiles();
            persistTrackedDetails(deployments);
            Map<File, MeteringDeploymentDetails> meteringDetails = deploymentUptimeCalculator.calculate(meteringFiles);
            // persistCalculatedDetails acts only on a non-empty map, so on non-send cycles, where
            // calculate gets an empty list, it normally writes nothing.
            return persistCalculatedDetails(meteringDetails, getId());
        }
        return null;
    }

    private List<File> getMeteringFiles(){
        // From 0, calls one and two reach 1 and 2 and return an empty list; call three reaches 3,
        // sets send, resets the count to 0 and lists the tracked files.
        if (collectCounter == collectLimit) {
            send = true;
            logger.info("preparing metering details to send to the service. sendCounter {}", collectCounter);
            collectCounter = 0;

            return meteringService.getMeteringDetailsFiles(meteringService.getVersionMeteringDir());

        } else {
            send = false;
            return new ArrayList<>();
        }

    }

    private void persistTrackedDetails(List<String> deployments){
        deployments.forEach(deployment -> {
            logger.info("deployment {}", deployment);
            String deploymentMeteringDir = meteringService.getDeploymentMeteringDir(deployment);
            logger.info("deployment metering dir {}", deploymentMeteringDir);

            // The flag is true only on the send cycle, right after getMeteringFiles reset the
            // counter to 0.
            String meteringDetailsFileName = meteringService.getMeteringDetailsFileName(deploymentMeteringDir, collectCounter == 0);
            logger.info("metering file name {}", meteringDetailsFileName);

            String deploymentMeteringDetailsFile = meteringService.getDeploymentMeteringDetailsFile(deployment, meteringDetailsFileName);
            logger.info("metering file path {}", deploymentMeteringDetailsFile);
            meteringPersister.persist(deploymentMeteringDetailsFile);

        });
    }

    private MeteringDeploymentMetadata persistCalculatedDetails(Map<File, MeteringDeploymentDetails> meteringDetails,  String id) {


        // An empty map returns null, so no file is written and no source file is deleted.
        if (!meteringDetails.isEmpty()) {
            ArrayList<MeteringDeploymentDetails> details = new ArrayList<>(meteringDetails.values());
            String detailsFile = meteringService.getCalculatedDetailsFile(id);
            // If saving fails, the source files are kept and null is returned, so this cycle can
            // only post the earlier details.
            try {
                meteringPersister.persistCalculatedDetails(details, detailsFile);
            } catch (IOException e) {
                logger.info("could not persist details calculated from files {}", meteringDetails.keySet());

                return null;
            }

            // Source files are deleted only after their details were saved, so a failed save does
            // not lose them; the log reports whether each file is gone.
            meteringDetails.keySet().forEach(file -> {
                logger.info("deleting {}", file);
                file.delete();
                logger.info(MessageFormat.format("was {0} deleted? {1}", file, !file.exists()));

            });

            // The details file is named from the bare UUID, while the metadata id is orgId_ plus
            // that UUID.
            return new MeteringDeploymentMetadata(getId(id), detailsFile, details);
        }
        return null;
    }

    private void send(Set<MeteringDeploymentMetadata> details) {
        // Posting happens only on a send cycle; between send cycles the reloaded earlier details
        // are built but not posted.
        if (send && !details.isEmpty()) {
            // Earlier and new metadata go out together in a single request for the org.
            MeteringDeploymentDetailsRequest request = new MeteringDeploymentDetailsRequest(orgId,details);
            String json = null;
            ObjectMapper objectMapper = new ObjectMapper();

            try {
                json = objectMapper.writeValueAsString(request);

            } catch (JsonProcessingException e) {
                logger.info("error creating json from metering details", e);

                return;
            }

            if (json!=null) {
                meteringSender.send(json);
            }
        }

    }

    private String getId(){
        return UUID.randomUUID().toString();
    }
    private String getId(String id){
        return orgId + "_" + id;
    }

}
