/*
 * Keyed session pool over a GenericKeyedObjectPool, built from the pool config and the pooled
 * session factory. borrowSession never throws. It wraps either the session or the failure in a
 * SessionPoolItem, and an exhausted pool becomes a SessionPoolExhaustedException. After each
 * borrow attempt it may log pool statistics as JSON, as set by the logging config. Each borrowed
 * session must go back through returnSession or invalidateSession under the same datasource key.
 */
package com.elverel.controller.dataserver.sessionpool;

import com.google.gson.JsonObject;
import com.elverel.controller.dataserver.IDatasourceIdentifier;
import com.elverel.controller.dataserver.SessionInfo;
import com.elverel.controller.dataserver.appconfig.IConfigReader;
import com.elverel.controller.dataserver.appconfig.SessionPoolLoggingConfig;

import java.util.NoSuchElementException;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see ISessionPool
 */
@Component
@Lazy
public class SessionPool implements ISessionPool {

    private Logger m_logger = LoggerFactory.getLogger(SessionPool.class);

    private final GenericKeyedObjectPool<IDatasourceIdentifier, SessionInfo> m_pool;
    private final SessionPoolLoggingConfig m_loggingConfig;

    @Autowired
    public SessionPool(IConfigReader configReader, IPooledSessionFactory sessionFactory) {
        // Builds the pool from the reader's pool config. The second constructor accepts a pool
        // that has already been built.
        this(configReader, new GenericKeyedObjectPool<IDatasourceIdentifier, SessionInfo>(
                sessionFactory, configReader.getSessionPoolConfig()));
    }

    public SessionPool(IConfigReader configReader, GenericKeyedObjectPool<IDatasourceIdentifier, SessionInfo> objectPool) {
        m_pool = objectPool;
        // The logging config is read once here and not refreshed.
        m_loggingConfig = configReader.getSessionPoolLoggingConfig();
    }

    /**
     * Get a connection (session id) from the pool
     * @return a connection object from the pool or
     * an exception that occured when trying to get an item from the pool.
     */
    @Override
    public SessionPoolItem borrowSession(IDatasourceIdentifier datasourceId) {
        SessionPoolItem result;

        try {
            // Depending on the pool config, this can block until the configured maximum wait
            // passes when no session is free for the key.
            SessionInfo sessionInfo = m_pool.borrowObject(datasourceId);
            result = new SessionPoolItem(sessionInfo);

            // The routing id stays in this thread's MDC after return, so it tags later log lines
            // on the thread.
            MDC.put("datasessionid", sessionInfo.getRoutingId());
            m_logger.debug("Borrowed session {}", sessionInfo);
        } catch (NoSuchElementException ex) {
            // Commons Pool throws NoSuchElementException when it cannot supply an object, for
            // example after waiting past the maximum wait. With a maximum wait of 30, the message
            // ends in "after a timeout of 30".
            SessionPoolException outer = SessionPoolExhaustedException.getBuilder()
                    .withDescription("Could not borrow session because session pool is exhausted")
                    .withDatasourceId(datasourceId)
                    .withWaitTimeExceededMillis(m_pool.getMaxWaitMillis())
                    .withCause(ex)
                    .build();
            result = new SessionPoolItem(outer);
        } catch (Exception ex) {
            // Any other exception from the pool is returned as the item's error
            result = new SessionPoolItem(ex);
        }

        // borrowedCount counts successful borrows over the pool's lifetime. With a frequency of
        // 100, statistics are logged at borrows 100, 200 and so on. A failed borrow leaves the
        // count unchanged, so it can log again at the same count.
        if (m_loggingConfig.shouldListAll()
                && (m_pool.getBorrowedCount() % m_loggingConfig.getListAllFrequency() == 0)) {
            logPoolInfo();
        }

        return result;
    }

    /**
     * Return a connection to the pool
     */
    @Override
    public void returnSession(IDatasourceIdentifier datasourceId, SessionInfo sessionInfo) {
        // The pool passivates the session through the factory before it can be lent again.
        m_pool.returnObject(datasourceId, sessionInfo);
        m_logger.debug("Returned session {}", sessionInfo);
    }

    /**
     * Invalidate a connection, which means it will be dropped from the pool
     */
    @Override
    public void invalidateSession(IDatasourceIdentifier datasourceId, SessionInfo sessionInfo) throws Exception {
        // The pool destroys the session through the factory, and it is not lent again.
        m_pool.invalidateObject(datasourceId, sessionInfo);
        m_logger.debug("Invalidated session {}", sessionInfo);
    }

    private void logPoolInfo() {
        // The check skips building the JSON when info logging is off.
        if (m_logger.isInfoEnabled()) {
            JsonObject json = new JsonObject();

            JsonObject poolSummary = new JsonObject();
            json.add("SessionPoolSummary", poolSummary);
            poolSummary.addProperty("numActive", m_pool.getNumActive());
            poolSummary.addProperty("numIdle", m_pool.getNumIdle());
            poolSummary.addProperty("numWaiters", m_pool.getNumWaiters());
            poolSummary.addProperty("borrowedCount", m_pool.getBorrowedCount());
            poolSummary.addProperty("createdCount", m_pool.getCreatedCount());
            poolSummary.addProperty("meanActiveTimeMillis", m_pool.getMeanActiveTimeMillis());
            poolSummary.addProperty("meanBorrowWaitTimeMillis", m_pool.getMeanBorrowWaitTimeMillis());
            poolSummary.addProperty("meanIdleTimeMillis", m_pool.getMeanIdleTimeMillis());

            // Emits the whole summary as a single JSON log line.
            m_logger.info(json.toString());
        }
    }
}
