/*
 * Declares the data-access operations for BackgroundJob records, adding job-specific queries to
 * the generic IBaseDao<BackgroundJob> contract. Its methods look jobs up by site, luid, type,
 * arguments, state and creation time, count jobs in several ways, update a job's heartbeat and
 * delete jobs in bulk. A separate group of methods works with overflow queues, selected by
 * BackgroundJobQueueType.
 */
package com.elverel.model.workgroup.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.JobsFilter;
import com.elverel.model.workgroup.BackgroundJob;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface IBackgroundJobDao extends IBaseDao<BackgroundJob> {

    public BackgroundJob findBySiteIdAndLuid(int siteId, UUID luid);

    public List<BackgroundJob> findNotCompletedJobsByTypeAndSite(List<String> jobTypes, int siteId);

    public List<BackgroundJob> findNotCompletedJobsByType(List<String> jobTypes);

    public long countInProgressJobsBySiteIdAndQueueId(int siteId, int queueId);

    public List<BackgroundJob> findInProgressJobsUpdatedBefore(Date heartbeat);

    /**
     * The filter and the vInstancesEnabled flag together pick one job, so the result is a single
     * BackgroundJob, not a list.
     */
    public BackgroundJob findNextPendingJobByJobRank(JobsFilter jobsFilter, boolean vInstancesEnabled);

    public List<BackgroundJob> findJobsByTypeAndCreatedAfterDbStartTime(String jobType);

    BackgroundJob findLastCompletedJobByType(String jobType);

    /**
     * args is a varargs parameter, so a caller may pass any number of argument values, or none,
     * alongside the job type.
     */
    BackgroundJob findLastJobByTypeAndArgs(String jobType, Object... args);

    public BackgroundJob findLastCompletedJobByTypeFinishCodeAndArgs(String jobType,
                                                                     IBackgroundJob.FinishCode finishCode,
                                                                     Object... args);

    /**
     * Takes only the job id and returns an int, not the updated BackgroundJob.
     */
    public int updateBackgroundJobHeartbeat(int jobId);

    /**
     * The cutoff is whatever Date the caller passes.
     */
    public int deleteCompletedJobsCreatedBefore(Date date);

    public int deletePendingAndInProgressJobs();

    public List<BackgroundJob> findOverflowJobsCreatedBefore(Date date);

    /**
     * Takes a whole IBackgroundJob as the key and returns a boxed Long.
     * countInProgressJobsBySiteIdAndQueueId and countOverflowQueueJobsBySiteIdAndQueueId return a
     * primitive long instead.
     */
    public Long countIncompleteJobsByJobTypeTitleArgs(IBackgroundJob job);


    void deleteBySite(int siteId);

    public Integer getLastRunTimeInSecondForJobSeries(int correlationId, int observableHours);

    List<BackgroundJob> findIncompleteJobsWithTitle(int siteId, String title, String subTitle, BackgroundJobType jobType);

    long countWorkbookExtractJobsFromLastNDays(int siteId, int workbookId, int days);

    long countDatasourceExtractJobsFromLastNDays(int siteId, List<Integer> datasourceIds, int days);

    /**
     * Takes the same Collection<FilterParam> type as getJobs and getJobsWithTask, but no sort
     * order or paging parameters.
     */
    long getJobsCount(Collection<FilterParam> filters);

    List<BackgroundJob> getJobs(Collection<FilterParam> filters,
                                Collection<SortOrderClause> sortOrder,
                                PagingParams pagingParams);

    List<BackgroundJob> getJobsWithTask(Collection<FilterParam> filters,
                                        Collection<SortOrderClause> sortOrder,
                                        PagingParams pagingParams);

    public boolean hasFailedLatestJobsWithArgs(int numJobs, String jobType, Object... args);

    List<BackgroundJob> findPendingJobsCreatedBefore(String jobName, int siteId, int serialCollectionId, Date creationTimeUpperBound);

    List<BackgroundJob> findJobsCreatedAfter(String jobName, int siteId, int serialCollectionId, Date creationTimeFloor);

    /**
     * siteId is a boxed Integer here, while countOverflowQueueJobsBySiteIdAndQueueId takes a
     * primitive int site id.
     */
    public List<BackgroundJob> findJobsInOverflowQueueForSite(Integer siteId,
                                                              BackgroundJobQueueType queueType);

    List<BackgroundJob> findJobsInOverflowQueue();

    public long countOverflowQueueJobsBySiteIdAndQueueId(int siteId, BackgroundJobQueueType queueType);

    public List<Integer> getAllSitesInOverflow();

    /**
     * This method and the two after it return List<Object>, so callers must cast each element
     * themselves; this interface does not fix the element type.
     */
    List<Object> countPendingJobs();

    List<Object> getJobQueueLength(boolean isOverflowQueue);

    List<Object> getCompletedJobs();
}
