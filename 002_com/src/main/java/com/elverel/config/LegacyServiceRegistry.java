package com.elverel.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;

/**
 * The service instances of the older deployments: those of the port configuration held in the
 * application's configuration ({@code workerN.host}, {@code workerN.<service>.port}), as read when
 * the registry is made.
 */
public class LegacyServiceRegistry extends PortConfigurationServiceRegistry {

    public LegacyServiceRegistry(IAppConfig app) {
        super(app.getAllProperties());
    }
}
