package com.elverel.tabadmin.agent.status.monitor;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.repository.connection.PgsqlConnectionBuilder;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.repository.util.PostgresVersionReader;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.service.status.codes.RDSVersionValidationCodes;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Returns the current status of ExternalRepositoryService.
 *
 * <p>Connects to the server using the credentials in the current configuration, and
 * verifies that the version of the database is the same as the 'expected postgres version' in the
 * ClusterProperties.
 */
@Component
public class ExternalRepositoryServiceStatusMonitor extends DefaultExternalServiceStatusMonitor
    implements IPropertiesChangeListener {

  /** The time before we rebuild the connection in millis */
  private static final long INITIALIZE_INTERVAL_IN_MILLIS = 120000L; // 2 minutes

  private static final Logger LOGGER =
      LoggerFactory.getLogger(ExternalRepositoryServiceStatusMonitor.class);

  /**
   * Properties whose changes need to be watched for dynamic updates. See watchProperties and
   * onPropertiesUpdates.
   */
  private Set<String> m_watchedProperties =
      ImmutableSet.of(
          "external.service.pgsql.enabled",
          "external.service.pgsql.flavor",
          "pgsql.host",
          "pgsql.port",
          "jdbc.username",
          "jdbc.password",
          ExternalRepositoryUser.SUPERUSER.getUsernameKey(),
          ExternalRepositoryUser.SUPERUSER.getPasswordKey(),
          "pgsql.ssl.cert.bytes");

  private final ClusterPropertiesStore m_clusterProperties;

  private IConfiguration m_configuration;

  /**
   * Connection cached between status checks. closeConnection resets it to null and buildConnection
   * replaces it.
   */
  private Connection m_conn;

  /**
   * Wall-clock time of the last successful build. getConnection compares against this to age the
   * connection out after 120000 ms.
   */
  private long m_connectionCreatedTime;

  @Autowired
  public ExternalRepositoryServiceStatusMonitor(
      IConfiguration config, ClusterPropertiesStore clusterPropertiesStore) {
    super();
    m_configuration = config;
    m_clusterProperties = clusterPropertiesStore;
    // Registered here so later changes to host, port, credentials, SSL certificate or the enabled
    // and flavor settings reach onPropertiesUpdate without a restart.
    watchProperties(config);
  }

  /**
   * Attempts to watch the list of properties supplied during construction. If an exception
   * (specifically a {@link UnsupportedOperationException}) is thrown, then the property will not
   * continue.
   *
   * @param configuration
   */
  void watchProperties(IConfiguration configuration) {
    try {
      // A configuration that cannot watch properties throws UnsupportedOperationException. The
      // monitor then uses the construction-time configuration for its whole life.
      configuration.watchTheseProperties(
          m_watchedProperties,
          this,
          ExternalRepositoryServiceStatusMonitor.class.getName());
    } catch (UnsupportedOperationException e) {
      LOGGER.warn("The provided IConfiguration instance does not support dynamic properties updates.");
    }
  }

  /**
   * Set the current connection to null and set the config to the most up to date set of properties
   * to be using for building connections.
   *
   * <p>This will result in a new connection being built with the new properties when
   * getConnection() is called.
   */
  @Override
  public synchronized void onPropertiesUpdate(Properties properties) {
    // The connection is closed before the configuration is swapped, so the next getConnection
    // builds from the new properties. If close throws, the old connection is dropped and the new
    // properties are still applied.
    try {
      LOGGER.debug("Properties updated; closing any existing connection and rereading configuration");
      closeConnection();
    } catch (SQLException e) {
      LOGGER.warn("Had problem closing connection to instance", e);
      // If we got this far, the old connection must not have been
      // closed correctly.
      m_conn = null;
    }
    m_configuration = IConfiguration.getIConfigurationFromProperties(properties);
  }

  /** Check whether the running version on postgres matches the expected version */
  @Override
  public ServiceInstanceStatus getServiceStatus(final ControllerRequestedService service) {
    final ServiceInstanceStatus status = super.getServiceStatus(service);
    // If the default impl says we're down, don't bother doing any verification
    if (ServiceProcessStatus.DOWN.equals(status.getProcessStatus())) {
      return status;
    }

    // The builder copies the baseline fields. Process status is overwritten below on every path.
    final ServiceInstanceStatusBuilder builder =
        ServiceInstanceStatusBuilder.newInstance()
            .withInstanceName(status.getInstanceName())
            .withCurrentTimestamp()
            .withProcessStatus(status.getProcessStatus())
            .withVersion(status.getVersion());

    // Placeholder that appears in the warning when the failure happens before the version is read.
    String versionString = "<unknown>";
    // Any exception in this block, including a failure of both the appuser and the superuser
    // connection, is reported as DOWN rather than thrown to the caller.
    try (Connection connection = getConnection()) {

      if (connection == null) {
        LOGGER.error("RDS Status Monitor Initialization must have failed. No connection is available.");
        // That means we can't talk to postgres so mark it down
        builder.withProcessStatus(ServiceProcessStatus.DOWN);
      } else {
        versionString = new PostgresVersionReader().getVersionAsString(connection);
        validateVersionStringAndSetResult(versionString, builder);
        // ACTIVE whenever the version could be read, even on a mismatch. A mismatch shows only in
        // the detail code.
        builder.withProcessStatus(ServiceProcessStatus.ACTIVE);
      }
    } catch (Exception e) {
      LOGGER.warn(
          "Error comparing postgres version; the version fetched from the database, if any, was {}",
          versionString,
          e);
      builder.withProcessStatus(ServiceProcessStatus.DOWN);
    }
    return builder.build();
  }

  /**
   * Verifies the version of postgres we've queried is equal to the one expected by the Cluster
   * properties and sets the result on the builder. If they do not equal each other or the real
   * version string is unknown, we'll set the detail code to reflect that on the builder.
   *
   * <p>The real version string is still stored on the message on the status for troubleshooting.
   *
   * @param realVersion
   * @param builder
   */
  void validateVersionStringAndSetResult(String realVersion, ServiceInstanceStatusBuilder builder)
      throws Exception {
    // Exact, case-sensitive string comparison. A null expected version throws NullPointerException
    // here, which getServiceStatus reports as DOWN.
    String expectedPostgresVersion =
        m_clusterProperties.getClusterProperties().getPostgresVersion();
    if (expectedPostgresVersion.equals(realVersion)) {
      builder.withDetailCode(RDSVersionValidationCodes.PROVIDED_VERSION.toString());
    } else {
      // We know we talked to postgres, but the version does not match
      // what the installer expects
      builder.withDetailCode(RDSVersionValidationCodes.INVALID_VERSION.toString());
    }
    // We'll set the real version string since that could be useful to users
    // whether it's a valid postgres instance or not
    builder.withDetailMessage(realVersion);
  }

  /**
   * A close failure is only logged. m_conn stays set, so a later close or build tries again.
   */
  @Override
  public void close() {
    try {
      LOGGER.info("Closing RDS Status Monitor");
      closeConnection();
    } catch (SQLException e) {
      LOGGER.error("Failed to close RDS Status Monitor", e);
      // Oh well. Try again next time
    }
  }

  /**
   * Synchronized with closeConnection and onPropertiesUpdate, so a property update cannot swap
   * m_configuration while a connection is being built.
   */
  private synchronized Connection buildConnection() throws SQLException {
    LOGGER.debug("Building new connection");
    if (m_conn != null && !m_conn.isClosed()) {
      LOGGER.debug("Closing previously used open connection");
      m_conn.close();
    }
    /*
     * First try appuser. If the appuser connection fails, fall back to the superuser.
     */
    try {
      // The appuser is tried first. Any SQLException falls back to the superuser with the same
      // configuration. If that also fails, its SQLException propagates and the first one is
      // dropped.
      m_conn =
          new PgsqlConnectionBuilder(new IAppConfigurationAdapter(m_configuration))
              .withApplicationName(getClass().getName())
              .withUser(StandardRepositoryUser.APPUSER)
              .buildConnection();
    } catch (SQLException e) {
      m_conn =
          new PgsqlConnectionBuilder(new IAppConfigurationAdapter(m_configuration))
              .withApplicationName(getClass().getName())
              .withUser(ExternalRepositoryUser.SUPERUSER)
              .buildConnection();
    }

    // Set only after a build succeeds, so a failed build leaves the previous time in place.
    m_connectionCreatedTime = System.currentTimeMillis();
    return m_conn;
  }

  /**
   * Builds a new connection using the config properties or returns the current connection if it's open.
   *
   * @return the created or previous connection based on the current state (whether it's closed or
   *     not)
   */
  @VisibleForTesting
  synchronized Connection getConnection() throws SQLException {
    LOGGER.debug("Getting connection");

    // An open connection is reused until it is older than INITIALIZE_INTERVAL_IN_MILLIS. For
    // example, one built at t=0 is still reused at t=120000 and rebuilt at t=120001. A null or
    // closed connection is always rebuilt.
    if (m_conn != null && !m_conn.isClosed()) {
      if (System.currentTimeMillis() - m_connectionCreatedTime > INITIALIZE_INTERVAL_IN_MILLIS) {
        LOGGER.debug("Rebuilding connection based on age");
        buildConnection();
      }
    } else {
      LOGGER.debug("Rebuilding connection because previous is null or closed");
      buildConnection();
    }
    return m_conn;
  }

  private synchronized void closeConnection() throws SQLException {
    LOGGER.debug("Closing connection");
    // Nulling after close marks the cache empty. If close throws, the field keeps the old object.
    if (m_conn != null) {
      m_conn.close();
      m_conn = null;
    }
  }
}
