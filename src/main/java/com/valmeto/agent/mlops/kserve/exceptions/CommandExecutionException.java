/*
 * Checked exception for failed commands; both constructors append a line separator and ". Command
 * Execution Failed!" to the given message.
 */
package com.valmeto.agent.mlops.kserve.exceptions;

public class CommandExecutionException extends Exception{
    public CommandExecutionException(String message) {
        super(message + System.lineSeparator()+ ". Command Execution Failed!");
    }

    public CommandExecutionException(String message, Exception e) {
        super(message + System.lineSeparator()+ ". Command Execution Failed!", e);
    }
}
