package com.elverel.cluster.filestore.status;

import com.elverel.cluster.notification.APollableTCPService;
import com.elverel.cluster.notification.Status;
import com.elverel.service.status.FileStoreStatusContext;
import com.elverel.service.status.FileStoreStatusMonitor;
import com.elverel.service.status.IStatusFactory;
import com.elverel.service.status.IStatusMonitor;
import com.elverel.tdfs.filestore.status.FileStoreNodeState;
import com.elverel.tdfs.filestore.status.FileStoreStatus;
import com.elverel.tdfs.filestore.status.StatusClient;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors a FileStore node by periodically sending status checks to the StatusClient service. {@link #getState()} is
 * periodically called by an external scheduler and returns a UP if the StatusClient service is up or DOWN otherwise.
 * The FileStore service is determined to be UP if the StatusClient service status is OK and the FileStore service
 * state is one of
 * <li>ACTIVE
 * <li>ACTIVE_SYNCING
 * <li>DECOMMISSIONING_READ_ONLY
 * <li>DECOMMISSIONED_READ_ONLY
 * <li>DECOMMISSION_FAILED_READ_ONLY
 * <p>
 * The FileStore service is determined to be DOWN if the StatusClient service state is OK and the FileStore service
 * state is one of
 * <li>DOWN
 * <li>STATUS_NOT_AVAILABLE
 */
public class FileStoreMonitor extends APollableTCPService
{
    /**
     * Written by the polling thread through Factory and read by the status handler. The accessors
     * are synchronized for that reason. null means no poll has succeeded yet or the last one
     * failed.
     */
    private FileStoreStatus m_cachedStatus;
    private int m_fileStoreStatusPort;
    private final IStatusMonitor<Status> m_statusMonitor;

    private static Logger s_logger = LoggerFactory.getLogger(FileStoreMonitor.class);

    public FileStoreMonitor(String nodeName, int fileStorePort, String serviceName, int fileStoreStatusPort)
    {
        super(nodeName, fileStorePort, serviceName);
        m_fileStoreStatusPort = fileStoreStatusPort;
        // Each status check connects to the StatusClient at this node and its status port. Factory
        // turns the result or the exception into a Status.
        m_statusMonitor =
            new FileStoreStatusMonitor<>(new Factory(), (host, port) -> StatusClient.connect(host, port),
                                         nodeName, fileStoreStatusPort);
    }

    private synchronized void setCachedStatus(FileStoreStatus f)
    {
        m_cachedStatus = f;
    }

    public synchronized FileStoreStatus getCachedStatus()
    {
        return m_cachedStatus;
    }

    @Override
    public Status getState()
    {
        // Each call performs one status check and, as a side effect, refreshes the cached status.
        return m_statusMonitor.getStatus();
    }

    // The read-only decommission states still count as available
    public static Status mapFileStoreStatus(FileStoreNodeState state)
    {
        switch(state)
        {
            case ACTIVE:
            case ACTIVE_SYNCING:
            case DECOMMISSION_FAILED_READ_ONLY:
            case DECOMMISSIONED_READ_ONLY:
            case DECOMMISSIONING_READ_ONLY:
                return Status.UP;
            case DOWN:
            case STATUS_NOT_AVAILABLE:
                return Status.DOWN;
            default:
                // An unmapped enum value fails loudly instead of being treated as UP or DOWN.
                throw new NotImplementedException("Missing case statement for enum value " + state);
        }
    }

    private final class Factory implements IStatusFactory<FileStoreStatusContext, Status>
    {
        @Override
        public Status createStatus(FileStoreStatusContext context, Exception exception)
        {
            if (exception == null)
            {
                FileStoreStatus f = context.getFileStoreStatus();
                setCachedStatus(f);
                FileStoreNodeState state = f.getState();
                s_logger.debug(String.format("Got status %s from statusclient %s:%d", state.toString(), m_host, m_fileStoreStatusPort));
                return mapFileStoreStatus(state);
            }
            else
            {
                // The cache is cleared on error so readers never see a stale status as current.
                // The error count grows by one per failed check.
                setCachedStatus(null);
                m_errorCount += 1;
                logError("Exception from status service", s_logger, exception);
                return Status.DOWN;
            }
        }
    }
}
