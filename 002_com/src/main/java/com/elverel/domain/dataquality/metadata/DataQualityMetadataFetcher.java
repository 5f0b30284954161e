/*
 * Builds the JSON metadata string stored with a data quality indicator, choosing what to gather
 * from the trigger type. For extract refreshes on datasources, it asks the background job service
 * for a failed extract job and reads the datasource's extract update time. For flow runs, it loads
 * the latest run of the flow and, when that run did not succeed, counts its output step runs whose
 * finish code is not Success. Both paths hand the gathered values to
 * DataQualityMetadataSerializer, which writes them as JSON with null fields kept. Any other
 * trigger or content type yields the "{}" placeholder, which the serializer later reads as no
 * metadata.
 */
package com.elverel.domain.dataquality.metadata;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; the three services arrive through the constructor and are held, unchanged, for
 * the object's lifetime.
 */
@Component
public class DataQualityMetadataFetcher
{
    /**
     * Shared with the serializer, whose fromJson returns empty for exactly this string, so an
     * indicator stored with it shows only its own message.
     */
    static final String EMPTY_METADATA = "{}";

    private final IBackgroundJobService m_backgroundJobService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;

    /**
     * Instantiate a metadata fetcher that can fetch metadata for a given indicator.
    **/
    @Autowired
    public DataQualityMetadataFetcher(
            final IBackgroundJobService backgroundJobService,
            final IDatasourceService datasourceService,
            final IFlowService flowService)
    {
        m_backgroundJobService = backgroundJobService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
    }

    /**
     * Generate the metadata for the given data quality indicator for the content.
     *
     * @param serviceProcessUser the authenticated user
     * @param triggerType the type of the trigger that created the data quality indicator
     * @param contentType the type of the content that the data quality indicator is attached to
     * @param contentId the id of the content that the data quality indicator is attached to
     *
     * @return metadata of the indicator
     */
    public String getMetadata(final IAuthenticatedUser serviceProcessUser,
            final IDataQualityTrigger.DataQualityTriggerType triggerType,
            final ContentType contentType,
            final int contentId)
    {
        // Only two trigger types produce metadata and all others fall to the default; a null
        // triggerType throws NullPointerException from the switch itself.
        switch(triggerType)
        {
            case EXTRACT_REFRESH:
                return getExtractRefreshMetadata(serviceProcessUser, contentType, contentId);

            case FLOW_RUN:
                return getFlowRunMetadata(serviceProcessUser, contentId);

            default:
                return EMPTY_METADATA;
        }
    }

    private String getExtractRefreshMetadata(final IAuthenticatedUser serviceProcessUser,
            final ContentType contentType,
            final int contentId)
    {
        // Extract refresh metadata is only built for datasources; other content types return the
        // placeholder without calling any service.
        if(contentType != ContentType.DATASOURCE)
        {
            return EMPTY_METADATA;
        }

        // The failure time comes from job history while the success time comes from the datasource
        // record, so the two values are read from different services and need not agree.
        final Optional<IBackgroundJob> failedJob = getMostRecentExtractJobAndTaskForDatasource(serviceProcessUser,
                contentId, IBackgroundJob.FinishCode.ERROR);
        final IDatasource datasource = m_datasourceService.getDatasource(serviceProcessUser, contentId);

        // With no matching failed job the failure time is null, and serializeNulls keeps the key
        // in the JSON with a null value.
        final Date lastFailureTimestamp = failedJob.map(IBackgroundJob::getCompletedAt).orElse(null);
        // If the service returns null for the datasource, the success time is null rather than the
        // call failing.
        final Date lastSuccessTimestamp = datasource != null ? datasource.getExtractsUpdatedAt() : null;
        return DataQualityMetadataSerializer.generateExtractRefreshFailureMetadata(lastFailureTimestamp,
                lastSuccessTimestamp);
    }

    private String getFlowRunMetadata(final IAuthenticatedUser serviceProcessUser, final int contentId)
    {
        // The batch lookup is used with a one-element set and the map is read back by the same id;
        // a flow with no entry gives null here.
        final IFlowRun latestRun = m_flowService.getLatestRunForFlows(serviceProcessUser, Collections.singleton(contentId))
                .get(contentId);
        Integer latestRunFailedOutputSteps = null;
        Integer latestRunTotalOutputSteps = null;
        // Both counts stay null when there is no run or the run succeeded, and the formatter then
        // emits no flow fragment because it needs both.
        if (latestRun != null && latestRun.getFinishCode() != IFlowService.FinishCode.Success)
        {
            final int latestRunId = latestRun.getId();

            final List<IFlowOutputStepRun> latestRunOutputSteps = m_flowService.getFlowOutputStepRunsForFlowRuns(serviceProcessUser,
                    Collections.singleton(latestRunId)).get(latestRunId);

            // Example: a run with five output steps, two of which are not Success, gives failed 2
            // and total 5; the count cannot exceed the list size, so toIntExact does not overflow.
            latestRunFailedOutputSteps = Math.toIntExact(latestRunOutputSteps.stream()
                    .filter(o -> o.getFinishCode() != IFlowService.FinishCode.Success).count());
            latestRunTotalOutputSteps = latestRunOutputSteps.size();
        }
        return DataQualityMetadataSerializer.generateFlowRunFailureMetadata(latestRunFailedOutputSteps,
                latestRunTotalOutputSteps);
    }



    /**
     * Queries a single page of background jobs, sorted on completedAt, and returns its first item,
     * or empty when the page has no items.
     */
    private Optional<IBackgroundJob> getMostRecentExtractJobAndTaskForDatasource(final IAuthenticatedUser serviceProcessUser,
            final int datasourceId,
            final IBackgroundJob.FinishCode finishCode)
    {
        final List<String> jobTypes = getExtractBackgroundJobTypes().stream().map(BackgroundJobType::getJobType).
                collect(Collectors.toList());

        // Both args filters use "has", so a job must carry the Datasource target type name and the
        // datasource id among its args, and also match the site, extract job types and finish
        // code.
        final Collection<FilterParam> filterParams = Arrays.asList(
                new FilterParam("siteId", "eq", serviceProcessUser.getSiteId()),
                new FilterParam("args", "has", ITask.TargetType.Datasource.name()),
                new FilterParam("args", "has", datasourceId),
                new FilterParam("jobType", "in", jobTypes),
                new FilterParam("finishCode", "eq", finishCode));
        final Collection<SortOrderClause> sortOrderClauses = Collections.singletonList(
                new SortOrderClause("completedAt", false));
        final PagingParams pagingParams = new PagingParams(0, 1);

        final PageOfItems<IBackgroundJob> jobPage = m_backgroundJobService.findJobs(serviceProcessUser, filterParams,
                sortOrderClauses, pagingParams);
        return jobPage.itemsInPage.isEmpty() ? Optional.empty() : Optional.of(jobPage.itemsInPage.get(0));
    }

    /**
     * The six job types treated as extract work; a job of any type not listed here is not found by
     * the failed-job lookup.
     */
    private List<BackgroundJobType> getExtractBackgroundJobTypes()
    {
        return Arrays.asList(
                BackgroundJobType.RefreshExtracts, BackgroundJobType.IncrementExtracts,
                BackgroundJobType.CreateExtracts, BackgroundJobType.CreateExtractsWebAuth,
                BackgroundJobType.RefreshExtractsViaBridge, BackgroundJobType.IncrementExtractsViaBridge);
    }
}
