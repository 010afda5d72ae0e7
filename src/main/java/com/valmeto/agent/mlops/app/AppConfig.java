package com.valmeto.agent.mlops.app;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The app's Spring configuration: every controller and service of the app, and Web MVC with
 * Jackson.
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.valmeto.agent.mlops")
public class AppConfig {
}
