package com.elverel.cluster.status;

import com.elverel.cluster.controller.status.endpoint.ClusterControllerStatusService;
import com.elverel.cluster.filestore.status.endpoint.FileStoreStatusService;
import com.elverel.cluster.postgres.status.endpoint.PostgresStatusService;

import java.io.IOException;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The following client API provides a method for clients to retrieve the {@code PostgresStatus}, {@code FileStoreStatus} and {@code ControllerStatus} from the {@code StatusServer}.
 * The client must specify the logical service name in the API call. Client API's will use the
 * logical service name to connect to the correct end point.
 * </p>
 *
 */
public class ClientConnection implements StatusClient.IClientStatusConnection
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ClientConnection.class);
    private final TBinaryProtocol m_protocol;
    private final TTransport m_transport;

    // Time to wait for a tcp client to connect, 0 means no timeout
    private static int s_timeout = 12000;

    /**
     * Constructs a client connection to the endpoint found at the specified host and port
     * 
     * @param host
     * @param port
     */
    public ClientConnection(String host, int port)
    {

        // The socket is opened here, so an unreachable Status Server fails in the constructor
        // rather than on the first status request. ThriftClientConnectionFactory relies on this to
        // return a StatusNotAvailableConnection instead.
        try
        {
            // Connect to Status Server
            TConfiguration config = new TConfiguration();
            // The timeout is in milliseconds (12000 = 12 s). This TSocket constructor applies it
            // to both connecting and waiting for replies.
            m_transport = new TSocket(config, host, port, s_timeout);
            m_transport.open();
            // Every service call on this connection shares this one protocol and socket. Each
            // request wraps it with its own service name.
            m_protocol = new TBinaryProtocol(m_transport);
        }
        catch (TTransportException e)
        {
            S_LOGGER.warn(String.format("Unable to connect to Status Server at host: %s, port: %d, timeout: %d", host, port, s_timeout), e);
            // The original transport error is kept as the cause so the factory can log it.
            throw new StatusClient.StatusClientException("Unable to connect to Status Server", e);
        }
    }

    @Override
    public void close()
    {
        // This closes the single shared socket, which ends every service on this connection.
        m_transport.close();
    }

    @Override
    public PostgresStatus getPostgresStatus(String serviceName)
    {
        if (serviceName == null)
        {
            throw new IllegalArgumentException("Service name argument must be defined");
        }

        try
        {
            // The multiplexed wrapper tags each call with serviceName. It must match the name the
            // Status Server registered the service under, or the call is not routed.
            TMultiplexedProtocol mp = new TMultiplexedProtocol(m_protocol, serviceName);
            PostgresStatusService.Client service = new PostgresStatusService.Client(mp);
            com.elverel.cluster.postgres.status.endpoint.PostgresStatus status = service.getStatus();
            // The wire enum is converted by its numeric value, so PostgresState must keep the same
            // numbers as the endpoint enum.
            return new PostgresStatus(PostgresState.findByValue(status.getState().getValue()), status.getPID());
        }
        catch (TException e)
        {
            // An IOException cause means the server could not be reached, or the socket failed or
            // timed out. That case yields a not-available value instead of throwing, as
            // IClientStatusConnection requires. Any other Thrift error is rethrown carrying only
            // its message, not its cause.
            if (e.getCause() instanceof IOException)
            {
                if(S_LOGGER.isDebugEnabled())
                {
                    S_LOGGER.debug("IO Exception connecting to Status Server", e);
                }
                return postgresStatusNotAvailable();
            }
            else
            {
                throw new StatusClient.StatusClientException(e.getMessage());
            }
        }
    }

    /**
     * @return a Postgres Status to be reported in the event the {@code StatusServer} is down and the client cannot connect.
     */
    public PostgresStatus postgresStatusNotAvailable()
    {
        // PID -1 means no process. StatusServiceRubyAPI prints a PID only when it is 0 or more.
        return new PostgresStatus(PostgresState.STATUS_NOT_AVAILABLE, -1);
    }

    /**
     * @return a controller status object representing a the {@code StatusServer} being down. This is the status we will report when we are in this state.
     */
    public ControllerStatus controllerStatusDown()
    {
        // The controller has no not-available state here, so an unreachable server reports DOWN,
        // not leader.
        return new ControllerStatus(ControllerState.DOWN, -1, false);
    }

    /**
     * @return a fileStore status object for when the {@code StatusServer} is down.
     */
    public FileStoreStatus fileStoreStatusNotAvailable()
    {
        // These values must stay identical to StatusNotAvailableConnection so both failure paths
        // report the same thing.
        GlobalSyncStatus syncStatus = new GlobalSyncStatus(-1, -1, -1, -1);
        return new FileStoreStatus(FileStoreNodeState.STATUS_NOT_AVAILABLE, syncStatus, -1, -1);
    }

    @Override
    public PostgresStatus getPostgresStatus()
    {
        return getPostgresStatus(StatusClient.DEFAULT_POSTGRES_SERVICE_NAME);
    }

    @Override
    public FileStoreStatus getFileStoreStatus(String serviceName)
    {
        if (serviceName == null)
        {
            throw new IllegalArgumentException("Service name argument must be defined");
        }

        // Status connects to status server to retrieve the FileStoreStatus
        try
        {
            TMultiplexedProtocol mp = new TMultiplexedProtocol(m_protocol, serviceName);
            FileStoreStatusService.Client service = new FileStoreStatusService.Client(mp);

            com.elverel.cluster.filestore.status.endpoint.FileStoreStatus status = service.getStatus();
            // The sync counters are copied field by field from the wire object into the local
            // type.
            GlobalSyncStatus syncStatus = new GlobalSyncStatus(status.getSyncStatus().getSyncTimestamp(), status.getSyncStatus().getTotalFolders(), 
            		status.getSyncStatus().getFoldersSynced(), status.getSyncStatus().getFoldersFailed());
            return new FileStoreStatus(FileStoreNodeState.findByValue(status.getState().getValue()), syncStatus, status.getTransfersPending(), status.getPID());
        }
        catch (TException e)
        {
            if (e.getCause() instanceof IOException)
            {
                if(S_LOGGER.isDebugEnabled())
                {
                    S_LOGGER.debug("IO Exception connecting to Status Server", e);
                }
                return fileStoreStatusNotAvailable();
            }
            else
            {
                throw new StatusClient.StatusClientException(e.getMessage());
            }
        }
    }

    @Override
    public FileStoreStatus getFileStoreStatus()
    {
        return getFileStoreStatus(StatusClient.DEFAULT_FILESTORE_SERVICE_NAME);
    }

    @Override
    public ControllerStatus getControllerStatus(String serviceName)
    {
        if (serviceName == null)
        {
            throw new IllegalArgumentException("Service name argument must be defined");
        }

        try
        {
            TMultiplexedProtocol mp = new TMultiplexedProtocol(m_protocol, serviceName);
            ClusterControllerStatusService.Client service = new ClusterControllerStatusService.Client(mp);
            return new ControllerStatus(ControllerState.findByValue(service.getStatus().getState().getValue()), service.getStatus().getPID(), service.getStatus().isLeader());
        }
        catch (TException e)
        {
            // Same IOException handling as the Postgres call, with the controller falling back to
            // DOWN.
            if (e.getCause() instanceof IOException)
            {
                if(S_LOGGER.isDebugEnabled())
                {
                    S_LOGGER.debug("IO Exception connecting to Status Server", e);
                }
                return controllerStatusDown();
            }
            else
            {
                throw new StatusClient.StatusClientException(e.getMessage());
            }
        }
    }

    @Override
    public ControllerStatus getControllerStatus()
    {
        return getControllerStatus(StatusClient.DEFAULT_CONTROLLER_SERVICE_NAME);
    }
}
