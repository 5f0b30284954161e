/*
 * Applies the connection info and the jdbc.* settings to a HikariDataSource, then wraps it in a
 * CloseableDataSource whose single close step closes the pool. ConnectionWaitTimeTracker relies on
 * the pool name and MBean registration set here to find the pool's MXBean.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.zaxxer.hikari.HikariDataSource;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HikariDataSourceConfiguration extends AbstractDataSourceConfiguration {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(HikariDataSourceConfiguration.class);
  /**
   * Connections held longer than this are reported by Hikari's leak detection.
   */
  private static final int LEAK_THRESHOLD_MS = 60 * 1000;

  public static CloseableDataSource configure(final HikariDataSource dataSource,
      ServiceInstanceInfo dbInstance,
      IAppConfig app,
      DataSourceOptions dataSourceOptions) {

    CommonConnectionInfo commonConnectionInfo = getCommonConnectionInfo(app, dbInstance, dataSourceOptions);

    IBasicRepositoryUserInfo connectedUserInfo = commonConnectionInfo.getUserInfo();

    S_LOGGER.info("Connecting with connectionString " + commonConnectionInfo.getConnectionString());

    dataSource.setJdbcUrl(commonConnectionInfo.getConnectionString());
    // Unlike the DBCP path, the properties are handed over as one object rather than added entry
    // by entry.
    dataSource.setDataSourceProperties(commonConnectionInfo.getProperties());

    S_LOGGER.info("Initializing Hikari connection pool");
    dataSource.setDriverClassName(app.getString("jdbc.driverClassName"));

    dataSource.setUsername(connectedUserInfo.getLogin());
    dataSource.setPassword(connectedUserInfo.getSecret());

    dataSource.setMaximumPoolSize(app.getInt("jdbc.wg.connections"));
    dataSource.setMinimumIdle(app.getInt("jdbc.min_idle_connections"));
    dataSource.setIdleTimeout(app.getLong("jdbc.wg.hikari_connection_idle_timeout"));
    // Uses the same jdbc.wg.timeout key as the DBCP max wait, read here as an int of milliseconds.
    dataSource.setConnectionTimeout(app.getInt("jdbc.wg.timeout"));
    // Hikari defaults to an infinite connection hold time (0 ms)
    // Set it to 1 minute or 60 s
    dataSource.setLeakDetectionThreshold(LEAK_THRESHOLD_MS);

    // For an application name of billing, the pool is named hikari-pool-billing.
    // ConnectionWaitTimeTracker builds the same string to look up the MBean, so changing the
    // prefix breaks that lookup.
    dataSource.setPoolName("hikari-pool-" + dataSourceOptions.getApplicationName());
    dataSource.setRegisterMbeans(dataSourceOptions.isRegisterWithJmx());

    return getCloseableDataSource(dataSource);
  }

  /**
   * Errors from closing are logged as warnings, not rethrown.
   */
  private static CloseableDataSource getCloseableDataSource(HikariDataSource dataSource) {
    List<ICloseFunction> closeActions = new ArrayList<>();

    closeActions.add(dataSource::close);

    CloseableDataSource closeableDataSource;
    closeableDataSource = new CloseableDataSource(dataSource, () -> {
      closeActions.forEach(action -> {
        try {
          action.close();
        } catch (Exception e) {
          S_LOGGER.warn("An exception occurred while closing the workgroup data source", e);
        }
      });
    });
    return closeableDataSource;
  }
}
