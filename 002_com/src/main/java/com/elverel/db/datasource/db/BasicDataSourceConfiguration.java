/*
 * Applies the connection info and the jdbc.* pool settings from the application config to a DBCP2
 * BasicDataSource, then wraps it in a CloseableDataSource. Closing runs a list of close steps: the
 * pool itself, plus JMX unregistration when the options ask for JMX and the registration
 * succeeded.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.commons.dbcp2.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class BasicDataSourceConfiguration extends AbstractDataSourceConfiguration {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(BasicDataSourceConfiguration.class);

  public static CloseableDataSource configure(final BasicDataSource dataSource,
      ServiceInstanceInfo dbInstance,
      IAppConfig app,
      DataSourceOptions dataSourceOptions) {

    CommonConnectionInfo commonConnectionInfo = getCommonConnectionInfo(app, dbInstance, dataSourceOptions);

    IBasicRepositoryUserInfo connectedUserInfo= commonConnectionInfo.getUserInfo();

    S_LOGGER.info("Connecting with connectionString " + commonConnectionInfo.getConnectionString());

    dataSource.setUrl(commonConnectionInfo.getConnectionString());
    // Each property is copied as a string pair, because addConnectionProperty takes strings.
    commonConnectionInfo.getProperties().forEach((key, value) -> dataSource.addConnectionProperty(key.toString(),
        value.toString()));

    dataSource.setDriverClassName(app.getString("jdbc.driverClassName"));

    dataSource.setUsername(connectedUserInfo.getLogin());
    dataSource.setPassword(connectedUserInfo.getSecret());

    dataSource.setMaxTotal(app.getInt("jdbc.wg.connections"));
    dataSource.setMaxIdle(app.getInt("jdbc.wg.idle_connections"));
    dataSource.setMinIdle(app.getInt("jdbc.min_idle_connections"));
    dataSource.setValidationQuery("SELECT 1");
    dataSource.setAccessToUnderlyingConnectionAllowed(true);
    dataSource.setMaxWaitMillis(app.getLong("jdbc.wg.timeout"));
    dataSource.setTimeBetweenEvictionRunsMillis(app.getLong("jdbc.wg.eviction_interval"));

    // Statement pooling is turned on only for a positive limit; with 0 or a negative value, this
    // method leaves the pool's statement settings untouched.
    int maxPreparedStatements = app.getInt("jdbc.max_open_prepared_statements");
    if (maxPreparedStatements > 0) {
      dataSource.setPoolPreparedStatements(true);
      dataSource.setMaxOpenPreparedStatements(maxPreparedStatements);
    }

    // Steps run in the order they were added, so the pool is closed before its MBean is
    // unregistered.
    List<ICloseFunction> closeActions = new ArrayList<>();

    closeActions.add(dataSource::close);

    if (dataSourceOptions.isRegisterWithJmx()) {
      configureJmx(dbInstance, dataSource, closeActions);
    }

    // Every step is attempted even if an earlier one throws; a failure is logged as a warning and
    // not rethrown.
    CloseableDataSource closeableDataSource = new CloseableDataSource(dataSource, () -> {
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

  /**
   * The instance id becomes the pool's JMX name, e.g. an id of db-1 gives the object name
   * org.apache.commons.dbcp2:type=dbConnectionPool,name=db-1.
   */
  private static void configureJmx(ServiceInstanceInfo instance,
      BasicDataSource dataSource,
      List<ICloseFunction> closeActions) {
    final String jmxName = instance.getId();
    dataSource.setJmxName(jmxName);

    // An id that makes a malformed object name, or a failed registration, raises a JMException. It
    // is logged and no unregister step is added, so closing then only closes the pool.
    try {
      final ObjectName jmxObjectName = new ObjectName(String.format("org.apache.commons.dbcp2:type=dbConnectionPool,name=%s",
          jmxName));
      ManagementFactory.getPlatformMBeanServer()
          .registerMBean(dataSource, jmxObjectName);
      closeActions.add(() -> ManagementFactory.getPlatformMBeanServer()
          .unregisterMBean(jmxObjectName));
    } catch (final JMException e) {
      S_LOGGER.warn("Cannot register data source with JMX", e);
    }
  }
}
