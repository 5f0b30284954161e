/*
 * Builds a Postgres restore helper for an externally hosted repository database and passes the
 * restore lifecycle calls to it. Each of getRequiredFiles, restoreBegin, restoreCommit and
 * restoreRollback calls getPostgresRestore. That method finds the single pgsql instance and a
 * databasemaintenance instance on this machine through service discovery, retrying until each has
 * a primary port. It then loads SSL settings and picks a restore implementation by the repository
 * flavor fixed at construction. No restorer is cached, so each lifecycle step repeats discovery
 * and construction.
 */
package com.elverel.backuprestore.consumer.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.backuprestore.RequiredFilesMetaData;
import com.elverel.backuprestore.consumer.IServiceBackupConsumer;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.pgsql.PostgresRestoreBase;
import com.elverel.pgsql.external.AzurePostgresRestoreImpl;
import com.elverel.pgsql.external.ExternalPostgresRestoreImpl;
import com.elverel.pgsql.external.GenericPostgresRestoreImpl;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.tabadmin.certmanager.PgsqlSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.restore.RestoreRequirements;
import com.elverel.tabadmin.util.ISupplierThatThrows;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalPostgresServiceBackupConsumer implements IServiceBackupConsumer {
  private static final Logger LOGGER = LoggerFactory.getLogger(ExternalPostgresServiceBackupConsumer.class);

  private final ServiceEnvironment m_serviceEnvironment;
  private final ServiceDiscoveryClient m_serviceDiscoveryClient;
  private final IAppConfig m_appConfig;
  private final NetworkAddressProvider m_netAddressProvider;
  private final RepositoryFlavor m_flavor;
  private final ObjectMapper m_objectMapper;
  /**
   * Upper bound in seconds for each discovery retry loop; with the one-second delay, the default
   * of 30 allows roughly 30 attempts.
   */
  private final int m_portFetchTimeoutSeconds;
  private final RepositoryUserInfoReader m_userInfoReader;

  private static final int GET_PORT_RETRY_TIMEOUT_SECONDS_DEFAULT = 30;

  public ExternalPostgresServiceBackupConsumer(
      final IAppConfig appConfig,
      final RepositoryUserInfoReader userInfoReader,
      final ExternalPostgresConfiguration externalPostgresConfiguration,
      final ServiceEnvironment serviceEnvironment,
      final ServiceDiscoveryClient serviceDiscoveryClient,
      final NetworkAddressProvider netAddressProvider,
      final ObjectMapper objectMapper
  ) {
    // Delegates with the default 30-second port fetch timeout; the second constructor accepts any
    // other value.
    this(
        appConfig,
        userInfoReader,
        externalPostgresConfiguration,
        serviceEnvironment,
        serviceDiscoveryClient,
        netAddressProvider,
        objectMapper,
        GET_PORT_RETRY_TIMEOUT_SECONDS_DEFAULT
    );
  }

  public ExternalPostgresServiceBackupConsumer(
      final IAppConfig appConfig,
      final RepositoryUserInfoReader userInfoReader,
      final ExternalPostgresConfiguration externalPostgresConfiguration,
      final ServiceEnvironment serviceEnvironment,
      final ServiceDiscoveryClient serviceDiscoveryClient,
      final NetworkAddressProvider netAddressProvider,
      final ObjectMapper objectMapper,
      final int portFetchTimeoutSeconds
  ) {
    m_serviceEnvironment = serviceEnvironment;
    m_serviceDiscoveryClient = serviceDiscoveryClient;
    m_appConfig = appConfig;
    m_userInfoReader = userInfoReader;
    m_netAddressProvider = netAddressProvider;
    // Only the flavor is kept from the external configuration; it is fixed for the object's life
    // and drives the switch in getPostgresRestore.
    m_flavor = externalPostgresConfiguration.getRepositoryFlavor();
    m_objectMapper = objectMapper;
    m_portFetchTimeoutSeconds = portFetchTimeoutSeconds;
  }

  @Override
  public RequiredFilesMetaData getRequiredFiles(Path manifestFilePath) throws BackupRestoreException {
    final ExternalPostgresRestoreImpl restorer = getPostgresRestore();
    // The restorer reads the manifest to decide which backup files the restore needs and how much
    // space it takes.
    final RestoreRequirements restoreRequirements = restorer.determineRequired(manifestFilePath);

    final RequiredFilesMetaData metaData = new RequiredFilesMetaData();
    metaData.addUniqueResults(restoreRequirements.getRequiredFiles());
    // The space figure is recorded against the service's absolute data directory path.
    metaData.updateDiskSpaceRequired(m_serviceEnvironment.getDataDir().toAbsolutePath(), restoreRequirements.getSpaceRequired());
    return metaData;
  }

  @Override
  public boolean restoreBegin(String serviceIdentity, String backupFile) throws BackupRestoreException {
    ExternalPostgresRestoreImpl restorer = getPostgresRestore();
    restorer.begin(Paths.get(backupFile));
    // Success is reported by not throwing; none of the three lifecycle methods ever returns false.
    return true;
  }

  @Override
  public boolean restoreCommit(String serviceIdentity, String backupFile) throws BackupRestoreException {
    ExternalPostgresRestoreImpl restorer = getPostgresRestore();
    restorer.commit(Paths.get(backupFile));
    return true;
  }

  @Override
  public boolean restoreRollback(String serviceIdentity, String backupFile) throws BackupRestoreException {
    ExternalPostgresRestoreImpl restorer = getPostgresRestore();
    restorer.rollback(Paths.get(backupFile));
    return true;
  }

  @VisibleForTesting
  ExternalPostgresRestoreImpl getPostgresRestore() throws BackupRestoreException {
    // Postgres is looked up first; if discovery finds none or more than one instance,
    // getPostgresServiceInfo throws and the retry loop keeps trying until the timeout.
    ServiceInstanceInfo postgresServiceInfo = getActiveServiceInfoWithRetries(this::getPostgresServiceInfo);
    String postgresHost = postgresServiceInfo.getHost();
    Integer postgresPort = postgresServiceInfo.getPort(StandardPort.PRIMARY);
    ServiceInstanceInfo dbmInfo = getActiveServiceInfoWithRetries(this::getDatabaseMaintenanceServiceInfo);
    // Unboxing to int cannot hit null here, because the retry helper only returns an info whose
    // primary port is non-null.
    int dbmPort = dbmInfo.getPort(StandardPort.PRIMARY);
    IConfigurationSettings settings = PostgresRestoreBase.loadWorkgroupSettings(m_serviceEnvironment);

    // The certificate comes from the service config directory and the workgroup settings loaded
    // just above.
    File certificate = new PgsqlSecurityHelper(m_serviceEnvironment.getConfigDir(), settings)
      .getSslCertificate();
    String sslmode = m_appConfig.getString("pgsql.ssl.sslmode");

    Set<String> flavorSystemUsers;
    // AZURE and GENERIC return a dedicated subclass at once; GCP and RDS only pick a one-entry set
    // of system user names and fall through to the shared constructor below.
    switch (m_flavor) {
      case AZURE:
        return new AzurePostgresRestoreImpl(
            m_appConfig,
            m_userInfoReader,
            m_serviceEnvironment,
            m_objectMapper,
            dbmPort,
            postgresHost,
            postgresPort,
            certificate,
            sslmode);
      case GCP:
        flavorSystemUsers = Sets.newHashSet("cloudsql");
        break;
      case RDS:
        flavorSystemUsers = Sets.newHashSet("rds");
        break;
      case GENERIC:
        return new GenericPostgresRestoreImpl(
            m_appConfig,
            m_userInfoReader,
            m_serviceEnvironment,
            m_objectMapper,
            dbmPort,
            postgresHost,
            postgresPort,
            certificate,
            sslmode);
      default:
        // Any flavor value without a case stops the restore here instead of getting a default
        // implementation.
        throw new BackupRestoreException("Don't know how to create a restore implementation for Postgres flavor " + m_flavor.getValue());
    }

    // Reached only from the GCP or RDS cases, so flavorSystemUsers is always assigned here.
    return new ExternalPostgresRestoreImpl(
        flavorSystemUsers,
        m_appConfig,
        m_flavor,
        m_userInfoReader,
        m_serviceEnvironment,
        m_objectMapper,
        dbmPort,
        postgresHost,
        postgresPort,
        certificate,
        sslmode);
  }

  /**
   * Fetches instance info, retrying every second until it has a primary port or the
   * configured timeout expires.
   */
  ServiceInstanceInfo getActiveServiceInfoWithRetries(ISupplierThatThrows<ServiceInstanceInfo, BackupRestoreException> infoSupplier)
      throws BackupRestoreException {
    // The fallback records that the policy gave up; the checked exception is thrown after get
    // returns.
    final AtomicBoolean failure = new AtomicBoolean(false);
    // Retries once per second while the supplier throws BackupRestoreException or returns null or
    // an info without a primary port, until m_portFetchTimeoutSeconds pass. For example, an
    // instance that registers its port after 5 seconds is returned on about the sixth attempt.
    RetryPolicy retryPolicy = new RetryPolicy()
        .withDelay(1, TimeUnit.SECONDS)
        .withMaxDuration(m_portFetchTimeoutSeconds, TimeUnit.SECONDS)
        .retryOn(BackupRestoreException.class)
        .retryIf((ServiceInstanceInfo result) -> (result == null) || (result.getPort(StandardPort.PRIMARY) == null));
    SyncFailsafe<Object> resilientExecutor = Failsafe.with(retryPolicy).withFallback(() -> failure.set(true));
    ServiceInstanceInfo instanceInfo = resilientExecutor.get(infoSupplier::get);
    // On give-up, instanceInfo holds whatever the fallback yielded, so the flag, not that value,
    // decides the outcome.
    if (failure.get()) {
      throw new BackupRestoreException("no instance info or no primary port");
    } else {
      return instanceInfo;
    }
  }

  @VisibleForTesting
  ServiceInstanceInfo getDatabaseMaintenanceServiceInfo() throws BackupRestoreException {

    // Local addresses are read once per call and compared against each instance's host below.
    Set<String> machineAddresses = m_netAddressProvider.getMachineAddresses();

    List<ServiceInstanceInfo> instances = m_serviceDiscoveryClient.findInstances(ServiceConfiguration.DATABASEMAINTENANCE.getServiceName());

    // An empty list throws here so the retry loop tries again; a non-empty list with no local
    // instance throws below and is retried the same way.
    if (instances.isEmpty()) {
      throw new BackupRestoreException("No databasemaintenance instances found");
    }

    // Uses the first instance found on this machine
    return instances.stream()
        .filter(serviceInstanceInfo -> (NetworkAddressProvider.isLocalHost(serviceInstanceInfo.getHost()) || machineAddresses.contains(serviceInstanceInfo.getHost())))
        .findFirst().orElseThrow(() -> new BackupRestoreException("No local databasemaintenance service"));
  }

  @VisibleForTesting
  ServiceInstanceInfo getPostgresServiceInfo() throws BackupRestoreException {
    // Exactly one pgsql instance is accepted; zero or several both throw, and the caller's retry
    // loop treats either case as retryable until its timeout.
    List<ServiceInstanceInfo> instances = m_serviceDiscoveryClient.findInstances(ServiceConfiguration.PGSQL.getServiceName());

    if (instances.isEmpty()) {
      throw new BackupRestoreException("No pgsql instance found");
    } else if (instances.size() > 1) {
      throw new BackupRestoreException("Too many pgsql instances found; expected 1, got " + instances.size());
    }

    return instances.get(0);
  }
}
