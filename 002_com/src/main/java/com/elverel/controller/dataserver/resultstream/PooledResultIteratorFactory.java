package com.elverel.controller.dataserver.resultstream;

import com.elverel.controller.dataserver.SessionInfo;
import com.elverel.controller.dataserver.appconfig.IConfigReader;
import com.elverel.controller.dataserver.appconfig.ResultStreamConfig;
import com.elverel.controller.dataserver.sessionservice.IRequestDispatcher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * A factory that gives the caller the ability to create result iterators using the pooled result stream configuration.
 * Centralizes creation so that the same dispatcher can be reused.
 */
@Component
@Lazy
public class PooledResultIteratorFactory {

    private final IRequestDispatcher m_dispatcher;
    private final ResultStreamConfig m_streamConfig;

    /**
     * Creates a result iterator factory with configuration and dispatcher to increase reusability.
     *
     * @param dispatcher Dispatcher injected by spring, used to retrieve the results.
     * @param configReader Reads configuration data.
     */
    @Autowired
    public PooledResultIteratorFactory(
            IRequestDispatcher dispatcher,
            IConfigReader configReader)
    {
        m_dispatcher = dispatcher;
        // Reads the PooledResultStream section once, at construction. Its chunk size can differ
        // from ResultIteratorFactory's, and later config changes are not seen here.
        m_streamConfig = configReader.getResultStreamConfig(ResultStreamConfig.ConfigConstants.PooledResultStream);
    }

    /**
     * Create new result iterator based on a session and the query id.  Each call to next
     * fetches more results through the dispatcher.
     *
     * @param session DataService Session Id
     * @param queryId DataService Query Id
     * @return The dataService result iterator
     */
    public IResultIterator createNew(SessionInfo session, String queryId)
    {
        // executeQuery is always false, so this only fetches an existing stream. It never asks for
        // the query to be executed.
        return new ResultIterator(session, new QueryId(queryId), m_dispatcher, m_streamConfig, false);
    }

}
