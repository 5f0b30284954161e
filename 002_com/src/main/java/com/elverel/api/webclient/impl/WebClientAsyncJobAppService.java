/*
 * Looks up one asynchronous job for the calling user and returns it wrapped in a list view model
 * for the web client. The caller chooses the job either by its numeric id or by an action type,
 * which resolves to the user's most recent active job of the matching job type. The private helper
 * turns the found job, or its absence, into the list model, and the session's access time is
 * refreshed only after a lookup has completed.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.ActionInfoListViewModel;
import com.elverel.api.webclient.viewmodels.AsyncActionInfoViewModel;
import com.elverel.api.webclient.viewmodels.IActionInfoViewModel;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.exception.ServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * AppService that provides remoted methods pertaining to async jobs.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "seamlessexperience")
public class WebClientAsyncJobAppService {

    private final ISessionService m_sessionService;
    private final IAsyncJobService m_asyncJobService;

    @Autowired
    public WebClientAsyncJobAppService(ISessionService sessionService, IAsyncJobService asyncJobService) {
        m_sessionService = sessionService;
        m_asyncJobService = asyncJobService;
    }

    @RemotedMethod
    @Instrumented("api.webClient.getActionInfo")
    @ApiRegistry(teamAlias = "vizportal-ops",
            criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "AsyncJobsService" }, supports = { "PublishToOnline" })
    public ActionInfoListViewModel getActionInfo(IAuthenticatedUser user,
                                                 @PayloadParameter(value = "actionId", required = false) String actionId,
                                                 @PayloadParameter(value = "actionType", required = false) String actionType) {
        // This is an exclusive-or check: exactly one parameter must be set. For example, actionId
        // "17" with actionType null passes, while both null or both set are rejected before any
        // lookup.
        final boolean isPreconditionsValid = (actionId != null && actionType == null) || (actionId == null && actionType != null);
        if (!isPreconditionsValid) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Exactly one of actionId and actionType must be non-null");
        }

        ActionInfoListViewModel actionInfoList = null;

        if (actionId != null) {
            // A non-numeric id such as "abc" makes parseInt throw NumberFormatException, which is
            // not caught here and reaches the caller.
            int id = Integer.parseInt(actionId);

            IAsyncJob asyncJob = m_asyncJobService.findById(user, id);
            actionInfoList = getActionInfoListViewModel(asyncJob);
        } else {
            // An unknown action type yields null from fromString and is reported as a server error
            // rather than as an invalid parameter.
            Action action = Action.fromString(actionType);
            if (action == null) {
                throw new ServerErrorException("Unsupported action type: " + actionType);
            }

            // The action supplies a job-type string, which is then converted to the job-service
            // enum before querying for the last active job of that type.
            IAsyncJob.Type asyncJobType = IAsyncJob.Type.fromString(action.getJobType());
            IAsyncJob asyncJob = m_asyncJobService.getLastActiveJobByType(user, asyncJobType);
            actionInfoList = getActionInfoListViewModel(asyncJob);
        }

        // This runs only when neither validation nor lookup has thrown, so failed requests leave
        // the session access time unchanged.
        m_sessionService.updateSessionAccessTime(user);

        return actionInfoList;
    }

    /**
     * A null job produces an empty list model instead of null, so callers always receive a list
     * with zero or one entries.
     */
    private ActionInfoListViewModel getActionInfoListViewModel(IAsyncJob asyncJob) {
        ActionInfoListViewModel actionInfoList;
        if (asyncJob != null) {
            final IActionInfoViewModel actionInfoViewModel = new AsyncActionInfoViewModel(asyncJob);
            actionInfoList = new ActionInfoListViewModel (Lists.newArrayList(actionInfoViewModel));
        } else {
            actionInfoList = new ActionInfoListViewModel();
        }

        return actionInfoList;
    }
}
