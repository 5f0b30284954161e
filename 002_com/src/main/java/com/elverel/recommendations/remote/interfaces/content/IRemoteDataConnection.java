package com.elverel.recommendations.remote.interfaces.content;

/**
 * Remote interface for the DataConnection entity. DataConnections are connections to a database for a datasource. A datasource may have multiple DataConnections.
 */
public interface IRemoteDataConnection {
    /**
     * ID of the data connection.
     */
    public int getId();

    /**
     * ID of the site this data connection is on.
     */
    public int getSiteId();
}
