package com.elverel.tabadmin.webapp.viewmodels;

/**
 * A flat cluster configuration: one set of entries.
 */
public class FlatClusterConfigType extends ClusterConfigType {

    private InnerConfigEntriesType m_config;

    public InnerConfigEntriesType getConfig() {
        return m_config;
    }

    public FlatClusterConfigType setConfig(InnerConfigEntriesType config) {
        m_config = config;
        return this;
    }
}
