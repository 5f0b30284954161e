/*
 * Abstract base for operations that produce no result and read two sets of Properties, given once
 * at construction, for subclasses to consult during perform.
 */
package com.elverel.installer;

import com.elverel.installer.configuration.InstallerConfiguration;

import java.util.Properties;

/**
 * Operation that depends on the pre-TSM product properties and user configuration.
 */
public abstract class PreTsmConfigDependentOperation extends Operation<Void> {
    /**
     * Both references are final, but the Properties objects themselves can still be changed.
     */
    protected final Properties m_preTsmProperties;
    protected final Properties m_preTsmUserConfig;

    public PreTsmConfigDependentOperation(
        InstallerConfiguration configuration,
        Properties preTsmProperties,
        Properties preTsmUserConfig) {
        super(configuration);
        m_configuration = configuration;
        m_preTsmProperties = preTsmProperties;
        m_preTsmUserConfig = preTsmUserConfig;
    }
}
