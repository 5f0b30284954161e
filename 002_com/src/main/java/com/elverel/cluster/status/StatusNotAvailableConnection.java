/*
 * Stands in for a status server connection when none could be opened: every request returns fixed
 * placeholder values, with -1 for PIDs and sync figures, and any service name passed in is
 * ignored, so callers get reportable statuses instead of exceptions.
 */
package com.elverel.cluster.status;

/**
 * Status not available connection, i.e. client connection exists, requests on the client 
 * connection return STATUS_NOT_AVAILABLE - representing a timeout or communication problem
 * with the status server
 */
public class StatusNotAvailableConnection implements StatusClient.IClientStatusConnection
{
    /**
     * Nothing to release, since this connection holds no socket or other resource.
     */
    @Override
    public void close()
    {
    }

    @Override
    public ControllerStatus getControllerStatus()
    {
        return getControllerStatus(StatusClient.DEFAULT_CONTROLLER_SERVICE_NAME);
    }

    @Override
    public ControllerStatus getControllerStatus(String serviceName)
    {
        // DOWN rather than a not-available state, matching the controller fallback in
        // ClientConnection.
        return new ControllerStatus(ControllerState.DOWN, -1, false);
    }

    @Override
    public FileStoreStatus getFileStoreStatus()
    {
        return getFileStoreStatus(StatusClient.DEFAULT_FILESTORE_SERVICE_NAME);
    }

    @Override
    public FileStoreStatus getFileStoreStatus(String serviceName)
    {
        // All four sync figures are -1, the same placeholder ClientConnection reports on an I/O
        // failure.
        GlobalSyncStatus syncStatus = new GlobalSyncStatus(-1, -1, -1, -1);
        return new FileStoreStatus(FileStoreNodeState.STATUS_NOT_AVAILABLE, syncStatus, -1, -1);
    }

    @Override
    public PostgresStatus getPostgresStatus()
    {
        return getPostgresStatus(StatusClient.DEFAULT_POSTGRES_SERVICE_NAME);
    }

    @Override
    public PostgresStatus getPostgresStatus(String serviceName)
    {
        return new PostgresStatus(PostgresState.STATUS_NOT_AVAILABLE, -1);
    }
}
