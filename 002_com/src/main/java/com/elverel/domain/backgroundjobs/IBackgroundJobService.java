package com.elverel.domain.backgroundjobs;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Background job service.
 */
public interface IBackgroundJobService {

	/**
	 * jobId is a boxed Integer here, while most other lookups in this interface take a primitive
	 * int.
	 */
	IBackgroundJob findById(IAuthenticatedUser actor, Integer jobId);

	/**
	 * Retrieve a background job
	 *
	 * @param actor - the user looking for the job
	 * @param jobLuid - the job that is being looked for (specified by the LUID)
	 * @return  returns the background job specified by the LUID and associated with the given site
	 */
	IBackgroundJob findBySiteIdAndLuid(IAuthenticatedUser actor, String jobLuid);

	IBackgroundJob findMostRecentlyCompletedByType(IAuthenticatedUser actor, String jobType);

	List<IBackgroundJob> findNotCompletedExtractJobs(IAuthenticatedUser actor);

	List<IBackgroundJob> findIncompleteJobsForWorkbookByType(IAuthenticatedUser actor, int workbookId, List<String> jobType);

	/**
	 * enqueue returns nothing. Use a queueJob overload when the caller needs the queued job back.
	 */
	void enqueue(BackgroundJobType jobType, String description, List<Object> args);

	List<IBackgroundJob> findIncompleteExtractJobsForWorkbook(IAuthenticatedUser actor, int workbookId, String query);

	int getNumberOfExtractJobsInLastNDaysForWorkbook(IAuthenticatedUser actor, int workbookId, int days);

	int getNumberOfExtractJobsInLastNDaysForDatasources(IAuthenticatedUser actor, List<Integer> datasourceIds,  int days);

	int deletePendingAndInProgressJobs(IAuthenticatedUser actor);

	/**
	 * Given a set of FilterParams, sort order and paging params, find and return a page of background jobs
	 *
	 * @param actor             The user making the request
	 * @param filterParams      the filtering parameters
	 * @param sortOrder         The desired sort order by field(s)
	 * @param pagingParams      Which slice of the result set should be returned
	 * @return                  The one page of background job objects that were found
	 */
	PageOfItems<IBackgroundJob> findJobs(IAuthenticatedUser actor,
										 Collection<FilterParam> filterParams,
										 Collection<SortOrderClause> sortOrder,
										 PagingParams pagingParams);

	/**
	 * Takes the same filter, sort and paging inputs as findJobs but returns IBackgroundJobAndTask
	 * items.
	 */
	PageOfItems<IBackgroundJobAndTask> findJobsWithTask(
			IAuthenticatedUser actor,
			Collection<FilterParam> filterParams,
			Collection<SortOrderClause> sortOrder,
			PagingParams pagingParams);

	/**
	 * This and findPendingJobsCreatedBefore take no actor, unlike most lookups in this interface.
	 */
	List<IBackgroundJob> findJobsCreatedAfter(String type, int siteId, int jobId, Date afterTime);

	List<IBackgroundJob> findPendingJobsCreatedBefore(String type, int siteId, int jobId, Date beforeTime);

	/**
	 * The short overload takes only a note. The long one adds retry and task-state flags and
	 * declares a checked Exception, so its callers must catch or rethrow.
	 */
	void cancelJobById(IAuthenticatedUser actor, int jobId, String note);
	void cancelJobById(IAuthenticatedUser actor, int jobId, String note, boolean disableAutoRetry,
					   Integer retryDelayMinutes, boolean failTask, boolean disableTask, boolean resetFailureCount) throws Exception;

	void cancelJobById(IAuthenticatedUser actor, int jobId, String notes, List<Integer> workbookIds, boolean isNewJob);

	long getCompletedBackgroundJobsCountByFinishCode(IAuthenticatedUser actor, IBackgroundJob.FinishCode finishCode, Collection<FilterParam> filterParams);

	/**
	 * addNote takes an Integer job id, but setNote takes an int. Passing a null Integer to setNote
	 * throws NullPointerException at the call site during unboxing.
	 */
	void addNote(Integer jobId, String note);

	void setProgressById(IAuthenticatedUser actor, int jobId, int progress);

	void setNote(int jobId, String note);

	/**
	 * Queue a new job.
	 */
	IBackgroundJob queueJob(IBackgroundJob job);

	/**
	 * Queue a new job.
	 */
	IBackgroundJob queueJob(BackgroundJobType jobType);

	/**
	 * Queue a new job, using configuration from the specified JobParams.
	 */
	IBackgroundJob queueJob(BackgroundJobParams params);

	/**
	 * Returns Optional, so callers handle the absent case with the Optional API instead of a null
	 * check.
	 */
	Optional<ITask> getTask(IBackgroundJob job, IAuthenticatedUser actor);

	int cleanupCrashedJobs(Date cutoff);

	void deleteOldCompletedJobs();

	void cancelOldOverflowQueueJobs(Integer days);

	Map<Integer, IBackgroundJob> findByIds(Collection<Integer> ids);

	/**
	 * The args are varargs, so calling with none passes an empty array, not null.
	 */
	IBackgroundJob findLastJobByTypeAndArgs(BackgroundJobType jobType, Object... args);

	IBackgroundJob addFailedJobAsComplete(BackgroundJobParams params, String args, Date createdAt);

	int promoteFromOverflowQueue();

	/**
	 * These three methods differ only by recording interval, and none takes an actor.
	 */
	void recordMinutelyMetrics();
	void recordHourlyMetrics();
	void recordDailyMetrics();

	int cancelIncompleteBackgroundJobs(IAuthenticatedUser user, int limit, String notes, ITask.TargetType targetType, Consumer<IBackgroundJob> jobCanceler, BackgroundJobType jobType, Set<Integer> recoNsrIdsToUrIdsMap);

	IBackgroundJob findLastFailedJobByTypeAndArgs(BackgroundJobType jobType, Object... args);

	boolean hasFailedLatestJobsWithArgs(int numJobs, String jobType, Object... args);

	List<IBackgroundJob> findNotCompletedJobsByType(List<String> types);

	void cancelJobsByTypes(List<BackgroundJobType> jobTypes, int batchSize, Integer siteId, String notes);

	void updateJobTitleAndNotes(IBackgroundJob job, String title, String notes);
}
