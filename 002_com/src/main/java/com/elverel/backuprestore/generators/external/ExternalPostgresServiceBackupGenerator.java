/*
 * Backs up a Postgres repository hosted outside the deployment. Both the backup and the size
 * estimate first require the external configuration to be enabled. Each then builds a
 * flavor-specific implementation from the one discovered pgsql instance, the repository admin
 * user, the workgroup SSL certificate and the configured SSL mode. The backup writes into a fresh
 * directory under the service temp directory and runs through PgsqlBackupBuilder. It then maps the
 * result status onto exceptions.
 */
package com.elverel.backuprestore.generators.external;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.backuprestore.endpoint.BackupRestoreWarning;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.backuprestore.generators.IServiceBackupGenerator;
import com.elverel.pgsql.PgsqlBackupBuilder;
import com.elverel.pgsql.PgsqlBackupImpl;
import com.elverel.pgsql.PostgresRestoreBase;
import com.elverel.pgsql.external.ExternalPostgresBackupImpl;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.backup.BackupResult;
import com.elverel.tabadmin.backup.ServiceInstanceBackupParams;
import com.elverel.tabadmin.certmanager.PgsqlSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalPostgresServiceBackupGenerator implements IServiceBackupGenerator
{
    private static final Logger LOGGER =
        LoggerFactory.getLogger(ExternalPostgresServiceBackupGenerator.class);

    private final ServiceEnvironment m_serviceEnvironment;
    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    private final IAppConfig m_appConfig;
    private final NetworkAddressProvider m_netAddressProvider;
    private final ExternalPostgresConfiguration m_externalPostgresConfiguration;
    private final RepositoryUserInfoReader m_userInfoReader;

    public ExternalPostgresServiceBackupGenerator(
        final IAppConfig appConfig,
        final RepositoryUserInfoReader userInfoReader,
        final ExternalPostgresConfiguration externalPostgresConfiguration,
        final ServiceEnvironment serviceEnvironment,
        final ServiceDiscoveryClient serviceDiscoveryClient,
        final NetworkAddressProvider netAddressProvider
        )
    {
        m_serviceEnvironment = serviceEnvironment;
        m_userInfoReader = userInfoReader;
        m_externalPostgresConfiguration = externalPostgresConfiguration;
        m_serviceDiscoveryClient = serviceDiscoveryClient;
        m_appConfig = appConfig;
        m_netAddressProvider = netAddressProvider;
    }

    @Override
    public Path generateBackupFiles(GenerateBackupJobParam jobParams, CallbackInfo callbackInfo) throws BackupRestoreException,
            BackupRestoreWarning
    {
        // This check runs before any directory is created, so a disabled configuration leaves
        // nothing on disk.
        if (!m_externalPostgresConfiguration.isEnabled())
        {
            throw new BackupRestoreException("Cannot backup External Postgres when it is not configured");
        }

        // Declared outside the try so the catch block can tell whether a directory exists to
        // delete. It stays null if the failure happens before or during directory creation.
        Path outputDir = null;
        try
        {
            final RepositoryFlavor flavor = m_externalPostgresConfiguration.getRepositoryFlavor();

            outputDir = createOutputDir(m_serviceEnvironment);
            // True only when the callback's machine address equals this machine's local address.
            // The flag travels with the write path into the backup params.
            final boolean writePathIsMapped = callbackInfo.getMachineAddress().equals(m_netAddressProvider.getLocalMachineAddress());
            // toRealPath resolves links and needs the directory to exist, which createOutputDir
            // has just ensured. An IOException here is caught below and removes the directory.
            final String writePath = outputDir.toRealPath().toString();
            LOGGER.debug("ServiceInstanceBackupParams write path: {}", writePath);
            final ServiceInstanceBackupParams backupParams = new ServiceInstanceBackupParams(jobParams, writePath, writePathIsMapped);

            // Resolving the implementation performs service discovery and reads the user and
            // certificate settings. Failures there also land in the generic catch, which deletes
            // the output directory.
            PgsqlBackupImpl  backupImpl = getPgsqlBackupImpl(flavor);
            final PgsqlBackupBuilder builder = new PgsqlBackupBuilder(m_appConfig, m_userInfoReader, m_serviceEnvironment, backupImpl);
            final BackupResult backupResult = builder.build(backupParams);
            // ERROR and WARNING both become exceptions, and any other status returns the
            // directory. A null error gives placeholder text instead of a null message.
            if (backupResult.getStatus() == BackupResult.Status.ERROR)
            {
                Exception err = backupResult.getError();
                throw new BackupRestoreException(err != null ? err.getMessage() : "Missing error");
            }
            else if (backupResult.getStatus() == BackupResult.Status.WARNING)
            {
                Exception err = backupResult.getError();
                throw new BackupRestoreWarning(err != null ? err.getMessage() : "Missing warning");
            }
            // The caller receives the UUID-named directory under the temp dir. Nothing here
            // deletes it on success or warning; a failed run removes it.
            return outputDir;
        }
        catch (BackupRestoreWarning e)
        {
            // Rethrown before the generic catch, so the warning is not turned into a
            // BackupRestoreException and its directory is not deleted.
            throw e;
        }
        catch (Exception e)
        {
            LOGGER.error("Service backup failed", e);
            // The BackupRestoreException thrown for an ERROR status is caught here too. It is
            // logged and rewrapped with the same message, and the partial output is removed.
            if (outputDir != null)
            {
                FileUtils.deleteQuietly(outputDir.toFile());
            }
            throw new BackupRestoreException(e.getMessage());
        }

    }

    @Override
    public long estimateRequiredDiskSpace() throws BackupRestoreException
    {
        // Same enabled check as the backup. No files are created on this path, so nothing needs
        // cleanup.
        if (!m_externalPostgresConfiguration.isEnabled())
        {
            throw new BackupRestoreException("Cannot estimate size of External Postgres backup when it is not configured");
        }

        try {
            final RepositoryFlavor flavor = m_externalPostgresConfiguration.getRepositoryFlavor();
            final PgsqlBackupImpl backupImpl = getPgsqlBackupImpl(flavor);
            // The estimate comes wholly from the flavor-specific implementation. Discovery, user
            // or settings errors are rethrown below with only their message.
            return backupImpl.estimatePgsqlBackupSize();
        }
        catch (final Exception e)
        {
            throw new BackupRestoreException(e.getMessage());
        }
    }

    /**
     * Gathers the connection details shared by every flavor, then picks the implementation. The
     * supported flavors get the same host, port, admin user, certificate and SSL mode. They differ
     * only in the flavor value and a name set: rds for RDS, azure for AZURE, cloudsql for GCP, and
     * an empty set for GENERIC. Because discovery runs before the switch, an unsupported flavor
     * still queries discovery first.
     */
    PgsqlBackupImpl getPgsqlBackupImpl(RepositoryFlavor flavor) throws BackupRestoreException
    {
        final ServiceInstanceInfo postgresServiceInfo = getPostgresServiceInfo();
        final String postgresHost = postgresServiceInfo.getHost();
        final Integer postgresPort = postgresServiceInfo.getPort(StandardPort.PRIMARY);
        final IRepositoryUserInfo adminInfo = m_userInfoReader.getUserInfo(StandardRepositoryUser.ADMIN);
        final IConfigurationSettings settings = PostgresRestoreBase.loadWorkgroupSettings(m_serviceEnvironment);
        // The certificate comes from the service config directory and the workgroup settings, not
        // from the external Postgres configuration.
        final File certificate = new PgsqlSecurityHelper(m_serviceEnvironment.getConfigDir(), settings).getSslCertificate();

        PgsqlBackupImpl backupImpl;

        LOGGER.info("Backing up external postgres flavor {}", flavor);
        switch (flavor) {
            case RDS:
                backupImpl = new ExternalPostgresBackupImpl(
                    RepositoryFlavor.RDS,
                    Sets.newHashSet("rds"),
                    m_serviceEnvironment, postgresHost, postgresPort, adminInfo, certificate, m_appConfig.getString("pgsql.ssl.sslmode")
                );
                break;
            case AZURE:
                backupImpl = new ExternalPostgresBackupImpl(
                        RepositoryFlavor.AZURE,
                        Sets.newHashSet("azure"),
                        m_serviceEnvironment, postgresHost, postgresPort, adminInfo, certificate, m_appConfig.getString("pgsql.ssl.sslmode")
                );
                break;
            case GCP:
                backupImpl = new ExternalPostgresBackupImpl(
                        RepositoryFlavor.GCP,
                        Sets.newHashSet("cloudsql"),
                        m_serviceEnvironment, postgresHost, postgresPort, adminInfo, certificate, m_appConfig.getString("pgsql.ssl.sslmode")
                );
                break;
            case GENERIC:
                backupImpl = new ExternalPostgresBackupImpl(
                    RepositoryFlavor.GENERIC,
                    Collections.emptySet(),
                    m_serviceEnvironment, postgresHost, postgresPort, adminInfo, certificate, m_appConfig.getString("pgsql.ssl.sslmode")
                );
                break;
            default:
                // Any other flavor fails with a checked exception. Both callers rewrap it in a new
                // BackupRestoreException with the same message.
                throw new BackupRestoreException("Don't know how to create a backup implementation for Postgres flavor " + flavor.getValue());
        }
        return backupImpl;
    }

    private ServiceInstanceInfo getPostgresServiceInfo() throws BackupRestoreException
    {
        // Exactly one pgsql instance must be registered, and zero or several both fail. For
        // example, two registered instances give the message "expected 1, got 2".
        final List<ServiceInstanceInfo> instances = m_serviceDiscoveryClient.findInstances(
            ServiceConfiguration.PGSQL.getServiceName());

        if (instances.isEmpty())
        {
            throw new BackupRestoreException("No pgsql instance found");
        }

        if (instances.size() > 1)
        {
            throw new BackupRestoreException("Too many pgsql instances found; expected 1, got " + instances.size());
        }

        final ServiceInstanceInfo postgresServiceInfo = instances.get(0);
        return postgresServiceInfo;
    }



    private Path createOutputDir(ServiceEnvironment controllerServiceEnvironment) throws IOException
    {
        final Path tempDir = controllerServiceEnvironment.getTempDir();
        // A random UUID name keeps separate runs from sharing a directory. createDirectory fails
        // if that path already exists or the temp directory is missing, since it does not create
        // parents.
        Path outputDir = tempDir.resolve(UUID.randomUUID().toString());
        Files.createDirectory(outputDir);
        LOGGER.debug("Backup output directory created: {}", outputDir);
        return outputDir;
    }
}
