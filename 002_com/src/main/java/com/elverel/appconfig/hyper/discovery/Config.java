package com.elverel.appconfig.hyper.discovery;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Configurations for Hyper discovery components.
 */
@Configuration
@ComponentScan("com.elverel.hyper.discovery")
public class Config {
}
