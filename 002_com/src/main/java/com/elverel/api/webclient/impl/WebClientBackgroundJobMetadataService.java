/*
 * Reports to the web client when the most recent completed run of a given background job type
 * finished. Each of the three remoted methods picks one job type and passes it with the calling
 * user to a shared private lookup. The lookup asks the background job service for the most
 * recently completed job of that type, logs what it finds, and returns its completion time or
 * null. That date is wrapped in a TimeViewModel for the client.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.TimeViewModel;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Lets the web client know about some metadata for various background jobs
 */
@ApiRegistry(teamAlias = "schedules-team")
@WebClientApiMethodCollection
public class WebClientBackgroundJobMetadataService {

    /**
     * Injected once through the constructor and shared by every lookup; the user is passed on to
     * it with each query.
     */
    private final IBackgroundJobService m_backgroundJobService;
    private static final Logger LOGGER = LoggerFactory.getLogger(WebClientBackgroundJobMetadataService.class);

    @Autowired
    public WebClientBackgroundJobMetadataService(IBackgroundJobService backgroundJobService) {
        m_backgroundJobService = backgroundJobService;
    }

    @ApiRegistry(
        teamAlias = "usrgrplicensemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "BackgroundJob"
    )
    @RemotedMethod
    @Instrumented(value = "api.webClient.getLastActiveDirectoryGroupsSyncTime")
    public TimeViewModel getLastActiveDirectoryGroupsSyncTime(IAuthenticatedUser user) {
        // Active Directory group sync time comes from the job type of the enqueue step, not from a
        // separate sync job type.
        return new TimeViewModel(getLastJobTypeRunTime(user, BackgroundJobType.EnqueueActiveDirectoryGroupsSync.getJobType()));
    }

    @ApiRegistry(
        teamAlias = "ai-recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "monolith services (authorization, workbooks, favorites, ...)",
        supports = "Recommendations"
    )
    @RemotedMethod
    @Instrumented(value = "api.webClient.getLastRecommendationTrainTime")
    public TimeViewModel getLastRecommendationTrainTime(IAuthenticatedUser user) {
        return new TimeViewModel(getLastJobTypeRunTime(user, BackgroundJobType.RecommendationsTrainer.getJobType()));
    }

    @ApiRegistry(
            teamAlias = "ai-recommendations",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Recommendations"
    )
    @RemotedMethod
    @Instrumented(value = "api.webClient.getLastViewRecTrainTime")
    public TimeViewModel getLastViewRecTrainTime(IAuthenticatedUser user) {
        return new TimeViewModel(getLastJobTypeRunTime(user, BackgroundJobType.VizRecommendationsTrainer.getJobType()));
    }

    /**
     * Uses the type string from the enum's getJobType, so the service matches on that string and
     * the user.
     */
    private Date getLastJobTypeRunTime(IAuthenticatedUser user, String jobType) {
        IBackgroundJob mostRecentJob = m_backgroundJobService.findMostRecentlyCompletedByType(user, jobType);

        // No completed job of this type for this user gives null, which is passed unchanged into
        // the view model rather than raising an error.
        if (mostRecentJob == null) {
            LOGGER.info(String.format("No completed job found of type %s.", jobType));
            return null;
        }

        // Logs at info level on every call, found or not, so these lookups add one log line per
        // request.
        LOGGER.info(String.format("Found job %s of type %s completed at %s", mostRecentJob.getJobName(), jobType, mostRecentJob.getCompletedAt()));
        return mostRecentJob.getCompletedAt();
    }
 }
