/*
 * Runs as an asynchronous job that passes one keychain entry id to the data connection service's
 * OAuth update for a batch of connections, reporting through the job's progress handler. execute
 * borrows the service's data connection service and serializer; a failure of the whole call
 * becomes an error status and is rethrown, while per-connection failures are serialized into the
 * status before the job is failed.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.app.vizportal.exceptions.VizportalException;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

class UpdateConnectionsOAuthWorker implements IAsyncWorker
{
    final WebClientConnectionAuthAppService service; 
    final IAuthenticatedUser user; 
    final List unifiedDataConnectionIds; 
    final Integer keychainEntryId;
    
     UpdateConnectionsOAuthWorker( 
            WebClientConnectionAuthAppService service, 
            IAuthenticatedUser user, 
            List unifiedDataConnectionIds, 
            Integer keychainEntryId )
    {
        this.service = service; 
        this.user = user; 
        this.unifiedDataConnectionIds = unifiedDataConnectionIds; 
        this.keychainEntryId = keychainEntryId; 
    }
    
    public void execute( final IJobProgressHandler jobProgress ) throws Exception
    {
        BatchedVoidActionResultViewModel result = new BatchedVoidActionResultViewModel();
        Map<Integer, Exception> errors;
        
        try
        {
            // Unified ids are translated to data connection ids before the update; the result maps
            // integer ids to their exceptions.
            errors = service.m_dataConnectionService.updateConnectionsOAuth(jobProgress, user, 
                    service.m_dataConnectionService.getDataConnectionIdsFromUnifiedDataConnectionIds(unifiedDataConnectionIds), 
                    keychainEntryId);
        }
        catch (DomainException ex)
        {
            // A domain exception keeps its own error code in the status; any other exception is
            // reported as UNEXPECTED_ERROR_OCCURRED, and both are rethrown after the status is
            // set.
            jobProgress.setDetailedStatus(service.m_webClientSerializer.createWebClientErrorResponse(
                    ex.getErrorCode().getErrorCode(), ex.getMessage() ));
                        
            throw ex; 
        }
        catch (Exception ex)
        {
            jobProgress.setDetailedStatus(service.m_webClientSerializer.createWebClientErrorResponse(
                    CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(), ex.getMessage() ));
                        
            throw ex; 
        }
        
        for ( Integer id : errors.keySet() )
        {
            // Keys become strings, so an error under id 7 is recorded as "7".
            result.recordException(id.toString(), errors.get(id) );
        }

        jobProgress.setDetailedStatus(
                service.m_webClientSerializer.serializeResultObject( result ) );
        
        // The serialized result is stored before this check, so a job that fails with
        // ASYNC_JOB_FAILED still carries its per-connection errors in its status.
        if ( result.getErrors().size() > 0 )
        {
            throw new VizportalException(VizportalErrorCode.ASYNC_JOB_FAILED);
        }
    }

    public IAsyncJob.Type getType()
    {
        return IAsyncJob.Type.EDIT_OAUTH_CONNECTIONS;
    }
}
