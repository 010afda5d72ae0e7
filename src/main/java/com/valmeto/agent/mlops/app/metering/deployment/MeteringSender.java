/*
 * Posts a metering JSON body to the fixed deployments metering path through the shared Sender,
 * using the RestUtils template and HTTP POST.
 */
package com.valmeto.agent.mlops.app.metering.deployment;

import com.valmeto.agent.mlops.app.send.Sender;
import com.valmeto.agent.mlops.app.utils.RestUtils;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service
public class MeteringSender {

    private final Sender sender;

    public MeteringSender(Sender sender) {
        this.sender = sender;
    }

    public void send(String data) {
        sender.send(data, "/mlops/agent/api/v1/metering/deployments", RestUtils.getRestTemplate(), HttpMethod.POST);

    }
}
