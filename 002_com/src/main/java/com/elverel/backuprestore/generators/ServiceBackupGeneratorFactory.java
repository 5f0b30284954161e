/*
 * Spring component that picks the backup generator for a service identity. Its collaborators are
 * injected once and handed to each generator it creates. Externally hosted services are checked
 * first, by base name, and Postgres is the only external service with a generator. Every
 * non-external service is backed up through the control app runner.
 */
package com.elverel.backuprestore.generators;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.backuprestore.ControlAppRunner;
import com.elverel.backuprestore.generators.external.ExternalPostgresServiceBackupGenerator;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.external.ExternalServiceConfigurationManager;
import com.elverel.service.repository.user.RepositoryUserInfoReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceBackupGeneratorFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBackupGeneratorFactory.class);

    private final ServiceEnvironment m_serviceEnvironment;
    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    private final IAppConfig m_appConfig;
    private final NetworkAddressProvider m_netAddressProvider;
    private final ControlAppRunner m_controlAppRunner;
    private final ExternalServiceConfigurationManager m_externalServiceConfigurationManager;
    private final RepositoryUserInfoReader m_repositoryUserInfoReader;

    @Autowired
    public ServiceBackupGeneratorFactory(
        final ServiceEnvironment serviceEnvironment,
        final IAppConfig appConfig,
        final ServiceDiscoveryClient serviceDiscoveryClient,
        final NetworkAddressProvider networkAddressProvider,
        final ControlAppRunner controlAppRunner,
        final ExternalServiceConfigurationManager externalServiceConfigurationManager,
        final RepositoryUserInfoReader repositoryUserInfoReader)
    {
        m_serviceEnvironment = serviceEnvironment;
        m_appConfig = appConfig;
        m_serviceDiscoveryClient = serviceDiscoveryClient;
        m_netAddressProvider = networkAddressProvider;
        m_controlAppRunner = controlAppRunner;
        m_externalServiceConfigurationManager = externalServiceConfigurationManager;
        m_repositoryUserInfoReader = repositoryUserInfoReader;
    }

    public IServiceBackupGenerator createServiceBackupGenerator(final ServiceIdentity serviceIdentity)
    {
        // The external check uses the base name, so all instances of one service get the same
        // answer. The log line for local services below uses the instance name instead.
        if (m_externalServiceConfigurationManager.isServiceExternal(serviceIdentity.getBaseName()))
        {
            LOGGER.info("Creating action to backup external service {}", serviceIdentity.getBaseName());

            // The identity's base name is compared with the PGSQL service name. Any other external
            // service reaches the exception in the else branch.
            if (ServiceConfiguration.PGSQL.getServiceName().equals(serviceIdentity.getBaseName()))
            {
                // The Postgres configuration object is fetched here and held by the generator. The
                // generator checks that it is enabled before each backup or estimate.
                return new ExternalPostgresServiceBackupGenerator(m_appConfig, m_repositoryUserInfoReader,
                    m_externalServiceConfigurationManager.getPgsqlConfiguration(), m_serviceEnvironment, m_serviceDiscoveryClient,
                    m_netAddressProvider);
            }
            else
            {
                // This is an unchecked exception, so no generator is returned for an unsupported
                // external service. Such a service never falls through to the control app path.
                throw new IllegalArgumentException(String.format("Cannot create external servicebackup generator for \"%s\"", serviceIdentity));
            }
        }

        LOGGER.info("Creating action to backup service {}", serviceIdentity.getInstanceName());
        // A new generator is built on each call; it only stores the identity and the shared
        // runner.
        return new ControlAppServiceBackupGenerator(serviceIdentity, m_controlAppRunner);
    }
}
