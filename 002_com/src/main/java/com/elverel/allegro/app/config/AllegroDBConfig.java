package com.elverel.allegro.app.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.db.annotations.Features;
import com.elverel.db.annotations.ImportDataSourceConfiguration;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;
import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Active when allegro.postgres_enabled is set to anything other than false. This stands in for the
 * JDBC auto-configuration excluded in Main. AspectJ advice mode applies transactions through
 * weaving rather than proxies, so calls within the same object are covered too.
 */
@Configuration
@EnableTransactionManagement
// allegro db configuration goes along with the postgres_enabled property
@ConditionalOnProperty(AllegroDBConfig.ALLEGRO_POSTGRES_ENABLED)
@ImportDataSourceConfiguration(
        features = Features.HIBERNATE_AND_TX,
        txAdviceMode = AdviceMode.ASPECTJ)
public class AllegroDBConfig {

    public static final String ALLEGRO_POSTGRES_ENABLED = "allegro.postgres_enabled";
    /**
     * Entities outside these packages are not mapped by JPA.
     */
    private static final Set<String> PACKAGES_TO_SCAN = new HashSet<String>(
            Arrays.asList(
                    // Scans these packages for JPA annotations e.g. @Entity
                    "com.elverel.allegro.cache",
                    "com.elverel.model.repository"
            )
    );

    /**
     * Defines an app config object backed by the Spring Environment
     */
    @Bean
    public IAppConfig getIAppConfig(AbstractEnvironment environment) {
        // Exposes the Spring Environment as IAppConfig, so the entries read below resolve from the
        // same property sources.
        return new AppConfigSpringEnvironmentAdapter(environment);
    }

    /**
     * Defines the DataSourceOptions used to connect to the DataSource, read from the "allegro" app config entries.
     */
    @Bean
    public DataSourceOptions dataSourceOptions(IAppConfig appConfig) {
        // "allegro" selects which app config entries supply the connection settings.
        return DataSourceOptions.fromAppConfig(appConfig,"allegro");
    }

    /**
     * Defines which packages to scan to pick up JPA definitions
     */
    @Bean
    public JPAOptions jpaOptions() {
        return new JPAOptions(PACKAGES_TO_SCAN);
    }

    /**
     * Legacy pgsql registry built from the app config
     */
    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry(final IAppConfig app) {
        return new LegacyPgsqlRegistry(app);
    }

    /**
     * Service discovery client with the legacy pgsql registry registered under "pgsql"
     */
    @Bean
    public IServiceDiscoveryClient serviceDiscoveryClient(final LegacyPgsqlRegistry pgsqlRegistry) {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // Lookups for this registry must use the name "pgsql".
        client.register(pgsqlRegistry, "pgsql");
        return client;
    }
}
