/*
 * The two readiness states the agent reports. A change from the last accepted state triggers a new
 * report.
 */
package com.valmeto.agent.mlops.app.model;

public enum KServeStatus {
    NOT_READY,
    READY;
}
