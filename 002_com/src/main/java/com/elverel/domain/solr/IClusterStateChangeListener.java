package com.elverel.domain.solr;

import org.apache.solr.common.cloud.ClusterState;

/**
 * Registered through ISolrClusterStateManager.addClusterStateChangeListener.
 */
public interface IClusterStateChangeListener {

    /**
     * Notify the listener that the Solr cluster state has changed.
     */
    public void stateChanged(ClusterState state);

}
