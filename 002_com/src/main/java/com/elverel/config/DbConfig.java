/*
 * Supplies Spring with two independent beans for the database layer: data source options built
 * from the application config plus an instance name, and JPA options holding a fixed set of entity
 * package patterns. The class annotation imports the data source configuration with Hibernate and
 * transaction features, using AspectJ advice mode. Neither bean method calls the other, so their
 * creation order does not matter.
 */
package com.elverel.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.annotations.Features;
import com.elverel.db.annotations.ImportDataSourceConfiguration;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.service.IServiceEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class for handling JPA and datasources.
 */
@Configuration
@ImportDataSourceConfiguration(features = Features.HIBERNATE_AND_TX,
        txAdviceMode = AdviceMode.ASPECTJ)
public class DbConfig {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DbConfig.class);

    /**
     * Entity packages handed to JPA. Being a set, duplicate entries collapse and iteration order
     * is not fixed. The patterns must not overlap: a converter that two of them find is registered
     * twice. Any new entity package must be added here.
     */
    private static final Set<String> PACKAGES_TO_SCAN = new HashSet<>(
        Arrays.asList("com.elverel.core.encryption",
                "com.elverel.**.entity",
                "com.elverel.domain.backgroundjobs",
                "com.elverel.domain.licensing",
                "com.elverel.domain.online",
                "com.elverel.domain.keychain",
                "com.elverel.model.workgroup",
                "com.elverel.model.repository",
                "com.elverel.metrics",
                "com.elverel.recommendations.graph.domain",
                "com.elverel.recommendations.ml.domain"));

    /**
     * Because the parameter is an Optional, Spring injects an empty Optional when no
     * IServiceEnvironment bean exists, so startup does not require one.
     */
    @Bean
    public DataSourceOptions dataSourceOptions(IAppConfig appConfig,
                                               Optional<IServiceEnvironment> serviceEnvironment) {
        // The instance name is used when the environment is present. Otherwise an empty string is
        // used and a warning is logged. A null instance name takes the same fallback, because map
        // turns a null result into an empty Optional.
        final String applicationName =
                serviceEnvironment
                        .map(IServiceEnvironment::getInstanceName)
                        .orElseGet(() -> {
                            S_LOGGER.warn("IServiceEnvironment was not defined, so the"
                                    + " application_name reported to the db is empty");
                            return "";
                        });
        S_LOGGER.debug("Creating DataSourceOptions with applicationName " + applicationName);

        return DataSourceOptions.fromAppConfig(appConfig, applicationName);
    }

    @Bean
    public JPAOptions jpaOptions() {
        S_LOGGER.info("Creating JPAOptions");

        // The same static set is handed over on every call, so edits to PACKAGES_TO_SCAN change
        // what JPA scans.
        return new JPAOptions(PACKAGES_TO_SCAN);
    }
}
