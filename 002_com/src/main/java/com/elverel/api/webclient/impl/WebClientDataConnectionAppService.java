package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CheckConnectionViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionTypeListViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionTypeViewModel;
import com.elverel.app.vizportal.exceptions.VizportalException;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class contains the logic to respond to WebClient remoting requests for data connection APIs.
 * Update methods return a viewmodel that holds the id of the started asynchronous job.
 */
@ApiRegistry(teamAlias = "connectivity")
@WebClientApiMethodCollection
public class WebClientDataConnectionAppService {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientDataConnectionAppService.class);
    final IDataConnectionService m_dataConnectionService;
    private final IAsyncJobService m_asyncJobService;
    final WebClientCommon m_webClientCommon;
    final WebClientSerializer m_webClientSerializer;

    @Autowired
    public WebClientDataConnectionAppService(
            IDataConnectionService dataConnectionService,
            IAsyncJobService asyncJobService,
            WebClientCommon webClientCommon, 
            WebClientSerializer webClientSerializer) {
        m_dataConnectionService = dataConnectionService;
        m_asyncJobService = asyncJobService;
        m_webClientCommon = webClientCommon;
        m_webClientSerializer = webClientSerializer;
    }
 
    /**
     * Updates a set of connections with new values. The update runs as an asynchronous job; failures for
     * single connections are recorded in the job's result.
     * 
     * @param user user who is making the update to connections
     * @param ids ids of unified data connections to update
     * @param server the new server value for the data connections
     * @param port the new port value for the data connections
     * @param username the new username value for the data connections
     * @param embedPassword whether to embed password for data connections
     * @param encryptedPassword the new encrypted password value for the data connections
     * @param encryptedPasswordKeyId the new key ID for the encrypted password for the data connections
     * @param usingRemoteQueryAgent whether to use remote query agent for these data connections
     * @param queryTaggingEnabled whether to enable query tagging for these data connections
     */
    @ApiRegistry(teamAlias = "connectivity",
            criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"SOLR", "SessionService", "FileServer", "FlowService", "FlowDocumentService", "Postgres"},
            supports = "AccessRemoteDatabase")
    @RemotedMethod
    @Instrumented("api.webClient.updateConnections")
    public ActionIdViewModel updateConnections(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) final List<String> ids,
            @PayloadParameter(value = "server", required = false) final String server,
            @PayloadParameter(value = "port", required = false) final String port,
            @PayloadParameter(value = "username", required = false) final String username,
            @PayloadParameter(value = "embedPassword", required = false) final Boolean embedPassword,
            @PayloadParameter(value = "encryptedPassword", required = false) final String encryptedPassword,
            @PayloadParameter(value = "encryptedPasswordKeyId", required = false) final String encryptedPasswordKeyId,
            @PayloadParameter(value = "usingRemoteQueryAgent", required = false) final Boolean usingRemoteQueryAgent,
            @PayloadParameter(value = "queryTaggingEnabled", required = false) final Boolean queryTaggingEnabled)  {
        // convert to the proper id list
        final List<Integer> unifiedDataConnectionIds = WebClientAppUtils.fromListOfStrings(ids);
        // Stays null when the job cannot be started, and that null id is what the caller receives.
        Integer jobId = null;
        try {
            // run the update as an async job and return its id
            jobId = m_asyncJobService.start(user, new IAsyncWorker() {
                public IAsyncJob.Type getType() {
                    return IAsyncJob.Type.EDIT_CONNECTIONS;
                }

                public void execute(IJobProgressHandler jobProgress) throws Exception {
                    // Collects one entry per connection that failed; it is always serialized into
                    // the job status, even when empty.
                    BatchedVoidActionResultViewModel result = new BatchedVoidActionResultViewModel();

                    String decryptedPassword = null;
                    // The password is decrypted inside the job, not before it starts, so a
                    // decryption failure fails the job rather than the request. It is decrypted
                    // only when embedPassword is exactly TRUE; a null embedPassword counts as not
                    // embedding, and decryptedPassword stays null.
                    if (encryptedPassword != null && Boolean.TRUE.equals(embedPassword)) {
                        decryptedPassword = m_webClientCommon.decrypt(encryptedPasswordKeyId, encryptedPassword, true);
                    }
                    // update connections and get map from single data connection ids to exceptions that were caught
                    final Map<Integer, Exception> exceptions;
                    try {
                        // Unified ids are mapped to data connection ids inside the job, so errors
                        // from that lookup are reported through the job status too.
                        exceptions = m_dataConnectionService.updateConnections(
                                jobProgress,
                                user,
                                m_dataConnectionService.getDataConnectionIdsFromUnifiedDataConnectionIds(unifiedDataConnectionIds), 
                                server,
                                port,
                                username,
                                embedPassword,
                                decryptedPassword,
                                true,
                                usingRemoteQueryAgent,
                                queryTaggingEnabled);
                    } catch (DomainException e) {
                        // The error is written into the job status before rethrowing so the client
                        // gets a structured error code; a DomainException keeps its own code.
                        jobProgress.setDetailedStatus(m_webClientSerializer.createWebClientErrorResponse(e.getErrorCode().getErrorCode(), e.getMessage()));
                        // Rethrowing is what marks the job as failed; swallowing here would let
                        // the job end as successful with an error status.
                        throw e;
                    } catch (Exception e) {
                        // Any other exception is reported as UNEXPECTED_ERROR_OCCURRED with its
                        // message, then rethrown like the domain case.
                        jobProgress.setDetailedStatus(m_webClientSerializer.createWebClientErrorResponse(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(), e.getMessage()));
                        throw e;
                    }

                    // record each failed data connection id with its exception
                    for (Integer dcId : exceptions.keySet()) {
                        // Failures are keyed by the data connection id as a string, not by the
                        // unified id the caller sent.
                        result.recordException(dcId.toString(), exceptions.get(dcId));
                    }

                    // The result is serialized into the job status before the failure check below,
                    // so the client can still read which connections failed when the job ends as
                    // failed.
                    jobProgress.setDetailedStatus(m_webClientSerializer.serializeResultObject(result));

                    // fail the job if any connection could not be updated
                    int errorCount = result.getErrors().size();
                    // A single failed connection fails the whole job, even if the rest were
                    // updated. An empty exception map lets the job succeed.
                    if (errorCount > 0) {
                        throw new VizportalException(VizportalErrorCode.ASYNC_JOB_FAILED);
                    }
                }});
        } catch (IllegalStateException e) {
            // the job could not be started; log it and return a null job id
            m_logger.info(e.getMessage());
        }
        
        // jobId is null here if start threw IllegalStateException; the request itself does not
        // fail in that case.
        return new ActionIdViewModel(jobId);
    }

    /**
     * Check a connection.
     * 
     * @param user user who is checking the connection
     * @param id unified data connection id to check
     * @param server the server value for the data connections
     * @param port the port value for the data connections
     * @param username the username value for the data connections
     * @param embedPassword whether the data connection's password is embedded
     * @param encryptedPassword the encrypted password value for the data connections
     * @param encryptedPasswordKeyId the key ID for the encrypted password for the data connections
     */
    @ApiRegistry(teamAlias = "connectivity",
                 criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
                 dependencies = {"SOLR", "SessionService", "FileServer", "oauth-service", "GALOP", "Postgres"},
                 supports = "AccessRemoteDatabase")
    @RemotedMethod
    @Instrumented("api.webClient.checkConnection")
    public CheckConnectionViewModel checkConnection(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) final String id,
            @PayloadParameter(value = "server", required = false) final String server,
            @PayloadParameter(value = "port", required = false) final String port,
            @PayloadParameter(value = "username", required = false) final String username,
            @PayloadParameter(value = "embedPassword", required = false) final Boolean embedPassword,
            @PayloadParameter(value = "encryptedPassword", required = false) final String encryptedPassword,
            @PayloadParameter(value = "encryptedPasswordKeyId", required = false) final String encryptedPasswordKeyId)  {

        // Same rule as in updateConnections, but here decryption runs in the request, so a failure
        // reaches the caller directly.
        String decryptedPassword = null;
        if (encryptedPassword != null && Boolean.TRUE.equals(embedPassword)) {
            decryptedPassword = m_webClientCommon.decrypt(encryptedPasswordKeyId, encryptedPassword, true);
        }
        
        // Passed to checkConnection and returned in the view model next to the boolean result.
        List<String> errors = new ArrayList<String>();
        // The caller sends a unified id as a string; it is parsed and then mapped to a data
        // connection id before the check.
        int dataConnectionId = m_dataConnectionService.getDataConnectionIdFromUnifiedDataConnectionId(UtilMethods.fromString(id));
        boolean result = m_dataConnectionService.checkConnection(user, dataConnectionId, server, port, username, embedPassword, decryptedPassword, errors);

        return new CheckConnectionViewModel(result, errors);
    }
    
    /**
     * Gets a page of the data connection types supported by the server, with their localized display names.
     * 
     * @param user user who is getting the list of data connection types
     * @param effectiveLocalization the localization context within which to make the request
     * @param pagingParams the requested page
     * @param filterParams the filter to apply
     * @param sortOrderClauses the sort order to apply
     * @return the page of items
     */
    @ApiRegistry(teamAlias = "connectivity",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 dependencies = {"SOLR", "Postgres"},
                 supports = "AccessRemoteDatabase")
    @RemotedMethod
    @Instrumented("api.webClient.getDataConnectionTypes")
    public DataConnectionTypeListViewModel getDataConnectionTypes(IAuthenticatedUser user, LocalizationInfo effectiveLocalization, 
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams, 
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams, 
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // Filter, sort and paging may each be null because they are optional payload parameters;
        // they are handed to ObjectMapper as received.
        PageOfItems<String> pageOfItems = m_dataConnectionService.getDataConnectionTypes(user, 
                ObjectMapper.mapFilterParams(filterParams), 
                ObjectMapper.mapSortOrderClauses(sortOrderClauses), 
                ObjectMapper.mapPagingParams(pagingParams));
        List<DataConnectionTypeViewModel> viewModels = new ArrayList<DataConnectionTypeViewModel>();
        for (String dc : pageOfItems.itemsInPage) {
            DataConnectionTypeViewModel model = new DataConnectionTypeViewModel(dc);
            // Looks up one display name per type on the page, in the language of the effective
            // localization.
            String friendlyName = m_dataConnectionService.getFriendlyConnectionTypeName(dc, effectiveLocalization.getLanguageCode());
            model.setConnectionTypeDisplayName(friendlyName);
            viewModels.add(model);
        }

        // Total count and the more-items flag come from the service page, not from the size of
        // viewModels.
        return new DataConnectionTypeListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
    }
}
