/*
 * Gives the gateway a Java service configuration built from the service environment, application
 * settings and configuration providers, which differs from its base class only in the library path
 * it reports.
 */
package com.elverel.gateway;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.Collections;
import java.util.List;

final class GatewayConfiguration extends JavaServiceConfiguration {

    public GatewayConfiguration(ServiceEnvironment serviceEnv,
                                IConfigurationSettings appConfig,
                                Iterable<IJavaServiceConfigurationProvider> providers) {
        super(serviceEnv, appConfig, providers);
    }

    /**
     * Returns an immutable empty list, so the gateway reports no library path entries.
     */
    protected List<String> getLibraryPath(){
        return Collections.emptyList();
    }
}
