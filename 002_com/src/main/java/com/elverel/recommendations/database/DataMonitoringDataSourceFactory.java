/*
 * Builds the DataSource for the data-monitoring data-fetching worker, choosing one of two paths
 * from the Spring environment. When a host property is present, it builds a Hikari pool from a
 * PostgreSQL URL assembled from the host, port and database properties. Otherwise it builds a
 * routing data source through service discovery. The IRepositoryUser passed in decides the
 * credentials: a DataFetcherRepositoryUser reads its own keys and gets the pool-size and timeout
 * settings, while any other user connects with the admin credentials.
 */
package com.elverel.recommendations.database;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.db.DataSourceFactory;
import com.elverel.db.datasource.db.RoutingDataSource;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.repository.user.IRepositoryUser;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;

public class DataMonitoringDataSourceFactory {

    private static final String POSTGRES_SQL_URL_TEMPLATE = "jdbc:postgresql://%s:%s/%s";

    @VisibleForTesting
    public static final String HOST_KEY = "augmented.jdbc.host";
    @VisibleForTesting
    public static final String PORT_KEY = "augmented.jdbc.port";
    @VisibleForTesting
    public static final String DATABASENAME_KEY = "augmented.jdbc.database";
    @VisibleForTesting
    static final String ADMIN_USERNAME_KEY = "augmented.jdbc.admin.username";
    @VisibleForTesting
    static final String ADMIN_PASSWORD_KEY = "augmented.jdbc.admin.password";
    @VisibleForTesting
    static final String MAX_CONNECTIONS_KEY = "augmented.jdbc.bgmaxconnections";
    /**
     * Pool size used when the max-connections key is unset, giving a single-connection pool.
     */
    @VisibleForTesting
    static final Integer DEFAULT_MAX_CONNECTIONS = 1;
    @VisibleForTesting
    static final String LEAK_ALERT_TIMEOUT_KEY = "augmented.jdbc.leakalerttimeout";
    @VisibleForTesting
    static final Integer DEFAULT_LEAK_ALERT_TIMEOUT = 5 * 1000; // 5 seconds
    @VisibleForTesting
    static final String GET_CONNECTION_TIMEOUT_KEY = "augmented.jdbc.getconnectiontimeout";
    @VisibleForTesting
    static final Integer DEFAULT_GET_CONNECTION_TIMEOUT = 30 * 1000; // 30 seconds

    private static final Logger LOGGER = LoggerFactory.getLogger(DataMonitoringDataSourceFactory.class);

    public static DataSource createDataSource(ConfigurableEnvironment env, IRepositoryUser user) {
        // The choice depends only on the host key: null or empty selects the workgroup path, and
        // any non-empty value selects the direct PostgreSQL pool.
        if(useWorkgroupDatabase(env)) {
        	LOGGER.debug("creating workgroup datasource as {} for datamonitoring-datafetching-worker", user.name());
            return createWorkgroupDataSource(env, user);
        } else {
        	LOGGER.debug("creating RDS datasource as {} for datamonitoring-datafetching-worker", user.name());
            return createRDSDataSource(env, user);
        }
    }

    private static boolean useWorkgroupDatabase(final ConfigurableEnvironment env) {
        String augmentedRdsDbHost = env.getProperty(HOST_KEY);
        return Strings.isNullOrEmpty(augmentedRdsDbHost);
    }

    private static DataSource createRDSDataSource(final ConfigurableEnvironment env, final IRepositoryUser user) {
        String postgresConnectionString = String.format(POSTGRES_SQL_URL_TEMPLATE, env.getProperty(HOST_KEY),
                env.getProperty(PORT_KEY), env.getProperty(DATABASENAME_KEY));
        LOGGER.debug("creating HikariConfig for {}", postgresConnectionString);
        HikariConfig hikariConfig = new HikariConfig();
        hikariConfig.setJdbcUrl(postgresConnectionString);

        // Only the data-fetcher user gets the leak-detection, connection-timeout and pool-size
        // settings, each falling back to its default when its key is missing; other users keep
        // Hikari's own defaults.
        if (user instanceof DataFetcherRepositoryUser) {
            hikariConfig.setUsername(env.getProperty(user.getUsernameKey()));
            hikariConfig.setPassword(env.getProperty(user.getPasswordKey()));
            hikariConfig.setLeakDetectionThreshold(env.getProperty(LEAK_ALERT_TIMEOUT_KEY, Integer.class, DEFAULT_LEAK_ALERT_TIMEOUT));
            hikariConfig.setConnectionTimeout(env.getProperty(GET_CONNECTION_TIMEOUT_KEY, Integer.class, DEFAULT_GET_CONNECTION_TIMEOUT));
            hikariConfig.setMaximumPoolSize(env.getProperty(MAX_CONNECTIONS_KEY, Integer.class, DEFAULT_MAX_CONNECTIONS));
        } else {
            // Any user other than the data fetcher, including the admin user passed for
            // migrations, connects with the admin credentials regardless of its own keys.
            hikariConfig.setUsername(env.getProperty(ADMIN_USERNAME_KEY));
            hikariConfig.setPassword(env.getProperty(ADMIN_PASSWORD_KEY));
        }

        LOGGER.debug("HikariConfig created; creating HikariDataSource");
        return new HikariDataSource(hikariConfig);
    }

    /**
     * Creates a RoutingDataSource whose connections are established with the given user's credentials.
     */
    private static DataSource createWorkgroupDataSource(ConfigurableEnvironment env, IRepositoryUser user) {
        // The adapter exposes the Spring environment as IAppConfig, and the pgsql registry is
        // registered with the discovery client before that client is handed to the data source
        // factory.
        IAppConfig appConfig = new AppConfigSpringEnvironmentAdapter(env);
        LegacyPgsqlRegistry legacyPgsqlRegistry = new LegacyPgsqlRegistry(appConfig);
        ServiceDiscoveryClient discoveryClient = new ServiceDiscoveryClient();
        discoveryClient.register(legacyPgsqlRegistry, "pgsql");

        DataSourceOptions dataSourceOptions = DataSourceOptions.fromAppConfig(appConfig, "datamonitoring-datafetching-worker");
        dataSourceOptions.setConnectionUser(user);

        // The cast requires the factory to return a RoutingDataSource; any other type throws
        // ClassCastException.
        RoutingDataSource dataSource = (RoutingDataSource) DataSourceFactory.createDataSource(appConfig,
                discoveryClient, dataSourceOptions);

        LOGGER.debug("manually calling init on the created DataFetcher data source");
        // init is called here by hand, and discovery is refreshed only after the data source has
        // been initialised.
        dataSource.init();
        discoveryClient.refresh(true);
        return dataSource;
    }

}
