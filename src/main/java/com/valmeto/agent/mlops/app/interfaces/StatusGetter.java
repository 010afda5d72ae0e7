package com.valmeto.agent.mlops.app.interfaces;

import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Checks the status of the application.
 */
@Service
public interface StatusGetter {

    /**
     * Checks the status based on the implementation.
     * @param serviceDiscovery The service discovery instance.
     * @param auditLog Whether to write audit logs.
     * @return A response with an HTTP status instance.
     */
    ResponseEntity<HttpStatus> get(ServiceDiscovery serviceDiscovery, boolean auditLog);
}
