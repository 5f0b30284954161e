package com.elverel.cluster.zk;

import java.util.Map;
import java.util.Optional;

/**
 * Operations on the repository cluster.
 */
public interface IRepositoryAPI {
    /**
     * Makes another repository node the active one: the target node when it is given, else the
     * preferred host when there is one, else any node fit for it.
     */
    void failoverRepository(Map<String, Object> config, String targetNode, Optional<String> preferredHost) throws Exception;
}
