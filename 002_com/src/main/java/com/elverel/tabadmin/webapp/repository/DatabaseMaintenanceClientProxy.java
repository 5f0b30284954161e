package com.elverel.tabadmin.webapp.repository;

import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import com.elverel.db.maintenance.endpoint.TFuture;
import com.elverel.db.maintenance.endpoint.TRole;
import com.elverel.service.thrift.TSocketWithRetry;

import java.time.Duration;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;

/**
 * A connection to the database maintenance service of a node. Each operation is started and then
 * waited for, at most the given time.
 */
public class DatabaseMaintenanceClientProxy implements AutoCloseable {
    private final TSocketWithRetry m_transport;
    private final DatabaseMaintenance.Client m_client;
    private final Duration m_timeout;

    public DatabaseMaintenanceClientProxy(String host, int port, Duration timeout) throws TTransportException {
        m_transport = new TSocketWithRetry(host, port);
        m_transport.open();
        m_client = new DatabaseMaintenance.Client(new TBinaryProtocol(m_transport));
        m_timeout = timeout;
    }

    /** Drops and creates again the relationship (metadata) database of the repository instance. */
    public void recreateRelationshipDatabase(String pathOrServiceIdentity) throws Exception {
        TFuture future = m_client.recreateRelationshipDatabase(pathOrServiceIdentity);
        m_client.completeRecreateRelationshipDatabase(future, m_timeout.toMillis());
    }

    /** Sets the passwords (and enabled flags) of the repository instance's roles. */
    public void updateRoles(String pathOrServiceIdentity, List<TRole> roles) throws Exception {
        TFuture future = m_client.updateRoles(pathOrServiceIdentity, roles);
        m_client.completeUpdateRoles(future, m_timeout.toMillis());
    }

    @Override
    public void close() {
        m_transport.close();
    }
}
