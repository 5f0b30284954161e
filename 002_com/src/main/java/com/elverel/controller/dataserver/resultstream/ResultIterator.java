package com.elverel.controller.dataserver.resultstream;

import com.elverel.controller.dataserver.DataServerSuccess;
import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.DataServiceReply;
import com.elverel.controller.dataserver.IQueryResultData;
import com.elverel.controller.dataserver.SessionInfo;
import com.elverel.controller.dataserver.appconfig.ResultStreamConfig;
import com.elverel.controller.dataserver.sessionservice.DispatchActionType;
import com.elverel.controller.dataserver.sessionservice.IRequestDispatcher;
import com.elverel.controller.dataserver.sessionservice.Parameters;
import com.elverel.server.status.reporting.HttpStatusCode;

import java.util.NoSuchElementException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iterating through the DataService query results, Not a thread safe implementation.
 */
public class ResultIterator implements IResultIterator
{
    /**
     * The dispatcher used to retrieve and release the results.
     */
    protected final IRequestDispatcher m_dispatcher;

    /**
     * A hold on the session info for this iterator instance.
     * This allows the iterator to release the query.
     */
    protected final SessionInfo m_session;

    /**
     * The query Id, associated with the object for this iterator.
     * This allows the iterator to release the query.
     */
    protected final QueryId m_queryId;

    /**
     * The number of rows to retrieve when more rows are located.
     */
    protected final Integer m_chunkSize;

    /**
     * Determines if more results exist to be retrieved.
     */
    protected boolean m_hasNext = true;

    /**
     * Indicates that a clean up operation was already attempted,
     * so that the query is released only once.
     */
    protected boolean m_cleaned = false;

    /**
     * Indicates that the query should be executed when results are requested.
     */
    protected boolean m_executeQuery = false;

    /**
     * When a failure occures, store the reason it occured.
     * This allows the caller to distinguish normal completion
     * from a streaming failure.
     */
    protected Optional<DataServiceFailure> m_failure = Optional.empty();

    /** Writes messages out to the configured log. */
    private Logger m_logger = LoggerFactory.getLogger(ResultIterator.class);


    /**
     * Creates a result iterator for the given session and query,
     * fetching chunks of the configured size.
     */
    public ResultIterator(
        SessionInfo session,
        QueryId queryId,
        IRequestDispatcher dispatcher,
        ResultStreamConfig config,
        boolean executeQuery    // set true to execute query before asking for chunks on
                                // specify false to fetch existing stream
    )
    {
        m_session = session;
        m_queryId = queryId;
        m_dispatcher = dispatcher;
        m_executeQuery = executeQuery;
        // Read once, then sent as the "size" parameter with every chunk request.
        m_chunkSize = config.getResultIteratorChunkSize();

        m_logger.debug("Created result iterator [session = {}, queryId={}]", session, queryId);
    }

    /**
     * Determines if the iterator has more values.
     */
    public boolean hasNext()
    {
        // This does not fetch anything. It is true before the first next() call, even if the
        // stream turns out to be empty.
        return m_hasNext;
    }

    /**
     * Retrieves the next results, and properly advances the state of this result iterator.
     */
    public IQueryResultData next() throws java.util.NoSuchElementException
    {
        DataServerSuccess success = null;
        try
        {
            // Each call makes exactly one dispatch for one chunk, even after hasNext has become
            // false.
            success = getResultsDat(m_session.dataServerSessionId, m_queryId.getIdentifier());
        }
        catch(Exception inner)
        {
            // The failure is wrapped to fit the Iterator contract, and the original is kept as the
            // cause. hasFailure reports a dispatcher failure recorded in getResultsDat.
            NoSuchElementException outer = new NoSuchElementException("There was an error dispatching get results");
            outer.initCause(inner);

            // Don't let the resource leak when an error happens.
            cleanup();
            throw outer;
        }

        // Only 202 Accepted means more chunks follow. Any other code marks this as the last chunk,
        // but its data is still returned.
        if(!(success.getHttpResponseCode() == HttpStatusCode.SC_ACCEPTED.getCode()))
        {
            m_hasNext = false;
            m_logger.debug("No further results [session = {}, queryId={}]", m_session, m_queryId);
        }

        return success.getQueryResult();
    }

    /**
     * Retrieves a chunk of results from DataService
     */
    protected DataServerSuccess getResultsDat(
            String sessionId,
            String queryId) throws Exception
    {
        Parameters stringTable = new Parameters();
        stringTable.put("id", queryId);
        stringTable.put("session-id", sessionId);
        stringTable.put("size", m_chunkSize.toString());

        if(m_executeQuery)
        {
            // This is sent with every chunk request this iterator makes, not just the first one.
            stringTable.put("executeQuery", "true");
        }

        DataServiceReply reply = this.m_dispatcher.getResults(stringTable);
        if (reply.isFailure())
        {
            // The failure is recorded before throwing, so that hasFailure still reports it after
            // next() converts the exception.
            m_failure = Optional.ofNullable(reply.getFailure());
            throw reply.getFailure();
        }

        return reply.getSuccess();
    }

    /**
     * Disposes the query stream and cleans up the iterator
     */
    protected void cleanup()
    {
        // See if cleanup must be dispatched.
        if(!m_cleaned)
        {
            // Iteration stops before the release is attempted, so hasNext is false even if the
            // release fails.
            m_hasNext = false;
            try
            {
                releaseQuery(m_session.dataServerSessionId, m_queryId.getIdentifier());
            }
            catch (Exception ex)
            {
                // A failed release is logged, not rethrown.
                m_logger.error("Result iterator failed to release query.", ex);
            }
            // This is set whether or not the release succeeded, so the release is never retried
            // and a repeated close does nothing.
            m_cleaned = true;
        }
    }

    /**
     * Releases a DataService query.
     * @return The success reply of the release request.
     */
    protected DataServerSuccess releaseQuery(
            String sessionId,
            String queryId) throws Exception
    {
        Parameters releaseStringTable = new Parameters();
        releaseStringTable.put("id", queryId);
        releaseStringTable.put("session-id", sessionId);

        DataServiceReply reply = this.m_dispatcher.dispatch(DispatchActionType.Release, releaseStringTable);
        if (reply.isFailure())
        {
            // A failed release is also recorded, so hasFailure can become true after close even
            // though every chunk was read.
            m_failure = Optional.ofNullable(reply.getFailure());
            throw reply.getFailure();
        }
        m_logger.debug("Released query [sessionid = {}, queryId={}]", sessionId, queryId);
        return reply.getSuccess();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws Exception {
        // The release happens at most once, whether close, a failed next, or both come first.
        cleanup();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasFailure() {
        return m_failure.isPresent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<DataServiceFailure> getFailure() {
        return m_failure;
    }
}
