package com.elverel.service.status;

import com.google.common.base.Preconditions;
import com.elverel.tdfs.filestore.status.StatusClient.IClientStatusConnection;

import java.util.function.BiFunction;

/**
 * Asks a file store node's status service for the node's status, over a connection the connector
 * opens to the host and port, and hands the status to the factory.
 */
public class FileStoreStatusMonitor<S> implements IStatusMonitor<S>
{
    private final IStatusFactory<FileStoreStatusContext, S> m_factory;
    private final BiFunction<String, Integer, IClientStatusConnection> m_connector;
    private final String m_host;
    private final int m_port;

    public FileStoreStatusMonitor(IStatusFactory<FileStoreStatusContext, S> factory,
                                  BiFunction<String, Integer, IClientStatusConnection> connector,
                                  String host, int port)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_connector = Preconditions.checkNotNull(connector);
        m_host = host;
        m_port = port;
    }

    @Override
    public S getStatus()
    {
        try (IClientStatusConnection connection = m_connector.apply(m_host, m_port))
        {
            return m_factory.createStatus(new FileStoreStatusContext(connection.getFileStoreStatus()), null);
        }
        catch (Exception e)
        {
            return m_factory.createStatus(new FileStoreStatusContext(null), e);
        }
    }
}
