/*
 * Builds the PostgreSQL connection details shared by the DBCP and Hikari pool configurations. It
 * picks the port of a discovered database instance, feeds host, port and the data source options
 * into a PgsqlConnectionBuilder, and returns the SSL-enabled connection string, driver properties
 * and resolved user together as one CommonConnectionInfo. ICloseFunction is the throwing close
 * step that the subclasses collect into their ordered close lists.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.connection.IFlavoredConnectionBuilder;
import com.elverel.service.repository.connection.PgsqlConnectionBuilder;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractDataSourceConfiguration {

  static final Logger S_LOGGER = LoggerFactory.getLogger(AbstractDataSourceConfiguration.class);

  /**
   * Only a pgsupport instance changes the defaults; any other service uses the PRIMARY port and
   * the options' prepared-statement flag unchanged.
   */
  static CommonConnectionInfo getCommonConnectionInfo(IAppConfig app,
      ServiceInstanceInfo dbInstance,
      DataSourceOptions dataSourceOptions) {
    String portName = StandardPort.PRIMARY.toString();

    boolean disablePreparedStatements = dataSourceOptions.isDisablePreparedStatements();

    // pgsupport is reached through its connection pool port, with prepared statements disabled
    if (dbInstance.getService().equals("pgsupport")) {
      portName = "connpool";
      disablePreparedStatements = true;
    }
    String targetHost = dbInstance.getHost();
    Integer targetPort = dbInstance.getPort(portName);
    S_LOGGER.debug("Creating connection info for target service {} at {}:{}", dbInstance.getService(), targetHost,
        targetPort);
    PgsqlConnectionBuilder connBuilder = new PgsqlConnectionBuilder(app)
        .withUser(dataSourceOptions.getConnectionUser())
        .withDatabase(dataSourceOptions.getDatabaseName())
        .withApplicationName(dataSourceOptions.getApplicationName())
        .withDisablePreparedStatements(disablePreparedStatements)
        .withHost(targetHost)
        .withPort(targetPort);
    // The connection string is requested with SSL included. The properties and the user are then
    // read from the same builder, so all three reflect the same settings.
    String connectionString = connBuilder.getConnectionString(IFlavoredConnectionBuilder.ConnectionStringOptions.INCLUDE_SSL);
    Properties connectionProperties = connBuilder.getConnectionProperties();
    IBasicRepositoryUserInfo userInfo = connBuilder.resolveUser();

    return new CommonConnectionInfo(userInfo, connectionString, connectionProperties);
  }

  @FunctionalInterface
  protected interface ICloseFunction {
    void close() throws Exception;
  }

  /**
   * Plain holder passed from getCommonConnectionInfo to the pool configurators, which read the
   * URL, the properties and the login from it.
   */
  static class CommonConnectionInfo {
    private final IBasicRepositoryUserInfo m_userInfo;
    private final String m_connectionString;
    private Properties m_properties;

    CommonConnectionInfo(IBasicRepositoryUserInfo userInfo, String connectionString, Properties props) {
      m_userInfo = userInfo;
      m_connectionString = connectionString;
      m_properties = props;
    }

    IBasicRepositoryUserInfo getUserInfo() { return m_userInfo; }

    String getConnectionString() { return m_connectionString; }

    Properties getProperties() { return m_properties; }
  }
}
