/*
 * Checked exception for KServe task failures; its message always ends with a line break and
 * "Kserve Task Failed".
 */
package com.valmeto.agent.mlops.kserve.exceptions;

public class KServeDeploymentException extends Exception{
    public KServeDeploymentException(String message) {
        super(message + System.lineSeparator()+ "Kserve Task Failed");
    }

    public KServeDeploymentException(String message, Exception e) {
        super(message + System.lineSeparator()+ "Kserve Task Failed", e);
    }
}
