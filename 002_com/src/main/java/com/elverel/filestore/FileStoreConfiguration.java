package com.elverel.filestore;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.Collections;
import java.util.List;

/**
 * Configuration entities that are used to configure the filestore.
 */
public final class FileStoreConfiguration
    extends JavaServiceConfiguration
{

    /**
     * Create a FileStoreConfiguration.
     *
     * @param serviceEnvironment The service environment.
     * @param appConfig The application configuration to pick up parameters from
     * @param additionalProviders A list of additional providers for extra configuration entities to be generated.
     */
    public FileStoreConfiguration(ServiceEnvironment serviceEnvironment,
                                  IConfigurationSettings appConfig,
                                  Iterable<IJavaServiceConfigurationProvider> additionalProviders)
    {
        // The providers, such as the log4j2 deployer, are passed through to generate their extra
        // configuration entities.
        super(serviceEnvironment, appConfig, additionalProviders);
    }

    @Override
    protected List<String> getLibraryPath()
    {
        // The filestore adds no entries to the library path.
        return Collections.emptyList();
    }

}
