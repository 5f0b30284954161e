/*
 * Builds a new IServiceBackupConsumer on each call, choosing the type from the service identity
 * string. The string is parsed into a ServiceIdentity, and the external-service configuration
 * manager decides by base name whether the service is external. An external PostgreSQL service
 * gets an ExternalPostgresServiceBackupConsumer; any other external service is rejected with an
 * exception. A local service gets a ControlAppServiceBackupConsumer, which drives restore phases
 * through the control app runner. The factory keeps no state between calls beyond its injected
 * collaborators.
 */
package com.elverel.backuprestore.consumer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.backuprestore.ControlAppRunner;
import com.elverel.backuprestore.consumer.external.ExternalPostgresServiceBackupConsumer;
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

/**
 * Creates and returns a service backup consumer on demand for backing up and restoring regardless of what service the
 * consumer is handling.
 */
@Component
public class ServiceBackupConsumerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBackupConsumerFactory.class);

    /**
     * The environment goes to both consumer kinds, the control app runner only to local consumers,
     * and the other collaborators only to the external PostgreSQL consumer or to the external
     * check.
     */
    private final ServiceEnvironment m_serviceEnvironment;
    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    private final IAppConfig m_appConfig;
    private final NetworkAddressProvider m_netAddressProvider;
    private final ControlAppRunner m_controlAppRunner;
    private final ExternalServiceConfigurationManager m_externalServiceConfigurationManager;
    private final ObjectMapper m_objectMapper;
    private final RepositoryUserInfoReader m_userInfoReader;

    /**
     * Spring supplies every collaborator through this constructor, so the fields are set once and
     * never reassigned.
     */
    @Autowired
    public ServiceBackupConsumerFactory(ServiceEnvironment serviceEnvironment,
                                        IAppConfig appConfig,
                                        RepositoryUserInfoReader userInfoReader,
                                        ServiceDiscoveryClient serviceDiscoveryClient,
                                        NetworkAddressProvider networkAddressProvider,
                                        ControlAppRunner controlAppRunner,
                                        ExternalServiceConfigurationManager externalServiceConfigurationManager,
                                        ObjectMapper objectMapper) {
        m_serviceEnvironment = serviceEnvironment;
        m_appConfig = appConfig;
        m_userInfoReader = userInfoReader;
        m_serviceDiscoveryClient = serviceDiscoveryClient;
        m_netAddressProvider = networkAddressProvider;
        m_controlAppRunner = controlAppRunner;
        m_externalServiceConfigurationManager = externalServiceConfigurationManager;
        m_objectMapper = objectMapper;
    }

    public IServiceBackupConsumer createServiceBackupConsumer(String serviceIdentityString) {
        // Parsing happens first, so a malformed string fails before any branch is chosen.
        ServiceIdentity serviceIdentity = ServiceIdentity.valueOf(serviceIdentityString);
        // The check uses the base name, so every instance of the same base service takes the same
        // branch.
        if (m_externalServiceConfigurationManager.isServiceExternal(serviceIdentity.getBaseName())) {
            LOGGER.info("Creating backup consumer for external service {}", serviceIdentity.getBaseName());
            // PostgreSQL is the only external service this factory can build a consumer for.
            if (ServiceConfiguration.PGSQL.getServiceName().equals(serviceIdentity.getBaseName())) {
                // The PostgreSQL configuration is read from the manager at creation time, so each
                // new consumer sees the configuration current at that moment.
                return new ExternalPostgresServiceBackupConsumer(
                        m_appConfig,
                        m_userInfoReader,
                        m_externalServiceConfigurationManager.getPgsqlConfiguration(),
                        m_serviceEnvironment,
                        m_serviceDiscoveryClient,
                        m_netAddressProvider,
                        m_objectMapper);
            } else {
                // An unsupported external service throws rather than returning null, so callers
                // never receive a missing consumer.
                throw new IllegalArgumentException(String.format(
                        "Cannot create external service backup consumer for \"%s\"",
                        serviceIdentity.toString()));
            }

        } else {
            LOGGER.info("Creating backup consumer for local service {}", serviceIdentity.getInstanceName());
            // The full identity is passed, not just the base name, because the local consumer uses
            // its directory name for control app calls and its instance for temp file names.
            return new ControlAppServiceBackupConsumer(m_serviceEnvironment, serviceIdentity, m_controlAppRunner);
        }
    }
}
