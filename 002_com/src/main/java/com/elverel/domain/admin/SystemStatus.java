package com.elverel.domain.admin;

import java.util.List;

/**
 * Value holder for the status of the whole system: one overall status and the status of each
 * worker process.
 */
public class SystemStatus implements ISystemStatus {
    private final IWorkerProcessStatus.Status m_overallSystemStatus;
    private final List<IWorkerProcessStatus> m_workerProcessStatuses;

    public SystemStatus(IWorkerProcessStatus.Status overallSystemStatus, List<IWorkerProcessStatus> workerProcessStatuses) {
        m_overallSystemStatus = overallSystemStatus;
        m_workerProcessStatuses = workerProcessStatuses;
    }

    @Override
    public List<IWorkerProcessStatus> getWorkerProcessStatuses() {
        return m_workerProcessStatuses;
    }

    @Override
    public IWorkerProcessStatus.Status getOverallSystemStatus() {
        return m_overallSystemStatus;
    }
}
