/*
 * Runs one query against a data source. It borrows a session from the pool for the published id,
 * then dispatches a Prepare request carrying a random query id, the query text, the metadata and
 * the client context, and wraps the prepared query in a result iterator. execute, getResults and
 * close synchronize on the command itself. cancel locks only the separate latch object, so it can
 * act while execute waits on the Prepare dispatch, and once prepare succeeds cancel has no effect.
 * Failures that the evaluator marks as session-invalidating set a flag that makes close invalidate
 * the session rather than return it.
 */
package com.elverel.controller.dataserver.servicecommands;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.DataServiceReply;
import com.elverel.controller.dataserver.DatasourceIdentifier;
import com.elverel.controller.dataserver.ISessionCreator;
import com.elverel.controller.dataserver.SessionInfo;
import com.elverel.controller.dataserver.errorhandling.FailureEvaluator;
import com.elverel.controller.dataserver.errorhandling.StatusExceptionTranslator;
import com.elverel.controller.dataserver.resultstream.IResultIterator;
import com.elverel.controller.dataserver.resultstream.PooledResultIteratorFactory;
import com.elverel.controller.dataserver.resultstream.QueryId;
import com.elverel.controller.dataserver.sessionpool.SessionPool;
import com.elverel.controller.dataserver.sessionpool.SessionPoolItem;
import com.elverel.controller.dataserver.sessionservice.CreateActionType;
import com.elverel.controller.dataserver.sessionservice.DispatchActionType;
import com.elverel.controller.dataserver.sessionservice.IRequestDispatcher;
import com.elverel.controller.dataserver.sessionservice.Parameters;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Single use command that borrows a session from the session pool, prepares a query on it and
 * exposes the results through an iterator.
 * 
 * Clients are expected to call execute(), do nothing with the session until getResults() is called, and can
 * then read results through the iterator. Closing the command closes the results (or releases the prepared
 * query by its ID) and then returns the session to the pool, or invalidates it if a failure marked it invalid.
 */
@Component
@Scope("prototype")
@Lazy
public class QueryCommand implements AutoCloseable
{
    private final IRequestDispatcher m_dispatcher;

    private final ISessionCreator m_sessionCreator;

    private final SessionPool m_sessionPool;

    private final PooledResultIteratorFactory m_resultFactory;

    private final StatusExceptionTranslator m_exceptionTranslator;

    private final IAppConfig m_app;

    private final FailureEvaluator m_failureEvaluator;

    /**
     * Set under the latch only when execute gets past the cancel check; assertNotExecuted and
     * getResults both key on it.
     */
    private boolean m_startedExecution = false;

    /**
     * Volatile because cancel writes it under the latch only, while execute after borrowing,
     * isCanceled and getResults read it without that lock.
     */
    private volatile Boolean m_canceled = false;

    /**
     * Besides blocking cancel, this tells close that a server-side query exists and must be
     * released by id when no iterator was created.
     */
    private boolean m_prepareQuerySucceeded = false;

    /**
     * Filled by prepareQuery under the latch and copied by cancel, so a propagated Cancel names
     * the same query and session; if cancel runs before prepareQuery fills it, the copy lacks
     * those entries.
     */
    private final Parameters m_queryParameters;

    /**
     * Once set to true it is never reset, and close reads it to choose between invalidating and
     * returning the session.
     */
    private Boolean m_sessionInvalid = false;

    Optional<IResultIterator> m_queryResult = Optional.empty();

    Optional<SessionInfo> m_borrowedSession = Optional.empty();

    Optional<QueryId> m_queryId = Optional.empty();

    Optional<Throwable> m_executeException = Optional.empty();

    /**
     * Guards the cancel flag, the start of execution and the shared parameters apart from the
     * method-level monitor, so cancel does not wait for a whole execute to finish.
     */
    Object m_latch = new Object();

    private Logger m_logger = LoggerFactory.getLogger(QueryCommand.class);

    /**
     * Constructs a new QueryCommand. This is a single use class.
     */
    @Autowired
    public QueryCommand(IRequestDispatcher dispatcher,
                        ISessionCreator sessionCreator,
                        SessionPool sessionPool,
                        PooledResultIteratorFactory resultFactory,
                        StatusExceptionTranslator exceptionTranslator,
                        IAppConfig appConfig,
                        FailureEvaluator failureEvaluator)
    {
        m_dispatcher = dispatcher;
        m_sessionCreator = sessionCreator;
        m_sessionPool = sessionPool;
        m_resultFactory = resultFactory;
        m_exceptionTranslator = exceptionTranslator;
        m_app = appConfig;
        m_failureEvaluator = failureEvaluator;

        m_queryParameters = new Parameters();
    }

    public synchronized void execute(int publishedId,
                                     String metadata,
                                     String query,
                                     ClientParameters clientParameters)
        throws StatusException
    {
        try {
            // The check sits inside the try, so a second execute's exception also passes through
            // the translator under executeQuery.
            assertNotExecuted();

            SessionInfo session;
            synchronized (m_latch) {
                // A cancel that arrives first makes execute a no-op and leaves m_startedExecution
                // false, so getResults then reports not-executed rather than canceled.
                if (m_canceled) {
                    return;
                }
                m_startedExecution = true;

                // borrow session
                DatasourceIdentifier datasourceId = new DatasourceIdentifier(publishedId);
                MDC.put("datasourceId", datasourceId.getKey());

                // Borrowing happens while holding the latch, so a concurrent cancel waits until
                // the session is recorded and can log it.
                session = getOrCreateSession(datasourceId);

                m_borrowedSession = Optional.of(session);
            }
            // Checked again after leaving the latch because cancel may run between borrowing and
            // preparing; the session stays recorded so close still returns it to the pool.
            if (m_canceled) {
                return;
            }

            String sessionId = session.dataServerSessionId;
            IActivity activity = ActivityTracer.instance().getActiveActivityOrNoOp();
            activity.addContextAttributes("datasessionid", session.routingId, "siteName", session.sitename);

            if (null != session.datasourceId) {
                activity.addContextAttributes("ds-id", session.datasourceId.toString());
            }

            // Prepare is dispatched outside the latch, which is the window in which cancel can set
            // its flag and propagate a Cancel request.
            QueryId queryId = prepareQuery(sessionId, metadata, query, clientParameters);

            // once this flag is set the command can no longer be canceled
            synchronized (m_latch) {
                m_prepareQuerySucceeded = true;
            }

            // If the factory throws here, m_prepareQuerySucceeded is already true and
            // m_queryResult stays empty, so close releases the query by id instead.
            m_queryResult = Optional.of(m_resultFactory.createNew(session, queryId.getIdentifier()));
        }
        catch (Throwable t) {
            // Once canceled, an exception from the interrupted work is only logged and execute
            // returns normally, leaving getResults to report the cancel.
            if (isCanceled()) {
                m_logger.info("Command was cancelled and ended with exception.", t);
            } else {
                m_executeException = Optional.of(t);
                throw m_exceptionTranslator.translate(t, "executeQuery");
            }
        }
    }

    public void cancel()
    {
        synchronized (m_latch) {
            if (m_prepareQuerySucceeded) {
                // we can only cancel a command while it is asynchronously in PrepareQuery
                return;
            }

            m_canceled = true;

            // Propagation is behind a feature flag; the copy keeps removals from touching the
            // parameters the running Prepare was given.
            if (m_app.getBool("features.gRPCPropagateCancel")) {
                Parameters cancelParameters = new Parameters(m_queryParameters);
                // no need to pass things we already know
                cancelParameters.remove("query");
                cancelParameters.remove("metadata-records");

                m_dispatcher.dispatch(DispatchActionType.Cancel, cancelParameters);
            }

            if (m_borrowedSession.isPresent()) {
                m_logger.info("Query command was cancelled by client for session [{}]", m_borrowedSession.get());
            } else {
                m_logger.info("Query command was cancelled by client before session was borrowed");
            }
        }
    }

    /**
     * The checks run in order, so a command canceled before it started reports not-executed, and
     * one whose execute threw reports that results are missing.
     */
    public synchronized IResultIterator getResults()
        throws IllegalCommandStateException
    {
        if (!m_startedExecution) {
            throw IllegalCommandStateException.getBuilder()
                                              .withDescription("Results are not available until after a command has been executed")
                                              .withCommandName(QueryCommand.class.getName())
                                              .build();
        }

        if (m_canceled) {
            throw IllegalCommandStateException.getBuilder()
                                              .withDescription("Results are not available for a canceled command")
                                              .withCommandName(QueryCommand.class.getName())
                                              .build();
        }

        if (!m_queryResult.isPresent()) {
            throw IllegalCommandStateException.getBuilder()
                                              .withDescription("Results are not available when they should be")
                                              .withCommandName(QueryCommand.class.getName())
                                              .build();
        }

        return m_queryResult.get();
    }

    public boolean isCanceled()
    {
        return m_canceled;
    }

    public boolean startedExecution()
    {
        return m_startedExecution;
    }

    private void assertNotExecuted()
        throws IllegalCommandStateException
    {
        if (m_startedExecution) {
            throw IllegalCommandStateException.getBuilder()
                                              .withDescription("Command can only be executed once and has already been started")
                                              .withCommandName(QueryCommand.class.getName())
                                              .build();
        }
    }

    private QueryId prepareQuery(String sessionId, String metadata, String query, ClientParameters clientParameters)
        throws StatusException
    {
        try {
            // Stored before the dispatch so close can release the prepared query by this id.
            QueryId queryId = QueryId.newRandomId("dataSourceQueryService_");
            m_queryId = Optional.of(queryId);

            synchronized (m_latch) {
                m_queryParameters.put("id", queryId.getIdentifier());
                m_queryParameters.put("session-id", sessionId);
                m_queryParameters.put("query", query);
                m_queryParameters.put("metadata-records", metadata);

                // clientParameters
                String queryCategory = clientParameters.getQueryCategory();
                // A null or empty category is still sent, with the value Unknown.
                if (queryCategory != null && !queryCategory.isEmpty()) {
                    m_queryParameters.put("query-category", queryCategory);
                } else {
                    m_queryParameters.put("query-category", "Unknown");
                }

                String loggingCtx = clientParameters.getPackedLoggingContext();
                // The packed context is empty when no client fields are set, and then no
                // logging-ctx entry is sent at all.
                if (loggingCtx != null && !loggingCtx.isEmpty()) {
                    m_queryParameters.put("logging-ctx", loggingCtx);
                }
            }

            DataServiceReply reply = m_dispatcher.dispatch(DispatchActionType.Prepare, m_queryParameters);

            // Classified before being thrown so that a session-invalidating failure still marks
            // the session for close.
            if (reply.isFailure()) {
                classifyFailure(reply.getFailure());
                throw reply.getFailure();
            }
            return queryId;
        }
        catch (Throwable t) {
            // Every failure here, including the dispatched one, is translated under the Prepare
            // action name, and execute's catch then translates it again under executeQuery.
            throw m_exceptionTranslator.translate(t, DispatchActionType.Prepare.toString());
        }
    }

    /**
     * The pool answers with either an error or session info; whichever is present is unwrapped
     * with get, and any throwable is translated under the Create action name.
     */
    private SessionInfo getOrCreateSession(DatasourceIdentifier datasourceId)
        throws StatusException
    {
        try {
            SessionPoolItem borrowResponse = m_sessionPool.borrowSession(datasourceId);
            if (borrowResponse.isError()) {
                throw borrowResponse.getError().get();
            } else {
                return borrowResponse.getSessionInfo().get();
            }
        }
        catch (Throwable t) {
            throw m_exceptionTranslator.translate(t, CreateActionType.Create.toString());
        }
    }

    /**
     * Releases the query side first, then returns or invalidates the session, then clears the
     * optionals so a repeated close finds nothing left to release.
     */
    @Override
    public synchronized void close()
    {
        if (m_queryResult.isPresent()) {
            IResultIterator resultIterator = m_queryResult.get();

            // the resultIterator can potentially have data, currently or if queried, so close it.
            try {
                resultIterator.close();
            }
            catch (Exception ex) {
                m_logger.warn("Error trying to close query result while closing QueryCommand");

                // A failed close only counts toward invalidation when the iterator itself recorded
                // a data service failure.
                if (resultIterator.hasFailure()) {
                    classifyFailure(resultIterator.getFailure().get());
                }
            }
        } else if (m_prepareQuerySucceeded && m_queryId.isPresent()) {
            Parameters releaseStringTable = new Parameters();
            releaseStringTable.put("id", m_queryId.get().getIdentifier());
            releaseStringTable.put("session-id", m_borrowedSession.get().dataServerSessionId);

            DataServiceReply reply = m_dispatcher.dispatch(DispatchActionType.Release, releaseStringTable);
            if (reply.isFailure()) {
                m_logger.warn("Error trying to close query result by query id while closing QueryCommand", reply.getFailure());

                classifyFailure(reply.getFailure());
            }
        }

        if (m_borrowedSession.isPresent()) {
            // return or invalidate session
            SessionInfo session = m_borrowedSession.get();

            try {
                // Failures classified during prepare, release or iterator close all feed this
                // flag, which is why the query side is closed before this branch.
                if (m_sessionInvalid) {
                    m_logger.info("Invalidating session: {}", session);
                    m_sessionPool.invalidateSession(new DatasourceIdentifier(session.getDatasourceId()), session);
                } else {
                    m_logger.debug("Returning session: {}", session);
                    m_sessionPool.returnSession(new DatasourceIdentifier(session.getDatasourceId()), session);
                }
            }
            catch (Exception ex) {
                m_logger.warn("Error trying to return or invalidate borrowed query while closing QueryCommand", ex);
            }
        }

        m_queryResult = Optional.empty();
        m_queryId = Optional.empty();
        m_borrowedSession = Optional.empty();
    }

    /**
     * Only ever sets the flag, so a later failure that does not invalidate cannot undo an earlier
     * invalidation.
     */
    private void classifyFailure(DataServiceFailure failure)
    {
        if (invalidatesSession(failure)) {
            m_sessionInvalid = true;
        }
    }

    /**
     * The decision rests wholly with the failure evaluator's verdict for this failure.
     */
    private boolean invalidatesSession(DataServiceFailure failure)
    {
        return m_failureEvaluator.evaluateFailure(failure).invalidatesSession();
    }

}
