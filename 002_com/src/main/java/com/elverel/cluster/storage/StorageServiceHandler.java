/*
 * Answers the storage service's getResult RPC by asking the StorageListener for the disk states of
 * every worker and flattening them into one list of Thrift result records. getResult makes a
 * single listener call, then addResultsForWorker appends one record per resource of each worker.
 * The list follows the iteration order of the maps the listener returns, and an empty map yields
 * an empty list.
 */
package com.elverel.cluster.storage;

import com.elverel.cluster.storage.endpoint.ResourceType;
import com.elverel.cluster.storage.endpoint.StorageServerException;
import com.elverel.cluster.storage.endpoint.StorageService;
import com.elverel.cluster.storage.endpoint.StorageServiceResult;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.admin.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
public class StorageServiceHandler implements StorageService.Iface {
    
    private static final Logger S_LOGGER = LoggerFactory.getLogger(StorageServiceHandler.class);

    /**
     * Set once through the constructor; it is the only data source for getResult.
     */
    private StorageListener m_storageListener;
    
    @Autowired
    public StorageServiceHandler(final StorageListener storageListener) {
        m_storageListener = storageListener;
    }

    @Override
    public List<StorageServiceResult> getResult() throws StorageServerException {
        Map<String, Map<StorageResource, State>> allResourcesToStates;
        try {
            allResourcesToStates = m_storageListener.getDiskStatesForAllWorkers();
        } catch (Exception e) {
            // Any listener failure is logged here and becomes this exception with the failure as
            // its cause; Thrift clients see only this message.
            S_LOGGER.error("Unable to get results from storage listener", e);
            StorageServerException failure =
                    new StorageServerException("Unable to connect to get results from storage listener");
            failure.initCause(e);
            throw failure;
        }
        // Example: a map of two workers holding three and two resources produces a list of five
        // records.
        List<StorageServiceResult> results = new ArrayList<>();
        for (Map<StorageResource, State> resourceToState : allResourcesToStates.values()) {
            addResultsForWorker(results, resourceToState);
        }
        return results;
    }

    private void addResultsForWorker(
            final List<StorageServiceResult> results,
            final Map<StorageResource, State> resourceToState) {
        for (Map.Entry<StorageResource, State> entry : resourceToState.entrySet()) {
            StorageResource resource = entry.getKey();
            State state = entry.getValue();
            // Each record takes the worker name and path from the resource id, total and used
            // space, the last update as its getTime() value, and both enums converted by numeric
            // value. Because of that conversion, the domain enums and the endpoint enums must keep
            // the same numeric value for each constant.
            StorageServiceResult result = new StorageServiceResult(
                    resource.getId().getWorkerName(),
                    resource.getId().getPath(),
                    ResourceType.findByValue(resource.getResourceType().getValue()),
                    resource.getTotalSpace(),
                    resource.getUsedSpace(),
                    resource.getLastUpdate().getTime(),
                    com.elverel.cluster.storage.endpoint.State.findByValue(state.getValue()));
            results.add(result);
        }
    }
}
