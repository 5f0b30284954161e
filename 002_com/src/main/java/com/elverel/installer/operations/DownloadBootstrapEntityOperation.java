/*
 * Fetches the bootstrap entity from the controller and copies its fields into the installer
 * configuration as named properties. perform first checks that credentials are present, then
 * requires a controller node ID. It asks the controller for that node's info to learn its
 * configuration version, and requests the bootstrap entity for that version. Every failure goes
 * through onError, which logs and throws InstallerException with an exit code, so each step runs
 * only when the one before it succeeded. The configuration field comes from the base Operation and
 * is both read and written here.
 */
package com.elverel.installer.operations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.elverel.installer.InstallerException;
import com.elverel.installer.InstallerExitCode;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.viewmodels.BootstrapType;
import com.elverel.tabadmin.webapp.viewmodels.NodeInfoType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the controller with the bootstrap endpoint. This is a special endpoint
 * with special credentials. This operation updates the configuration with values
 * from the bootstrap entity.
 *
 */
public class DownloadBootstrapEntityOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(DownloadBootstrapEntityOperation.class);
  /**
   * getClient is called once per request in this class rather than the client being kept in a
   * field.
   */
  private final ServerApiFactory m_serverApiFactory;

  /**
   * @param configuration
   *          The configuration to use and modify :)
   * @param serverApiFactory
   *          A factory that will create clients that can communicate with the server.
   */
  public DownloadBootstrapEntityOperation(InstallerConfiguration configuration, ServerApiFactory serverApiFactory) {
    // The base Operation keeps the configuration as m_configuration, which this class reads for
    // credentials and later fills with bootstrap values.
    super(configuration);
    m_serverApiFactory = serverApiFactory;
  }

  @Override
  public void perform() {
    // Credentials are checked before any client is obtained, so a missing username, password or
    // cookie field ends the run with MissingCredentials or MissingEmbeddedCredentials and no
    // request is made.
    this.validateConfiguration();

    String controllerNodeId = m_configuration.getControllerNodeId();
    // A null or empty ID ends the operation with BadBootstrapFile; because onError throws, the
    // request below is never reached in that case.
    if (Strings.isNullOrEmpty(controllerNodeId)) {
      this.onError("Controller node ID is missing in configuration.", InstallerExitCode.BadBootstrapFile);
    }

    // updateConfiguration runs only after requestBootstrapEntity returned, and that method either
    // returns a non-null entity or throws.
    BootstrapType bootstrapEntity = requestBootstrapEntity(controllerNodeId);
    updateConfiguration(bootstrapEntity);
  }

  /**
   * Takes two round trips to the controller: node info first, then the bootstrap entity keyed by
   * the configuration version found in that node info.
   */
  private BootstrapType requestBootstrapEntity(String controllerNodeId) {
    s_logger.info("Requesting node information about the Controller");
    // The node info is needed only for its configuration version, which the bootstrap request
    // requires.
    NodeInfoType controllerNodeInfo = m_serverApiFactory.getClient().getNodeInfo(controllerNodeId);
    if (controllerNodeInfo == null) {
      this.onError("No Controller node information was received.", InstallerExitCode.InternalError);
    }

    // The null check above throws, so controllerNodeInfo is non-null here.
    String configurationVersion = controllerNodeInfo.getConfigurationVersion();
    if (Strings.isNullOrEmpty(configurationVersion)) {
      this.onError("No configuration version was found in response from the Controller.", InstallerExitCode.InternalError);
    }

    s_logger.info("Requesting bootstrap entity from the controller, configuration version = {}", configurationVersion);
    // A fresh client is obtained for this second call; the version string passed is the non-empty
    // one checked above.
    BootstrapType response = m_serverApiFactory.getClient().getBootstrapEntity(configurationVersion);
    if (response == null) {
      this.onError("No response was received from the Controller for bootstrap entity.", InstallerExitCode.InternalError);
    }

    return response;
  }

  /**
   * Each entity field is written under its own dotted property key. Values wrapped in
   * getStringOrNull are turned into text with String.valueOf while null is kept as null; for
   * example a port of 8080 is stored as "8080". Values passed without the wrapper go to
   * putProperty exactly as the getter returns them.
   */
  private void updateConfiguration(BootstrapType bootstrapEntity) {
    s_logger.debug("Setting bootstrap entity items on the installer configuration");
    m_configuration.putProperty("config.name", bootstrapEntity.getConfigName());
    m_configuration.putProperty("coordinationservice.hosts", bootstrapEntity.getCoordinationServiceHosts());
    m_configuration.putProperty("coordinationservice.production.ensemble_id", bootstrapEntity.getCoordinationServiceEnsembleId());
    m_configuration.putProperty("crypto.configuration.active_key_id", bootstrapEntity.getCryptoConfigurationActiveKeyId());
    m_configuration.putProperty("crypto.configuration.active_key_algorithm", bootstrapEntity.getCryptoConfigurationActiveKeyAlgorithm());
    m_configuration.putProperty("crypto.configuration.active_key_value", bootstrapEntity.getCryptoConfigurationActiveKeyValue());
    m_configuration.putProperty("crypto.master.active_key_id", bootstrapEntity.getCryptoMasterActiveKeyId());
    m_configuration.putProperty("crypto.master.active_key_algorithm", bootstrapEntity.getCryptoMasterActiveKeyAlgorithm());
    m_configuration.putProperty("tabadminagent.filetransfer.port", getStringOrNull(bootstrapEntity.getAgentFileTransferPort()));
    m_configuration.putProperty("tabadminagent.columbo.port", getStringOrNull(bootstrapEntity.getAgentColumboPort()));
    m_configuration.putProperty("ports.range.min", getStringOrNull(bootstrapEntity.getPortRangeMin()));
    m_configuration.putProperty("ports.range.max", getStringOrNull(bootstrapEntity.getPortRangeMax()));
    // The remapping flag goes through the same conversion, so true is stored as "true" and a null
    // flag stays null.
    m_configuration.putProperty("service.port_remapping.enabled", getStringOrNull(bootstrapEntity.isPortRemappingEnabled()));
    m_configuration.putProperty("zookeeper.tsm.authentication.method", getStringOrNull(bootstrapEntity.getZookeeperAuthMethod()));
    m_configuration.putProperty("zookeeper.tsm.username", getStringOrNull(bootstrapEntity.getTSMZookeeperUsername()));
    m_configuration.putProperty("zookeeper.tsm.password", getStringOrNull(bootstrapEntity.getTSMZookeeperPassword()));
    m_configuration.putProperty("features.ZkMTLS", getStringOrNull(bootstrapEntity.getZookeeperMTLSFeatureFlag()));
    // The ZooKeeper certificate, key and password values in this group are passed to putProperty
    // as returned, without getStringOrNull.
    m_configuration.putProperty("zookeeper.server.certificate", bootstrapEntity.getZookeeperServerCertificate());
    m_configuration.putProperty("zookeeper.server.key", bootstrapEntity.getZookeeperServerKey());
    m_configuration.putProperty("zookeeper.server.password", bootstrapEntity.getZookeeperServerPassword());
    m_configuration.putProperty("zookeeper.server.keystore.password", bootstrapEntity.getZookeeperServerKeystorePassword());
    m_configuration.putProperty("zookeeper.client.certificate", bootstrapEntity.getZookeeperClientCertificate());
    m_configuration.putProperty("zookeeper.client.key", bootstrapEntity.getZookeeperClientKey());
    m_configuration.putProperty("zookeeper.client.password", bootstrapEntity.getZookeeperClientPassword());
    m_configuration.putProperty("zookeeper.client.keystore.password", bootstrapEntity.getZookeeperClientKeystorePassword());
    m_configuration.putProperty("zookeeper.truststore.password", bootstrapEntity.getZookeeperTruststorePassword());
    // From here to the end every value, including the JMX and Thrift passwords and byte fields, is
    // converted through getStringOrNull.
    m_configuration.putProperty("service.jmx_enabled", getStringOrNull(bootstrapEntity.getJmxEnabled()));
    m_configuration.putProperty("features.SecureJMX", getStringOrNull(bootstrapEntity.getSecureJmxFeatureFlag()));
    m_configuration.putProperty("jmx.ssl.enabled", getStringOrNull(bootstrapEntity.getJmxSslEnabled()));
    m_configuration.putProperty("jmx.user.name", getStringOrNull(bootstrapEntity.getJmxUserName()));
    m_configuration.putProperty("jmx.user.password", getStringOrNull(bootstrapEntity.getJmxUserPassword()));
    m_configuration.putProperty("jmx.user.access", getStringOrNull(bootstrapEntity.getJmxUserAccess()));
    m_configuration.putProperty("jmx.ssl.keystore.password", getStringOrNull(bootstrapEntity.getJmxSslKeystorePassword()));
    m_configuration.putProperty("jmx.ssl.key.passphrase", getStringOrNull(bootstrapEntity.getJmxSslKeyPassphrase()));
    m_configuration.putProperty("jmx.ssl.cert.bytes", getStringOrNull(bootstrapEntity.getJmxSslCertBytes()));
    m_configuration.putProperty("jmx.ssl.key.file_bytes", getStringOrNull(bootstrapEntity.getJmxSslKeyFileBytes()));
    m_configuration.putProperty("jmx.ssl.require_client_auth", getStringOrNull(bootstrapEntity.getJmxSslRequireClientAuth()));
    m_configuration.putProperty("features.ThriftMTLS", getStringOrNull(bootstrapEntity.getThriftMtlsFeatureFlag()));
    m_configuration.putProperty("thrift.mtls.key.bytes", getStringOrNull(bootstrapEntity.getThriftMtlsPrivateKeyBytes()));
    m_configuration.putProperty("thrift.mtls.cert.bytes", getStringOrNull(bootstrapEntity.getThriftMtlsPublicCertBytes()));
    m_configuration.putProperty("thrift.mtls.key.passphrase", getStringOrNull(bootstrapEntity.getThriftMtlsPrivateKeyPassphrase()));
    m_configuration.putProperty("thrift.mtls.keystore.password", getStringOrNull(bootstrapEntity.getThriftMtlsKeystorePassword()));
    m_configuration.putProperty("thrift.mtls.truststore.password", getStringOrNull(bootstrapEntity.getThriftMtlsTruststorePassword()));
  }

  /**
   * Returning null for null avoids String.valueOf(Object) producing the four-character text
   * "null"; any other value is converted with String.valueOf, which uses its toString, so Integer
   * 5 becomes "5".
   */
  private String getStringOrNull(Object entityValue) {
    if (entityValue == null) {
      return null;
    } else {
      return String.valueOf(entityValue);
    }
  }

  /**
   * Always throws after logging, so in the callers' if blocks the code after an onError call only
   * runs when the check passed. The exit code passed in is carried on the exception.
   */
  private void onError(String message, InstallerExitCode error) throws InstallerException {
    s_logger.error(message);
    throw new InstallerException(message, error);
  }

  /**
   * Public so tests can call it directly. Cookie mode applies only when session cookie auth is
   * enabled and a cookie value is non-empty; then user, name and max age are checked in that order
   * and the first missing one throws. Otherwise user name and password are checked in that order.
   * For example, cookie auth enabled with an empty cookie value falls into the user name and
   * password branch.
   */
  @VisibleForTesting
  public void validateConfiguration() {
    // If bootstrap session cookie auth is enabled and a cookie value is set,
    // the cookie user, name and max age must also be set so the
    // installer can make requests from the controller.
    if (m_configuration.getIsSessionCookieAuthEnabled() && !Strings.isNullOrEmpty(m_configuration.getBootstrapSessionCookieValue())) {
      if (Strings.isNullOrEmpty(m_configuration.getBootstrapSessionCookieUser())) {
        this.onError("Bootstrap embedded cookie user is missing in configuration.", InstallerExitCode.MissingEmbeddedCredentials);
      }

      if (Strings.isNullOrEmpty(m_configuration.getBootstrapSessionCookieName())) {
        this.onError("Bootstrap embedded cookie name is missing in configuration.", InstallerExitCode.MissingEmbeddedCredentials);
      }

      // Checked with isPresent, so any present max age passes, zero included.
      if (!m_configuration.getBootstrapSessionCookieMaxAge().isPresent()) {
        this.onError("Bootstrap embedded cookie max age is missing in configuration.", InstallerExitCode.MissingEmbeddedCredentials);
      }

    } else { // Otherwise, a bootstrap username and password must be set.
      // This branch also covers cookie auth being disabled while a cookie value is set; the cookie
      // fields are then ignored.
      if (Strings.isNullOrEmpty(m_configuration.getBootstrapUserName())) {
        this.onError("Bootstrap user name is missing in configuration.", InstallerExitCode.MissingCredentials);
      }

      if (Strings.isNullOrEmpty(m_configuration.getBootstrapUserPassword())) {
        this.onError("Bootstrap user password is missing in configuration.", InstallerExitCode.MissingCredentials);
      }
    }
  }
}
