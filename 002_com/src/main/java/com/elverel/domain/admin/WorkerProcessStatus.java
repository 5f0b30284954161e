/*
 * Holds one worker process's status and process info exactly as passed to the constructor and
 * returns them unchanged; toString prints both, so the info part shows whatever the info object's
 * own toString gives.
 */
package com.elverel.domain.admin;

/**
 * Value holder for the status of one worker process.
 */
public class WorkerProcessStatus implements IWorkerProcessStatus {
    private final Status m_status;
    private final IWorkerProcessInfo m_workerProcessInfo;

    public WorkerProcessStatus(Status status, IWorkerProcessInfo workerProcessInfo) {
        m_status = status;
        m_workerProcessInfo = workerProcessInfo;
    }

    @Override
    public IWorkerProcessInfo getWorkerProcessInfo() {
        return m_workerProcessInfo;
    }

    @Override
    public Status getStatus() {
        return m_status;
    }

    @Override
    public String toString() {
        return "WorkerProcessStatus{status=" + m_status + ", workerProcessInfo=" + m_workerProcessInfo + "}";
    }
}
