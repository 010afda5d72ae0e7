package com.valmeto.agent.mlops.app.metering.deployment.model;

import java.util.List;

/**
 * The details calculated in one round and the file that holds them. The service acknowledges the
 * details by deleting that file (DELETE /metering/deployment/details).
 */
public class MeteringDeploymentMetadata {
    private final String id;
    private final String file;
    private final List<MeteringDeploymentDetails> details;

    public MeteringDeploymentMetadata(String id, String file, List<MeteringDeploymentDetails> details) {
        this.id = id;
        this.file = file;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public List<MeteringDeploymentDetails> getDetails() {
        return details;
    }
}
