/*
 * Mutable bean describing one deployed agent: its organisation and agent ids, application version,
 * KServe status, and ingress address and port. It is filled through setters and read through
 * getters, and every field is null until set.
 */
package com.valmeto.agent.mlops.app.model;

public class AgentDetailsResponse {
    private String orgId;
    private String agentId;
    private String applicationVersion;
    private KServeStatus status;
    /**
     * The address is kept as free text, and no format check is made here.
     */
    private String ingressIpAddr;
    /**
     * The port is a String rather than a number, so no numeric parsing or range check happens in
     * this class.
     */
    private String ingressIpPort;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public KServeStatus getStatus() {
        return status;
    }

    public void setStatus(KServeStatus status) {
        this.status = status;
    }

    public String getIngressIpAddr() {
        return ingressIpAddr;
    }

    public void setIngressIpAddr(String ingressIpAddr) {
        this.ingressIpAddr = ingressIpAddr;
    }

    public String getIngressIpPort() {
        return ingressIpPort;
    }

    public void setIngressIpPort(String ingressIpPort) {
        this.ingressIpPort = ingressIpPort;
    }
}
