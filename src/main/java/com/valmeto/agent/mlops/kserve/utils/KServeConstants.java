/*
 * Holds fixed strings for setting up KServe and managing models on a cluster: shell script paths,
 * names of the settings that hold timeouts and file locations, and ready-made kubectl command
 * text. The installation constants come in one group per component (Istio, Knative, cert-manager,
 * KServe, post-install). The kubectl strings are run through bash, so quoting and shell syntax
 * inside them matter. KSERVE_DIR is the only value built from another class.
 */
package com.valmeto.agent.mlops.kserve.utils;

import com.valmeto.agent.mlops.lcm.LCMUtils;

import java.io.File;

public class KServeConstants {

    // installation environment variables

    public static final String ENVIRONMENT_FILE = "properties/install/installEnvVariables.properties";
    /**
     * Each component group follows one pattern: a script path, a key naming its timeout setting,
     * and for most a key/value pair for where its binaries or YAML files sit. The *_TIMEOUT
     * strings are property names, not durations.
     */
    public static final String ISTIO_INSTALL_SCRIPT = "scripts/install_istio.sh";
    public static final String ISTIO_INSTALL_TIMEOUT = "ISTIO_INSTALL_TIMEOUT";
    public static final String ISTIO_BINARY_PATH_VALUE = "binaries";
    public static final String ISTIO_BINARY_PATH_KEY = "ISTIO_BINARY_PATH";

    public static final String KNATIVE_INSTALL_SCRIPT = "scripts/install_knative.sh";
    public static final String KNATIVE_INSTALL_TIMEOUT = "KNATIVE_INSTALL_TIMEOUT";
    public static final String KNATIVE_YAML_PATH_KEY = "KNATIVE_YAML_PATH";
    public static final String KNATIVE_YAML_PATH_VALUE = "yamls/knative";

    public static final String CERT_MANAGER_INSTALL_SCRIPT = "scripts/install_cert_manager.sh";
    public static final String CERT_MANAGER_INSTALL_TIMEOUT = "CERT_MANAGER_INSTALL_TIMEOUT";
    public static final String CERT_MANAGER_YAML_PATH_KEY = "CERT_MGR_YAML_PATH";
    public static final String CERT_MANAGER_YAML_PATH_VALUE = "yamls/cert_manager";

    public static final String KSERVE_INSTALL_SCRIPT = "scripts/install_kserve.sh";
    public static final String KSERVE_INSTALL_TIMEOUT = "KSERVE_INSTALL_TIMEOUT";
    public static final String KSERVE_YAML_PATH_KEY = "KSERVE_YAML_PATH";
    public static final String KSERVE_YAML_PATH_VALUE = "yamls/kserve";

    public static final String FETCH_INGRESS_HOST_SCRIPT = "scripts/getIngressHost.sh";

    public static final String FETCH_INGRESS_PORT_SCRIPT = "scripts/getIngressPort.sh";

    public static final String POST_INSTALL_SCRIPT = "scripts/post_install.sh";
    public static final String POST_INSTALL_TIMEOUT = "POST_INSTALL_TIMEOUT";


    /**
     * Computed once when the class loads, so it takes LCMUtils.APP_CURRENT_VER_DIR as it is at
     * that moment; for example, base/kserve.
     */
    public static final String KSERVE_DIR = LCMUtils.APP_CURRENT_VER_DIR + File.separator +"kserve";

    /**
     * Typed as Object, but string concatenation in KServeUtils calls its toString. That gives the
     * path relative to the cluster folder under ccs_home.
     */
    public static final Object KUBE_CONFIG_FILENAME = ".kube/kubeconfig.yaml";
    public static final String KUBECONFIG = "KUBECONFIG";
    public static final String CCS_HOME = "ccs_home";


    public static final String KUBECTL_YMAL_CONTENT = "KUBECTL_YMAL_CONTENT";

    /**
     * The literal token KUBECTL_YMAL_CONTENT appears twice in the command text. The first echo
     * prints the content to the output, and the second pipes the same content into kubectl apply
     * -f -, which reads the manifest from stdin. If the token is not replaced, those literal words
     * are what gets applied.
     */
    public static final String KUBECTL_APPLY_COMMAND =
            "echo -e \""+KUBECTL_YMAL_CONTENT+"\";" +
                    "echo -e \""+KUBECTL_YMAL_CONTENT+"\" | kubectl apply -f -"
            ;

    public static final String KUBECTL_DELETE_COMMAND = "kubectl delete isvc ";
    public static final Integer DEPLOY_TASK_TIMEOUT = 300;

    public static final String COMMAND_SEPARATOR = ";";

    /**
     * The jsonpath template prints one JSON object per inference service, one per line, for
     * example {"name":"m1", "orgId":"42", "ready":"True"}. The ready field is the status of the
     * second condition (index 1), which is why TRUE and FALSE below use kubectl's capitalised
     * spelling.
     */
    public static final String KUBECTL_GET_ALL_DEPLOYED_MODEL_STATUS = "kubectl get isvc -o=jsonpath='{range .items[*]}" +
            "{\"{\\\"name\\\":\\\"\"}{.metadata.name}{\"\\\", \\\"orgId\\\":\\\"\"}{.metadata.labels.orgId}" +
            "{\"\\\", \\\"ready\\\":\\\"\"}{.status.conditions[1].status}{\"\\\"}\\n\"}{end}'";

    public static final String TRUE = "True";
    public static final String FALSE = "False";


    public static final String KSERVE_INSALLATION_STATUS_CMD = "kubectl wait --for=condition=ready pod -l control-plane=kserve-controller-manager -n kserve --timeout=60s";
    public static final String KSERVE_INSALLATION_STATUS_CHECK_TIMEOUT  = "KSERVE_INSALLATION_STATUS_CHECK_TIMEOUT";

    public static final String KSREVE_INATALLATION_SUCCESS_MSG = "pod/kserve-controller-manager-0 condition met";


    public static final String DEPLOYED_MODELS_STATUS_CHECK_INTERVAL = "DEPLOYED_MODELS_STATUS_CHECK_INTERVAL";

    public static final String DOCKER_USER = "DOCKER_USER";
    public static final String DOCKER_PASS = "DOCKER_PASS";

    public static final String SKIP_POST_INSTALL = "SKIP_POST_INSTALL";
}
