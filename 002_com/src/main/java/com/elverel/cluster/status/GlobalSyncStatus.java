package com.elverel.cluster.status;

/** How far a file store node is in fetching the folders it lacks; -1 everywhere when unknown. */
public class GlobalSyncStatus {
    private final long m_syncTimestamp;
    private final int m_totalFolders;
    private final int m_foldersSynced;
    private final int m_foldersFailed;

    public GlobalSyncStatus(long syncTimestamp, int totalFolders, int foldersSynced, int foldersFailed) {
        m_syncTimestamp = syncTimestamp;
        m_totalFolders = totalFolders;
        m_foldersSynced = foldersSynced;
        m_foldersFailed = foldersFailed;
    }

    /** When the last complete sync started, in milliseconds since the epoch. */
    public long getSyncTimestamp() {
        return m_syncTimestamp;
    }

    public int getTotalFolders() {
        return m_totalFolders;
    }

    public int getFoldersSynced() {
        return m_foldersSynced;
    }

    public int getFoldersFailed() {
        return m_foldersFailed;
    }

    @Override
    public String toString() {
        return "GlobalSyncStatus(syncTimestamp:" + m_syncTimestamp + ", totalFolders:" + m_totalFolders
            + ", foldersSynced:" + m_foldersSynced + ", foldersFailed:" + m_foldersFailed + ")";
    }
}
