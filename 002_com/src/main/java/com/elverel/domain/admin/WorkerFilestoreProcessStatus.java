package com.elverel.domain.admin;

import java.util.Date;

/**
 * Value holder for the status of a file store process and its replication: the transfers still
 * pending and failed, and when it last synced. Those three are null when they are not known.
 */
public class WorkerFilestoreProcessStatus extends WorkerProcessStatus implements IWorkerFilestoreProcessStatus {
    private final Integer m_pendingTransfers;
    private final Integer m_failedTransfers;
    private final Date m_syncTimestamp;

    public WorkerFilestoreProcessStatus(Status status, IWorkerProcessInfo workerProcessInfo, Integer pendingTransfers,
                                        Integer failedTransfers, Date syncTimestamp) {
        super(status, workerProcessInfo);
        m_pendingTransfers = pendingTransfers;
        m_failedTransfers = failedTransfers;
        m_syncTimestamp = syncTimestamp;
    }

    @Override
    public Integer getPendingTransfers() {
        return m_pendingTransfers;
    }

    @Override
    public Integer getFailedTransfers() {
        return m_failedTransfers;
    }

    @Override
    public Date getSyncTimestamp() {
        return m_syncTimestamp;
    }
}
