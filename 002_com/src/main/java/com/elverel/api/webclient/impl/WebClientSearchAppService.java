/*
 * Starts a search-index rebuild as an asynchronous job and returns the job's action id to the web
 * client. The constructor receives the search, job and serializer services. rebuildSearchIndex
 * builds an anonymous worker and hands it to the job service. When the worker runs, it calls the
 * search service's rebuild with the job's progress handler. On failure it writes a serialized
 * error response into the job's detailed status and rethrows. If starting the job throws
 * IllegalStateException, the error is only logged and the view model carries a null id.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Application service for WebClient search methods.
 */
@ApiRegistry(teamAlias = "ssasContentManagement")
@WebClientApiMethodCollection
public class WebClientSearchAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(WebClientSearchAppService.class);

    private final ISearchService m_searchService;
    private final IAsyncJobService m_asyncJobService;
    private final WebClientSerializer m_webClientSerializer;

    @Autowired
    public WebClientSearchAppService(ISearchService searchService, IAsyncJobService asyncJobService,
            WebClientSerializer webClientSerializer)
    {
        m_searchService = searchService;
        m_asyncJobService = asyncJobService;
        m_webClientSerializer = webClientSerializer;
    }

    //
    // Global methods
    //

    /**
     * Rebuild search indexes for all content.
     * @param user The user requesting the rebuild
     * @return An action id view model of the rebuild
     */
    @RemotedMethod
    @Instrumented("api.webClient.rebuildSearchIndex")
    public ActionIdViewModel rebuildSearchIndex(final IAuthenticatedUser user)
    {
        // Stays null when start throws, so the returned view model then holds a null action id.
        Integer actionId = null;

        // Start the async rebuild job
        try
        {
            // The job is started on behalf of the requesting user, and the worker captures that
            // same user for the rebuild call.
            actionId = m_asyncJobService.start(user, new IAsyncWorker()
            {
                @Override
                public void execute(final IJobProgressHandler jobProgress) throws Exception
                {
                    try
                    {
                        m_searchService.rebuildIndexes(user, jobProgress);
                    }
                    catch (DomainException ex)
                    {
                        // A domain failure keeps its own error code in the serialized status, so
                        // the client can show the specific cause; rethrowing still lets the job
                        // service see the failure.
                        jobProgress.setDetailedStatus(m_webClientSerializer.createWebClientErrorResponse(ex.getErrorCode().getErrorCode(), ex.getMessage()));
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        // Any other exception is reported with the generic unexpected-error code
                        // and the exception's message.
                        jobProgress.setDetailedStatus(m_webClientSerializer.createWebClientErrorResponse(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(), ex.getMessage()));
                        throw ex;
                    }
                }

                @Override
                public IAsyncJob.Type getType()
                {
                    // Tags the job as a search-index rebuild for the job service.
                    return IAsyncJob.Type.REBUILD_SEARCH_INDEX;
                }
            });
        }
        catch (IllegalStateException e)
        {
            // The job could not be started; log it and return an empty action id
            m_logger.info(e.getMessage());
        }

        return new ActionIdViewModel(actionId);
    }
}
