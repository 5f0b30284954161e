package com.elverel.tdfs.filestore.status;

/** The status of a file store node: its state, its sync progress, its pending transfers and its process id. */
public class FileStoreStatus {
    private final FileStoreNodeState m_state;
    private final GlobalSyncStatus m_syncStatus;
    private final int m_transfersPending;
    private final int m_pid;

    public FileStoreStatus(FileStoreNodeState state, GlobalSyncStatus syncStatus, int transfersPending, int pid) {
        m_state = state;
        m_syncStatus = syncStatus;
        m_transfersPending = transfersPending;
        m_pid = pid;
    }

    public FileStoreNodeState getState() {
        return m_state;
    }

    public GlobalSyncStatus getSyncStatus() {
        return m_syncStatus;
    }

    public int getTransfersPending() {
        return m_transfersPending;
    }

    /** The process id, or -1 when unknown. */
    public int getPID() {
        return m_pid;
    }

    @Override
    public String toString() {
        return "FileStoreStatus(state:" + m_state + ", syncStatus:" + m_syncStatus + ", transfersPending:"
            + m_transfersPending + ", PID:" + m_pid + ")";
    }
}
