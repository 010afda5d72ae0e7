/*
 * Plain holder for a command string and its output as an immutable String, unlike K8sTaskDetails,
 * which uses a growing buffer; both fields are null after the no-argument constructor.
 */
package com.valmeto.agent.mlops.model_deployment.model;

public class ExecutionDetails {
    String commandToExecute;

    String executionOutput;

    public ExecutionDetails() {
    }

    public ExecutionDetails(String commandToExecute, String executionOutput) {
        this.commandToExecute = commandToExecute;
        this.executionOutput = executionOutput;
    }

    public String getCommandToExecute() {
        return commandToExecute;
    }

    public void setCommandToExecute(String commandToExecute) {
        this.commandToExecute = commandToExecute;
    }

    public String getExecutionOutput() {
        return executionOutput;
    }

    public void setExecutionOutput(String executionOutput) {
        this.executionOutput = executionOutput;
    }
}
