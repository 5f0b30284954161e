/*
 * connect opens a Thrift binary-protocol socket to a node and returns a ThriftConnection. When
 * opening fails it returns a NotAvailableConnection instead, so callers get a usable connection in
 * either case. ThriftConnection maps the endpoint's status classes onto the local FileStoreStatus
 * and GlobalSyncStatus, matching states by name. A TException whose cause is an IOException yields
 * the not-available status, and any other TException is rethrown as the unchecked
 * StatusClientException.
 */
package com.elverel.tdfs.filestore.status;

import com.elverel.tdfs.filestore.status.endpoint.FileStoreStatusService;

import java.io.IOException;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Asks the status service of a file store node for its status. A node that cannot be reached
 * reports STATUS_NOT_AVAILABLE instead of failing.
 */
public final class StatusClient
{
    /** Time to wait to connect and for replies, in milliseconds. */
    private static final int TIMEOUT_MS = 12000;

    private StatusClient()
    {
    }

    /** A connection to the file store status service at the host and port. The caller closes it. */
    public static IClientStatusConnection connect(String host, int port)
    {
        try
        {
            // Both building and opening the socket can throw TTransportException, which is caught
            // here.
            return new ThriftConnection(host, port);
        }
        catch (TTransportException e)
        {
            // Its getFileStoreStatus gives statusNotAvailable and its close does nothing, so
            // callers need no separate path for an unreachable node.
            return new NotAvailableConnection();
        }
    }

    /**
     * close is redeclared without a checked exception, so try-with-resources needs no catch for
     * it.
     */
    public interface IClientStatusConnection extends AutoCloseable
    {
        @Override
        void close();

        FileStoreStatus getFileStoreStatus();
    }

    /** The status reported when the status service cannot be reached: -1 everywhere. */
    public static FileStoreStatus statusNotAvailable()
    {
        return new FileStoreStatus(FileStoreNodeState.STATUS_NOT_AVAILABLE, new GlobalSyncStatus(-1, -1, -1, -1), -1, -1);
    }

    @SuppressWarnings("serial")
    public static class StatusClientException extends RuntimeException
    {
        public StatusClientException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    private static final class ThriftConnection implements IClientStatusConnection
    {
        private final TTransport m_transport;
        private final FileStoreStatusService.Client m_client;

        ThriftConnection(String host, int port) throws TTransportException
        {
            // TIMEOUT_MS sets the socket timeout used both for connecting and for reads.
            m_transport = new TSocket(new TConfiguration(), host, port, TIMEOUT_MS);
            m_transport.open();
            // The client is built only after open succeeds, so a failed open leaves no half-made
            // connection.
            m_client = new FileStoreStatusService.Client(new TBinaryProtocol(m_transport));
        }

        @Override
        public void close()
        {
            m_transport.close();
        }

        @Override
        public FileStoreStatus getFileStoreStatus()
        {
            try
            {
                com.elverel.tdfs.filestore.status.endpoint.FileStoreStatus status = m_client.getStatus();
                com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus sync = status.getSyncStatus();
                // A missing sync status becomes all -1, matching the value statusNotAvailable
                // uses.
                GlobalSyncStatus syncStatus = sync == null
                    ? new GlobalSyncStatus(-1, -1, -1, -1)
                    : new GlobalSyncStatus(sync.getSyncTimestamp(), sync.getTotalFolders(), sync.getFoldersSynced(), sync.getFoldersFailed());
                // States are mapped by name, so an endpoint state with no local constant of the
                // same name makes valueOf throw IllegalArgumentException, which this method does
                // not catch.
                return new FileStoreStatus(FileStoreNodeState.valueOf(status.getState().name()), syncStatus,
                                           status.getTransfersPending(), status.getPID());
            }
            catch (TException e)
            {
                // A transport failure caused by an IOException, such as a read that passes the
                // 12000 ms timeout, is treated as an unreachable node.
                if (e.getCause() instanceof IOException)
                {
                    return statusNotAvailable();
                }
                // Protocol and application errors surface as an unchecked exception that keeps the
                // TException as its cause.
                throw new StatusClientException(e.getMessage(), e);
            }
        }
    }

    /**
     * Holds no socket, so close has nothing to release.
     */
    private static final class NotAvailableConnection implements IClientStatusConnection
    {
        @Override
        public void close()
        {
        }

        @Override
        public FileStoreStatus getFileStoreStatus()
        {
            return statusNotAvailable();
        }
    }
}
