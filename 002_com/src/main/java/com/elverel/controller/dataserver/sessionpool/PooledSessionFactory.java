/*
 * Adapts a session factory to the Apache Commons Pool keyed lifecycle, so the pool can create,
 * check, ready, idle and destroy data server sessions. The pool passes each session wrapped in a
 * PooledObject. Each callback unwraps the SessionInfo and hands it to the matching method of the
 * injected session factory. Only creation reads the key, taking the datasource id from it.
 */
package com.elverel.controller.dataserver.sessionpool;

import com.elverel.controller.dataserver.IDatasourceIdentifier;
import com.elverel.controller.dataserver.IS2SSessionFactory;
import com.elverel.controller.dataserver.SessionInfo;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Factory that creates and destroys sessions and controls the sessions inside the pool.
 */
@Component
@Lazy
public class PooledSessionFactory implements IPooledSessionFactory {

    /**
     * The delegate for every lifecycle callback. It is set once in the constructor and shared by
     * all keys of the pool.
     */
    IS2SSessionFactory m_sessionFactory;

    @Autowired
    public PooledSessionFactory(IS2SSessionFactory sessionFactory) {
        m_sessionFactory = sessionFactory;
    }

    @Override
    public PooledObject<SessionInfo> makeObject(IDatasourceIdentifier key) throws Exception {
        // A pool entry for key X therefore always holds a session opened for X's datasource id.
        // Any exception from createSession reaches the pool's borrow call.
        SessionInfo session = m_sessionFactory.createSession(key.getDatasourceId());
        // DefaultPooledObject lets the pool track the session's state and timestamps for eviction
        // and statistics.
        PooledObject<SessionInfo> result = new DefaultPooledObject<>(session);

        return result;
    }

    @Override
    public void destroyObject(IDatasourceIdentifier key, PooledObject<SessionInfo> poolObject) throws Exception {
        SessionInfo session = unwrapSessionId(poolObject);
        m_sessionFactory.destroySession(session);
    }

    @Override
    public boolean validateObject(IDatasourceIdentifier key, PooledObject<SessionInfo> poolObject) {
        SessionInfo session = unwrapSessionId(poolObject);
        // If this returns false, the pool destroys the session rather than lending or keeping it,
        // whenever the pool config enables testing.
        return m_sessionFactory.validateSession(session);
    }

    @Override
    public void activateObject(IDatasourceIdentifier key, PooledObject<SessionInfo> poolObject) throws Exception {
        SessionInfo session = unwrapSessionId(poolObject);
        m_sessionFactory.activateSession(session);
    }

    @Override
    public void passivateObject(IDatasourceIdentifier key, PooledObject<SessionInfo> poolObject) throws Exception {
        SessionInfo session = unwrapSessionId(poolObject);
        // The pool calls this when a session is returned, so a returned session is idled before
        // another borrower can get it.
        m_sessionFactory.idleSession(session);
    }

    private SessionInfo unwrapSessionId(PooledObject<SessionInfo> poolObject) {
        return poolObject.getObject();
    }
}
