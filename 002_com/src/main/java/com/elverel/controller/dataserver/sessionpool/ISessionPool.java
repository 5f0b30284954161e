package com.elverel.controller.dataserver.sessionpool;

import com.elverel.controller.dataserver.IDatasourceIdentifier;
import com.elverel.controller.dataserver.SessionInfo;

/**
 * Connection pool for all the connections to the data servers
 * This is a keyed pool, with the key being a datasource identifier. Each connection is
 * used to perform a series of session oriented queries
 */
public interface ISessionPool {

    /**
     * Get a connection (session id) from the pool
     * @return a connection from the pool
     */
    public SessionPoolItem borrowSession(IDatasourceIdentifier datasourceId);

    /**
     * Return a connection to the pool
     */
    public void returnSession(IDatasourceIdentifier datasourceId, SessionInfo sessionInfo);

    /**
     * Invalidate a connection, which means it will be dropped from the pool
     */
    public void invalidateSession(IDatasourceIdentifier datasourceId, SessionInfo sessionInfo) throws Exception;
}
