package com.elverel.tabadmin.webapp.config;

import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.util.Optional;

/**
 * The configuration version a node carries out (the one its host record names), as opposed to the
 * requested one, which the node may not have reached yet.
 */
public class ConfigurationVersionHelper {
    private final ConfigurationService m_configurationService;
    private final ServerNodeStore m_serverNodeStore;

    public ConfigurationVersionHelper(ConfigurationService configurationService, ServerNodeStore serverNodeStore) {
        m_configurationService = configurationService;
        m_serverNodeStore = serverNodeStore;
    }

    /** The configuration version this node follows; the requested one when its host record names none. */
    public String getConfigurationVersionOfLocalHost() throws Exception {
        Optional<ZNode<Host>> host = m_serverNodeStore.getLocalServerNode();
        String version = host.isPresent() && host.get().getData() != null
            ? host.get().getData().getConfigurationVersion() : null;
        return version != null ? version : m_configurationService.getRequestedVersion();
    }

    /** The configuration this node follows, secrets decrypted. */
    public IConfigurationSettings getConfigurationVersionOnLocalHost() throws Exception {
        String version = getConfigurationVersionOfLocalHost();
        return m_configurationService.getClusterConfiguration(version)
            .orElseThrow(() -> new IllegalStateException("No configuration version " + version))
            .createResolvedConfigurationIgnoringOverrides();
    }
}
