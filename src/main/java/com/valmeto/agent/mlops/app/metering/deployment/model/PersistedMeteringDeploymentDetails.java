package com.valmeto.agent.mlops.app.metering.deployment.model;

/**
 * One line of a tracked metering file, as MeteringPersister writes it: {"timestamp": epoch ms}.
 */
public class PersistedMeteringDeploymentDetails {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
