package com.elverel.tabadmin.configuration;

/**
 * Adjusts a service's generated configuration before its files are written from it.
 */
@FunctionalInterface
public interface IServiceConfigCustomizer {

    void customize(IConfigurationSettings config);
}
