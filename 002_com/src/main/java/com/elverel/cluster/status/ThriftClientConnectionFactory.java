package com.elverel.cluster.status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for using thrift to connect to the status server. 
 */
public class ThriftClientConnectionFactory implements IClientConnectionFactory
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ThriftClientConnectionFactory.class);

    @Override
    public StatusClient.IClientStatusConnection getConnection(String host, int port)
    {
        try
        {
            // The constructor opens the socket, so connect failures surface here as
            // StatusClientException.
            return new ClientConnection(host, port);
        }
        catch (StatusClient.StatusClientException e)
        {
            // If there is a StatusClientException on Connection creation, return a StatusNotAvailableConnection
            // so that status requests made on it report status not available, instead of the
            // getConnection request throwing an exception.
            S_LOGGER.warn("Problem creating client connection, returning status not available connection", e.getCause());
            // Only the cause is logged. The returned connection answers every request with
            // not-available or DOWN, so callers never see the connect failure as an exception.
            return new StatusNotAvailableConnection();
        }
    }
}
