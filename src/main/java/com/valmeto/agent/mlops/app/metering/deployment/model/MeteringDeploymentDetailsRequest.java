/*
 * Carries an organisation id and a set of deployment metadata entries as a mutable bean. The
 * constructor routes the metadata through its setter, which keeps the given set reference as is.
 */
package com.valmeto.agent.mlops.app.metering.deployment.model;

import java.util.Set;

public class MeteringDeploymentDetailsRequest {
    private String orgId;
    /**
     * As a set, it keeps entries that MeteringDeploymentMetadata's equality treats as duplicates
     * only once.
     */
    private Set<MeteringDeploymentMetadata> metadata;

    public MeteringDeploymentDetailsRequest(String orgId, Set<MeteringDeploymentMetadata> metadata) {
        this.orgId = orgId;
        setMetadata(metadata);
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Set<MeteringDeploymentMetadata> getMetadata() {
        return metadata;
    }

    public void setMetadata(Set<MeteringDeploymentMetadata> metadata) {
        this.metadata = metadata;
    }
}
