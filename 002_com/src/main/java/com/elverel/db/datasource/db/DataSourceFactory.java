/*
 * Builds the application's DataSource as a RoutingDataSource. The router is given a leader
 * selector chosen from the repository configuration and a callback that turns a discovered
 * ServiceInstanceInfo into a pool. The callback picks the Hikari or DBCP configuration and passes
 * the result through the role, lazy-connection and monitoring configurations. It also closes that
 * result when asked to destroy it.
 */
package com.elverel.db.datasource.db;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.config.DataSourceType;
import com.elverel.db.datasource.db.selector.IServiceLeaderSelector;
import com.elverel.db.datasource.db.selector.PgSupportEnabledLeaderSelector;
import com.elverel.db.datasource.db.selector.PgsqlLeaderSelector;
import com.elverel.service.repository.util.RepositoryConfigurationUtils;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory to create a {@link DataSource} instance
 */
public class DataSourceFactory {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(DataSourceFactory.class);

  /**
   * Factory method to create a {@link DataSource}.
   *
   * @param app                the application configuration.
   * @param discoveryClient    the service discovery client.
   * @param dataSourceOptions  the data source operation options.
   * @return the routing data source.
   */
  public static DataSource createDataSource(
      final IAppConfig app,
      final IServiceDiscoveryClient discoveryClient,
      DataSourceOptions dataSourceOptions) {

    S_LOGGER.info("Creating datasource with options {}", dataSourceOptions);

    final IServiceLeaderSelector leaderSelector = createLeaderSelector(app, discoveryClient);
    return new RoutingDataSource(leaderSelector, buildRoutingDataSourceCallback(app),app,dataSourceOptions);

  }

  static IServiceLeaderSelector createLeaderSelector(IAppConfig app, IServiceDiscoveryClient discoveryClient) {
    RepositoryConfigurationUtils utils = new RepositoryConfigurationUtils(app);
    if (utils.isPgsupportEnabled()) {
      // Pinning is on only when the deployment is neither hosted nor external-enabled; either flag
      // being set turns it off.
      final boolean pinToLeader = !utils.isHosted() && !utils.isExternalEnabled();
      return new PgSupportEnabledLeaderSelector(discoveryClient, pinToLeader);
    } else {
      return new PgsqlLeaderSelector(discoveryClient);
    }
  }

  @VisibleForTesting
  static RoutingDataSource.ICallback buildRoutingDataSourceCallback(final IAppConfig app) {
    return new RoutingDataSource.ICallback() {

      @Override
      public CloseableDataSource createDataSource(final ServiceInstanceInfo instance,
                                                  final DataSourceOptions dataSourceOptions) {

        CloseableDataSource dataSource;
        // Any type other than HIKARI, including a null type, falls through to DBCP, since equals
        // on the constant returns false for null.
        if (DataSourceType.HIKARI.equals(dataSourceOptions.getDataSourceType())) {
          dataSource = HikariDataSourceConfiguration.configure(new HikariDataSource(), instance, app, dataSourceOptions);
        } else {
          dataSource = BasicDataSourceConfiguration.configure(new BasicDataSource(), instance, app, dataSourceOptions);
        }

        // Each stage receives the previous stage's result, so this order fixes the layering: role
        // handling first, then lazy connections, then monitoring last.
        dataSource = WithRoleConnectionsConfiguration.configure(dataSource, app);
        dataSource = LazyConnectionsConfiguration.configure(dataSource, app);
        dataSource = DataSourceMonitoringConfiguration.configure(dataSource, app);

        return dataSource;
      }

      @Override
      public void destroyDataSource(ServiceInstanceInfo instance, CloseableDataSource dataSource) {
        // Closes whatever createDataSource returned for this instance, which is the last stage of
        // the chain.
        dataSource.close();
      }
    };
  }
}
