package com.elverel.tabadmin.cli;

import com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType;

import java.util.Map;

/**
 * Finds and discards pending configuration and topology changes on the controller.
 */
public final class RevertChangesHelper {

    private RevertChangesHelper() {
    }

    /** Whether the pending configuration or topology differs from the requested one. */
    public static boolean hasPendingChanges(ServerApi serverApi) {
        Map<String, Object> pending = serverApi.getConfiguration("pending");
        Map<String, Object> requested = serverApi.getConfiguration("requested");
        if (!pending.equals(requested)) {
            return true;
        }
        TopologyVersionType diff = serverApi.getTopologyDiff("requested", "pending");
        return diff != null && diff.getNodes() != null && !diff.getNodes().isEmpty();
    }

    /**
     * Discards the pending changes: the pending configuration becomes the given configuration
     * version again and the pending topology the given topology version.
     */
    public static void revertChanges(ServerApi serverApi, String configurationVersion, String topologyVersion) {
        serverApi.resetPendingConfiguration(configurationVersion);
        serverApi.setPendingTopology(serverApi.getTopologyVersion(topologyVersion));
    }
}
