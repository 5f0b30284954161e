package com.elverel.cluster.status;

/** Makes connections to the status server of a node. */
public interface IClientConnectionFactory
{
    /**
     * A connection to the status server at the host and port. The caller closes it.
     */
    StatusClient.IClientStatusConnection getConnection(String host, int port);
}
