/*
 * Runs as a Spring environment post-processor and adds a property source that maps the
 * data-fetcher username key to the fixed data-fetcher username. The source is placed first, so it
 * takes precedence over every other source. The password key is left for other property sources to
 * supply.
 */
package com.elverel.recommendations.database;

import java.util.Properties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.stereotype.Component;

@Component
public class UsernamePropertiesInjector implements EnvironmentPostProcessor{

    private static final String PROPERTY_SOURCE_NAME = "HARDCODED_DATABASE_NAMES";

    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application){
        Properties props = new Properties();
        props.put(DataFetcherRepositoryUser.DATAFETCHER_USERNAME_KEY, DataFetcherRepositoryUser.DATAFETCHER_USERNAME);
        PropertiesPropertySource dataFetcherProps =  new PropertiesPropertySource(PROPERTY_SOURCE_NAME, props);
        environment.getPropertySources().addFirst(dataFetcherProps);
    }
}
