package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

/**
 * This configuration makes connections lazy: a connection is taken from the pool only when the
 * first statement is created on it, not when the caller (a transaction manager, for example)
 * asks for it.
 */
public class LazyConnectionsConfiguration
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(LazyConnectionsConfiguration.class);

    /**
     * Wrap dataSource with a lazy connection proxy, if "jdbc.lazy_connections" is set.
     *
     * @param dataSource datasource to be wrapped
     * @param appConfig config with information about if we should enable the feature.
     * @return new dataSource with the feature enabled or original datasource.
     */
    public static CloseableDataSource configure(CloseableDataSource dataSource, IAppConfig appConfig)
    {
        if (appConfig.getProperty("jdbc.lazy_connections", Boolean.class).orElse(false))
        {
            S_LOGGER.info("Lazy connections are enabled");
            return new CloseableDataSource(new LazyConnectionDataSourceProxy(dataSource), dataSource::close);
        }
        return dataSource;
    }
}
