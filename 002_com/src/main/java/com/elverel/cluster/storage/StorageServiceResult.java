/*
 * Immutable record of the size, usage and fullness state of one resource, as read from the storage
 * service. The measurement time is kept as epoch milliseconds and becomes a Date only when asked
 * for.
 */
package com.elverel.cluster.storage;

import java.util.Date;

/**
 * The usage of one storage resource of a worker, as the storage service reports it.
 */
public class StorageServiceResult {
    private final String m_workerName;
    private final String m_path;
    private final ResourceType m_resourceType;
    private final long m_totalSpace;
    private final long m_usedSpace;
    /**
     * Milliseconds since the epoch, the unit the Date constructor expects.
     */
    private final long m_lastUpdateDate;
    private final State m_state;

    public StorageServiceResult(String workerName, String path, ResourceType resourceType, long totalSpace,
                                long usedSpace, long lastUpdateDate, State state) {
        m_workerName = workerName;
        m_path = path;
        m_resourceType = resourceType;
        m_totalSpace = totalSpace;
        m_usedSpace = usedSpace;
        m_lastUpdateDate = lastUpdateDate;
        m_state = state;
    }

    public String getWorkerName() {
        return m_workerName;
    }

    public String getPath() {
        return m_path;
    }

    public ResourceType getResourceType() {
        return m_resourceType;
    }

    public long getTotalSpace() {
        return m_totalSpace;
    }

    public long getUsedSpace() {
        return m_usedSpace;
    }

    /** When the usage was measured. */
    public Date getLastUpdateDate() {
        // Returns a fresh Date on each call, so changing the returned object leaves this result
        // unchanged.
        return new Date(m_lastUpdateDate);
    }

    public State getState() {
        return m_state;
    }
}
