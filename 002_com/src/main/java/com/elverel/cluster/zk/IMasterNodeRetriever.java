package com.elverel.cluster.zk;

import java.util.Map;

/**
 * Finds the active repository.
 */
public interface IMasterNodeRetriever {
    /**
     * The active repository as the coordination service records it, or, when it records none,
     * the repository host and port of the given configuration.
     */
    IMasterNodeValue getPgsqlMasterWithConfigFallback(Map<String, Object> config) throws Exception;
}
