/*
 * Creates the configuration helpers for one service environment. The bootstrap configuration is
 * built lazily, once per factory, and Log4j2 configuration deployers are bound to the same
 * environment.
 */
package com.elverel.service.helpers;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Makes the configuration helpers of one service: its bootstrap configuration, built once when
 * first asked for, and the deployers of its configuration files.
 */
public class ConfigurationFactory {
    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final Supplier<IConfigurationSettings> m_bootstrapConfiguration;

    protected ConfigurationFactory(TabServiceEnvironment tabServiceEnvironment) {
        m_tabServiceEnvironment = tabServiceEnvironment;
        // Supplier.get cannot throw checked exceptions, so an IOException is wrapped in an
        // UncheckedIOException. Guava keeps the value only after a successful build, so a failed
        // build is tried again on the next get.
        m_bootstrapConfiguration = Suppliers.memoize(() -> {
            try {
                return new BootstrapConfigurationBuilder(m_tabServiceEnvironment).build();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public static ConfigurationFactory getInstance(TabServiceEnvironment tabServiceEnvironment) {
        // Each call makes a new factory, so the memoized bootstrap configuration is not shared
        // between factories.
        return new ConfigurationFactory(tabServiceEnvironment);
    }

    public Supplier<IConfigurationSettings> getBootstrapConfiguration() {
        return m_bootstrapConfiguration;
    }

    public Log4j2ConfigurationDeployer getLog4j2ConfigurationDeployer(IConfigurationSettings config) {
        return new Log4j2ConfigurationDeployer(m_tabServiceEnvironment, config);
    }
}
