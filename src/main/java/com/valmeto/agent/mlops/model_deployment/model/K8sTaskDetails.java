/*
 * Carries one shell command, the environment variables to run it with, and a buffer that receives
 * its output.
 */
package com.valmeto.agent.mlops.model_deployment.model;

import java.util.Properties;

public class K8sTaskDetails {
    String commandToExecute;
    /**
     * Created by both constructors and never replaced, since there is no setter; K8sTask writes
     * into this same object, so whoever holds the details can read the output after the task runs.
     */
    StringBuilder executionOutput;
    /**
     * Left null by the no-argument constructor until setEnvironmentVariables is called.
     */
    Properties environmentVariables;

    public K8sTaskDetails() {
        executionOutput = new StringBuilder();
    }

    public K8sTaskDetails(String commandToExecute, Properties environmentVariables) {
        executionOutput = new StringBuilder();
        this.commandToExecute = commandToExecute;
        this.environmentVariables = environmentVariables;
    }

    public String getCommandToExecute() {
        return commandToExecute;
    }

    public void setCommandToExecute(String commandToExecute) {
        this.commandToExecute = commandToExecute;
    }

    public StringBuilder getExecutionOutput() {
        return executionOutput;
    }

    public Properties getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(Properties environmentVariables) {
        this.environmentVariables = environmentVariables;
    }
}
