// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.app.api.agent.v1.AgentServiceDiscovery;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.Proxy;
import com.valmeto.saas.rest.client.spring.RetryPolicy;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The agent's services, for an app that runs on the agent. The only service the app asks for is
 * ServiceDiscovery.
 */
public class AuthenticatedAgentApplicationContext {
    public static Object getAuthenticatedService(Class<?> type) {
        return getAuthenticatedRuntimeService(type);
    }

    public static <T> T getAuthenticatedRuntimeService(Class<T> type) {
        return type.cast(new AgentServiceDiscovery());
    }

    public static SessionManager getSessionManager() {
        return new SessionManager();
    }

    /**
     * A RestTemplate with the given timeouts and converters. The app asks for no proxy and no
     * retry policy (null).
     */
    public static RestTemplate buildRESTTemplate(Proxy proxy, RetryPolicy retryPolicy,
            HttpConnectionConfiguration connectionConfiguration, List<HttpMessageConverter<?>> converters) {
        RestTemplate restTemplate = new RestTemplate(connectionConfiguration.requestFactory());
        restTemplate.setMessageConverters(converters);
        return restTemplate;
    }
}
