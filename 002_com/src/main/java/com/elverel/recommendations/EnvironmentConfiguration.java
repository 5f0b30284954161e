package com.elverel.recommendations;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * This class is used to load up properties from the relative system properties.
 */
@Configuration
@PropertySource(
    value = {"${config.properties}", "${connections.properties}"},
    ignoreResourceNotFound = true)
public class EnvironmentConfiguration {
}
