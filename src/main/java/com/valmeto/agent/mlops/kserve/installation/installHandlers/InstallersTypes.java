/*
 * Names the five install steps the factory keys its handlers by.
 */
package com.valmeto.agent.mlops.kserve.installation.installHandlers;

public enum InstallersTypes {
    ISTIO,
    KNATIVE,
    CERT_MANAGER,
    KSERVE,
    POST_KSERVE
}
