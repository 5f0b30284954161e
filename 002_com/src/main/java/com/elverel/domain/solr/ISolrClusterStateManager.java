package com.elverel.domain.solr;

import org.apache.solr.common.cloud.ClusterState;

public interface ISolrClusterStateManager {

    /**
     * These are configuration key names, not values.
     */
    public static final String SEARCH_SERVER_ENABLED = "searchserver.enabled";
    /**
     * The value under this key is read as milliseconds.
     */
    public static final String ZOOKEEPER_SESSION_TIMEOUT_MILLIS = "searchserver.zookeeper_session_timeout_milliseconds";

    /**
     * Add a listener to be notified when the Solr cluster state changes.
     */
    public void addClusterStateChangeListener(IClusterStateChangeListener listener);

    /**
     * Get the current cluster state
     */
    public ClusterState getClusterState();

}
