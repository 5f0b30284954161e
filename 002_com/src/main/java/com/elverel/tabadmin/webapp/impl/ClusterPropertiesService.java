/*
 * Reads the cluster properties from the store and turns them into an initialization state. A
 * missing record, or a record without a state, becomes Uninitialized, so callers never get null.
 */
package com.elverel.tabadmin.webapp.impl;

import com.elverel.service.InitializationState;
import com.elverel.tabadmin.cluster.properties.ClusterProperties;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;

/**
 * The cluster properties: how far the cluster is set up.
 */
public class ClusterPropertiesService {
    private final ClusterPropertiesStore m_store;

    public ClusterPropertiesService(ClusterPropertiesStore store) {
        m_store = store;
    }

    public ClusterProperties getClusterProperties() throws Exception {
        return m_store.getClusterProperties();
    }

    /** The initialization state; a cluster without properties is uninitialized. */
    public InitializationState getInitializationState() throws Exception {
        // The store is read again on every call, so the answer follows the store rather than a
        // copy kept here.
        ClusterProperties properties = m_store.getClusterProperties();
        return properties == null || properties.getInitializationState() == null
            ? InitializationState.Uninitialized
            : properties.getInitializationState();
    }

    public boolean isServerInitialized() throws Exception {
        // Any state other than Initialized counts as not initialized, including the Uninitialized
        // given for a missing record.
        return getInitializationState() == InitializationState.Initialized;
    }
}
