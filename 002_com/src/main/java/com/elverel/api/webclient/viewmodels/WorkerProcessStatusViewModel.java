package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.admin.IWorkerProcessStatus;

import java.util.Date;

/**
 * The status of a server process. The transfer counts and sync time are those of a file store
 * process, null for other processes.
 */
public class WorkerProcessStatusViewModel
{
    public final String status;
    public final Integer pendingTransfers;
    public final Integer failedTransfers;
    public final Date syncTimestamp;

    public WorkerProcessStatusViewModel(IWorkerProcessStatus processStatus, Integer pendingTransfers,
                                        Integer failedTransfers, Date syncTimestamp)
    {
        this.status = processStatus.getStatus() == null ? null : processStatus.getStatus().getValue();
        this.pendingTransfers = pendingTransfers;
        this.failedTransfers = failedTransfers;
        this.syncTimestamp = syncTimestamp;
    }
}
