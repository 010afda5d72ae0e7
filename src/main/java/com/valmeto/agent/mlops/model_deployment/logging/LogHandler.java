/*
 * Spring component that receives a DeployedModelStatusHandler through constructor injection and
 * keeps it; it defines no other behaviour.
 */
package com.valmeto.agent.mlops.model_deployment.logging;

import com.valmeto.agent.mlops.model_deployment.status.DeployedModelStatusHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogHandler {

    DeployedModelStatusHandler statusHandler;

    @Autowired
    public LogHandler(DeployedModelStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }
}
