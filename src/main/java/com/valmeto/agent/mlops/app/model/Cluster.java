/*
 * Holds one cluster's instance id and state. Both fields have getters only and no setters or
 * constructor. toString prints both values in quotes.
 */
package com.valmeto.agent.mlops.app.model;

/**
 * One cluster of the AtScale server app's clusters reply.
 */
public class Cluster {
    private String clusterInstanceId;
    private String state;

    public String getClusterInstanceId() {
        return clusterInstanceId;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Cluster{" +
                "clusterInstanceId='" + clusterInstanceId + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
