/*
 * Builds RestTemplate clients in two ways. One is fixed, with 60-second timeouts and no retry,
 * back-off or proxy. The other is built through the agent context, and its timeouts come from the
 * application properties.
 */
package com.valmeto.agent.mlops.app.utils;

import com.valmeto.saas.common.retry.BackOffPolicyFactory;
import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.Proxy;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;
import com.valmeto.saas.rest.client.spring.RetryPolicy;

import java.util.Arrays;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestUtils {
    public static RestTemplate createRestTemplate() {
        int connectionTimeout = 60;
        int socketTimeout = 60;
        BackOffPolicyFactory backoffPolicyFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;

        final RestTemplateBuilder restTemplateBuilder = RestTemplateBuilder.builder().withRetryPolicy(RetryPolicy.NO_RETRY)
                .withBackOffPolicyFactory(backoffPolicyFactory)
                .withConnectionConfiguration(new HttpConnectionConfiguration(connectionTimeout  * 1000, socketTimeout  * 1000, false))
                .withProxy(Proxy.NO_PROXY);
        return restTemplateBuilder.build();
    }
	public static RestTemplate getRestTemplate() {
		final int time = 1000;
		// Only a StringHttpMessageConverter is registered, so response bodies are read as strings.
		return AuthenticatedAgentApplicationContext
				.buildRESTTemplate(
						null, null,
						new HttpConnectionConfiguration(
								PropertiesLoader.getApplicationProperties().getIntValue(
												"HTTP_CONNECTION_TIMEOUT_SECONDS", 60)
										* time,
								PropertiesLoader.getApplicationProperties().getIntValue(
												"HTTP_SOCKET_TIMEOUT_SECONDS", 60) * time,
								false),
						Arrays.<HttpMessageConverter<?>>asList(new StringHttpMessageConverter()));
	}
}
