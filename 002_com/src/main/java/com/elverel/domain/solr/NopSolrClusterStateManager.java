package com.elverel.domain.solr;

import org.apache.solr.common.cloud.ClusterState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Do-nothing implementation used when there is no Solr cluster to track.
 */
public class NopSolrClusterStateManager implements ISolrClusterStateManager {

    private static Logger s_logger = LoggerFactory.getLogger(NopSolrClusterStateManager.class);

    public NopSolrClusterStateManager() {
        s_logger.info("Creating NopSolrClusterStateManager");
    }



    /**
     * Listeners are never stored, so IndexSynchronizer never learns of leader changes.
     */
    @Override
    public void addClusterStateChangeListener(IClusterStateChangeListener listener) {
        // Implementing this interface without anything to do here.
    }

    @Override
    /**
     * Always returning null.
     */
    public ClusterState getClusterState() {
        s_logger.debug("Getting Solr cluster state when there is no cluster; returning null ClusterState");
        return null;
    }
}
