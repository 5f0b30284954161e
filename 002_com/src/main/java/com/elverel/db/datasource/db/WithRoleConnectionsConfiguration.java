package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This configuration is used to set a role on a connection as soon as we open it.
 */
public class WithRoleConnectionsConfiguration
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(WithRoleConnectionsConfiguration.class);

    /**
     * Each connection from the no-argument getConnection runs SET ROLE before it is returned.
     * getConnection(username, password) is not overridden and sets no role. Closing delegates to
     * the wrapped source.
     */
    static class WithRoleConnectionDataSource extends CloseableDataSource
    {
        private final Logger m_logger = LoggerFactory.getLogger(WithRoleConnectionDataSource.class);

        public WithRoleConnectionDataSource(CloseableDataSource datasource)
        {
            super(datasource, () -> datasource.close());
        }

        @Override
        public Connection getConnection() throws SQLException
        {
            Connection connection = super.getConnection();
            m_logger.info("Initiating a role change to: single_site_role");
            // The statement is closed by try-with-resources. If SET ROLE fails, the connection is
            // closed and the SQLException propagates.
            try (Statement statement = connection.createStatement())
            {
                statement.execute("SET ROLE 'single_site_role'");
            }
            catch (SQLException e)
            {
                try
                {
                    connection.close();
                }
                catch (SQLException closeException)
                {
                    e.addSuppressed(closeException);
                }
                throw e;
            }
            return connection;
        }
    }

    /**
     * Wrap dataSource with WithRoleConnectionDataSource, if appConfig enables the feature.
     *
     * @param dataSource datasource to be wrapped
     * @param appConfig config with information about if we should enable the feature.
     * @return new dataSource with the feature enabled or original datasource.
     */
    public static CloseableDataSource configure(CloseableDataSource dataSource,
                                                IAppConfig appConfig)
    {
        // Both flags must be true. A flag that is absent counts as false, and the original data
        // source is returned unchanged.
        if (isFeatureFlagSet(appConfig, "PostgresSiteRequestIsolation") &&
                isFeatureFlagSet(appConfig, "SetSingleSiteRoleForNewConnection"))
        {
            S_LOGGER.info("Site Role feature is enabled");
            return new WithRoleConnectionDataSource(dataSource);
        }

        return dataSource;
    }

    private static boolean isFeatureFlagSet(IAppConfig appConfig, String featureFlagName)
    {
        return appConfig.getProperty(featureFlagName, Boolean.class).orElse(false);
    }
}
