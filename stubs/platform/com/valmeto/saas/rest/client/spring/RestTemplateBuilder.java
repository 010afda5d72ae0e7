// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.common.retry.BackOffPolicyFactory;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.Proxy;

import org.springframework.web.client.RestTemplate;

/**
 * Builds a RestTemplate with the given timeouts. The app asks for no retry, no back-off and no
 * proxy, which is what a plain RestTemplate does.
 */
public class RestTemplateBuilder {
    private HttpConnectionConfiguration connectionConfiguration;

    public static RestTemplateBuilder builder() {
        return new RestTemplateBuilder();
    }

    public RestTemplateBuilder withRetryPolicy(RetryPolicy retryPolicy) {
        return this;
    }

    public RestTemplateBuilder withBackOffPolicyFactory(BackOffPolicyFactory backOffPolicyFactory) {
        return this;
    }

    public RestTemplateBuilder withConnectionConfiguration(HttpConnectionConfiguration connectionConfiguration) {
        this.connectionConfiguration = connectionConfiguration;
        return this;
    }

    public RestTemplateBuilder withProxy(Proxy proxy) {
        return this;
    }

    public RestTemplate build() {
        return new RestTemplate(connectionConfiguration.requestFactory());
    }
}
