package com.elverel.tabadmin.webapp.filestore;

import com.elverel.tabadmin.webapp.RestApiErrorResponseCode;
import com.elverel.tabadmin.webapp.exceptions.RestException;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks of a file store decommission against the file store nodes of the cluster. The message keys
 * (errors.filestore.decommission.*) are this class's own names: the summary key for every failure,
 * and a detail key naming what is wrong, with the node ids as parameters.
 */
public final class FilestoreValidationService {
    /** The node states of a file store that takes new data. */
    public static final Set<NodeState> ACTIVE_FILESTORE = Collections.unmodifiableSet(EnumSet.of(NodeState.ReadWrite));

    static final String SUMMARY_KEY = "errors.filestore.decommission.summary";
    static final String NO_FILESTORE_KEY = "errors.filestore.decommission.no_filestore";
    static final String NOT_RUNNING_KEY = "errors.filestore.decommission.not_running";
    static final String NONE_LEFT_KEY = "errors.filestore.decommission.no_active_filestore_left";
    static final String HA_WARNING_KEY = "errors.filestore.decommission.high_availability_lost";

    private FilestoreValidationService() {
    }

    /**
     * Fails when a node to decommission has no file store, when its file store is not running, when
     * no active file store would be left, or (with {@code failOnHaWarnings}) when a cluster of
     * several active file stores would be left with only one.
     *
     * @param filestoreNodes the nodes the requested topology has file stores on
     * @param startedStates  the state of each running file store, by node id
     */
    public static void validateDecommissioning(Collection<String> toDecommission, Set<String> filestoreNodes,
                                               Map<String, NodeState> startedStates, boolean failOnHaWarnings) {
        for (String nodeId : toDecommission) {
            if (!filestoreNodes.contains(nodeId)) {
                throw fail(NO_FILESTORE_KEY, nodeId);
            }
            if (!startedStates.containsKey(nodeId)) {
                throw fail(NOT_RUNNING_KEY, nodeId);
            }
        }
        long active = startedStates.values().stream().filter(ACTIVE_FILESTORE::contains).count();
        long activeLeft = startedStates.entrySet().stream()
            .filter(entry -> !toDecommission.contains(entry.getKey()) && ACTIVE_FILESTORE.contains(entry.getValue()))
            .count();
        if (activeLeft == 0) {
            throw fail(NONE_LEFT_KEY, String.join(", ", toDecommission));
        }
        if (failOnHaWarnings && active > 1 && activeLeft < 2) {
            throw fail(HA_WARNING_KEY, String.join(", ", toDecommission));
        }
    }

    private static RestException fail(String detailKey, String param) {
        return new RestException(RestApiErrorResponseCode.VALIDATION_FAILED, SUMMARY_KEY, detailKey, param);
    }
}
