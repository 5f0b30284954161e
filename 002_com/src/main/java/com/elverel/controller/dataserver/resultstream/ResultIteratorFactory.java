package com.elverel.controller.dataserver.resultstream;

import com.elverel.controller.dataserver.SessionInfo;
import com.elverel.controller.dataserver.appconfig.IConfigReader;
import com.elverel.controller.dataserver.appconfig.ResultStreamConfig;
import com.elverel.controller.dataserver.sessionservice.IRequestDispatcher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * A factory that gives the caller the ability to create result iterators.
 * Centralizes creation so that the same dispatcher can be reused.
 */
@Component
// Created only when first needed.
@Lazy
public class ResultIteratorFactory
{
    private final IRequestDispatcher m_dispatcher;
    private final ResultStreamConfig m_streamConfig;

    /**
     * Creates a result iterator factory with configuration and dispatcher to increase reusability.
     * @param dispatcher Dispatcher injected by spring, used to retrieve the results.
     * @param configReader Reads configuration data.
     */
    @Autowired
    public ResultIteratorFactory(
        IRequestDispatcher dispatcher,
        IConfigReader configReader)
    {
        m_dispatcher = dispatcher;
        // Reads the ResultStream section once, at construction, and shares it with every iterator
        // this factory creates.
        m_streamConfig = configReader.getResultStreamConfig(ResultStreamConfig.ConfigConstants.ResultStream);
    }

    /**
     * Create new result iterator based on a session and the query id.  Each call to next
     *   fetches more results through the dispatcher.
     * @param session DataService Session Id
     * @param queryId DataService Query Id
     * @return The dataService result iterator
     */
    public IResultIterator createNew(SessionInfo session, String queryId)
    {
        // The default of false fetches an existing stream instead of executing the query.
        return createNew(session, queryId, false);
    }


    /**
     * Create new result iterator based on a session and the query id.  Each call to next
     *   fetches more results through the dispatcher.
     * @param session DataService Session Id
     * @param queryId DataService Query Id
     * @param executeQuery Set to true if the query should be executed when results are requested.
     * @return The dataService result iterator
     */
    public IResultIterator createNew(SessionInfo session, String queryId, boolean executeQuery)
    {
        // Every call returns a new, independent iterator. The iterators are not thread safe, but
        // they share this factory's dispatcher and configuration.
        return new ResultIterator(session, new QueryId(queryId), m_dispatcher, m_streamConfig, executeQuery);
    }

}
