/*
 * Checked exception for KServe installation failures; the message gets a line break and "Kserve
 * Installation Failed" appended.
 */
package com.valmeto.agent.mlops.kserve.exceptions;

public class KServeInstallException extends Exception{
    public KServeInstallException(String message) {
        super(message + System.lineSeparator()+ "Kserve Installation Failed");
    }

    public KServeInstallException(String message, Exception e) {
        super(message + System.lineSeparator()+ "Kserve Installation Failed", e);
    }
}
