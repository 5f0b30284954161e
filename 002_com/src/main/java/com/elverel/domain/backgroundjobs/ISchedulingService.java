/*
 * Declares the operations on schedules, on the tasks attached to them, and on the background jobs
 * those tasks start: lookup, creation, update, deletion, enabling and immediate runs. Most methods
 * take the acting user as their first parameter. Others take none, such as the id, luid and name
 * lookups, the count methods and the delimiter helpers. Many operations come as overloads that
 * differ only in trailing parameters, so argument count and types decide which one a call reaches.
 * Results come back as single items, lists, maps with Integer keys or PageOfItems pages.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Scheduling service
 */
public interface ISchedulingService {

	/**
	 * Returns a boxed Integer, so assigning the result to an int throws NullPointerException
	 * whenever an implementation returns null.
	 */
	Integer queueJobForTarget(IAuthenticatedUser actor, ITask.TaskType taskType, int targetId);

	void deleteTasksByObject(IAuthenticatedUser actor, ITask.TargetType targetType, IContentItem contentItem);

	void deleteTasksBySite(IAuthenticatedUser actor, int taskSiteId);

	ISchedule findScheduleById(int id);

	ISchedule findScheduleByLuid(String luid);

	void resetTaskConsecutiveFailureCount(IAuthenticatedUser actor, int id);

	ISchedule findScheduleByName(String name);

	/**
	 * Overloaded by argument type: one datasource id yields a list, while the List overload below
	 * yields a map of task lists keyed by Integer.
	 */
	List<ITask> getDatasourceTasks(IAuthenticatedUser user, int datasourceId);

	Map<Integer, List<ITask>> getDatasourceTasks(IAuthenticatedUser actor, List<Integer> datasourceIds);

	Map<Integer, List<ITask>> getDatasourceTasksIncludingInactive(IAuthenticatedUser actor, List<Integer> datasourceIds);

	List<ITask> getWorkbookTasks(IAuthenticatedUser user, int workbookId);

	List<ITask> getWorkbookTasksIncludingInactive(IAuthenticatedUser user, int workbookId);

	Map<Integer, List<ITask>> getWorkbookTasks(IAuthenticatedUser user, List<Integer> workbookIds);

	List<ISchedule> findAllNonHiddenSchedules(IAuthenticatedUser user, boolean includeTaskCount);

	/**
	 * Takes a Set, so the same schedule id cannot be requested twice in one call.
	 */
	Map<Integer, IScheduleWithTaskCount> getSchedulesWithTaskCountsByIds(Set<Integer> scheduleIds);

	void deleteBackgroundJobsBySite(IAuthenticatedUser user, int taskSiteId);

	/**
	 * The active flag travels beside the FilterParams rather than inside them.
	 */
	PageOfItems<IScheduleWithTaskCount> getSchedulesWithTaskCounts(IAuthenticatedUser actor,
																   FilterParams filters,
																   List<SortOrderClause> sortOrder,
																   PagingParams paging,
																   boolean active);

	/**
	 * Sets custom priority for an extract task
	 */
	public void setPriorityForExtractTask(IAuthenticatedUser actor, int taskId, int priority);

	/**
	 * Sets state of a task
	 * @return ITask
	 */
	public ITask setStateForTask(IAuthenticatedUser actor, int taskId, ITask.TaskState state);

	/**
	 * The Integer parameters accept null, unlike the int ids used by most other methods here.
	 */
	int getAutoRefreshExtractTasksCount(IAuthenticatedUser actor, Integer projectId, Integer siteId, Integer userId);

	/**
	 * getExtractTasks(actor, 1, 2, filters, sort, paging) resolves here with siteId 2; passing one
	 * more Integer before filters reaches the overload below instead, where 2 becomes workbookId.
	 */
	public PageOfItems<ITask> getExtractTasks(IAuthenticatedUser actor, Integer projectId,
											  Integer siteId, FilterParams filters, List<SortOrderClause> sortOrder, PagingParams paging);

	public PageOfItems<ITask> getExtractTasks(IAuthenticatedUser actor, Integer projectId,
											  Integer workbookId, Integer siteId,
											  FilterParams filters, List<SortOrderClause> sortOrder,
											  PagingParams paging);

	List<ITask> getAutoRefreshExtractTasksIncludingInactive(IAuthenticatedUser actor, Integer projectId, Integer siteId, Integer userId);

	/**
	 * The two createExtractTask overloads differ only by the trailing args list, which this one
	 * omits.
	 */
	public ITask createExtractTask(IAuthenticatedUser user, int scheduleId, ITask.TaskType taskType,
								   ITask.TargetType targetType, int targetId, int siteId);

	public ITask createExtractTask(IAuthenticatedUser user, int scheduleId, ITask.TaskType taskType,
								   ITask.TargetType targetType, int targetId, int siteId, List<Object> args);


	int createSubscriptionTask(IAuthenticatedUser actor, int subscriptionId, int scheduleId, int workbookId, int taskSiteId, int createdByUserId, int priority);

	void createActiveDirectorySyncTask(IAuthenticatedUser actor, int siteId);

	void deleteTaskUsingParams(IAuthenticatedUser actor, TaskFilterParams filters);

	IBackgroundJob runStartersExtractTask(IAuthenticatedUser actor,
										  int ownerId, String userName, int projectId, Integer userId);

	/**
	 * Shares its first six parameter types with the next overload, where the String is named luid
	 * instead of userName and a trailing args list follows.
	 */
	IBackgroundJob runExtractTask(
			IAuthenticatedUser actor, ITask.TaskType taskType,
			ITask.TargetType targetType, int targetId,
			String userName, int siteId);

	IBackgroundJob runExtractTask(
			IAuthenticatedUser actor, ITask.TaskType taskType,
			ITask.TargetType targetType, int targetId,
			String luid, int siteId, List<Object> args);

	/**
	 * runAll is a boxed Boolean, so it can also be passed as null.
	 */
	IBackgroundJob runExtractTaskWithExtraInfo(
			IAuthenticatedUser actor, ITask.TaskType taskType,
			ITask.TargetType targetType, int targetId,
			List<String> listOfUserIds, Boolean runAll, String payloadSignature , int siteId);

	/**
	 * Adds a boxed taskId and a task type name after siteId; the overload below it needs only a
	 * schedule id and a schedule luid.
	 */
	IBackgroundJob runExtractTask(IAuthenticatedUser actor,
								  ITask.TaskType taskType, ITask.TargetType targetType,
								  int targetId, String name, int siteId,
								  Integer taskId, String taskTypeName);

	IBackgroundJob runExtractTask(IAuthenticatedUser actor, int scheduleId, String scheduleLuid);

	IBackgroundJob runFlowWithSpec(IAuthenticatedUser actor, int flowId);

	IBackgroundJob runFlowTask(IAuthenticatedUser actor, int taskId);

	IBackgroundJob runLinkedTask(IAuthenticatedUser actor, int linkedTaskId);

	void setEnabledStatusForSchedule(IAuthenticatedUser actor, int scheduleId, boolean enabled);

	void setScheduleForExtractTask(IAuthenticatedUser actor, int taskId, int scheduleId, ITask.TaskType taskType);

	void setPConnArgsForExtractTask(IAuthenticatedUser actor, int taskId, List<Object> args, ITask.TaskType taskType);

	ITask findTaskById(int id);

	/**
	 * Same parameter and return types as findTaskById, so callers choose between the two by name
	 * only.
	 */
	ITask gentlyFindTaskById(int id);

    /**
     * Takes a Set of ids and returns a map keyed by Integer.
     */
    Map<Integer, ITask> findTasksById(Set<Integer> ids);

	ITask findTaskBySiteIdAndLuid(int siteId, String taskLuid);

	ITask findTaskBySiteIdAndLuidIncludingInactive(int siteId, String taskLuid);

	List<ITask> getSiteTasks(IAuthenticatedUser actor);

	List<ITask> getTasksBySiteAndType(IAuthenticatedUser actor, Set<ITask.TaskType> types);

	IBackgroundJob getBackgroundJobById(IAuthenticatedUser actor, int id);

	Map<Integer, IBackgroundJob> getBackgroundJobsByIds(IAuthenticatedUser actor, Collection<Integer> jobIds);

	ISchedule createSchedule(IAuthenticatedUser actor, ScheduleAttributes attributes);

	void updateSchedule(IAuthenticatedUser actor, int id, ScheduleAttributes attributes);

	void setScheduleActiveState(IAuthenticatedUser actor, int id, boolean active);

	List<ITask> findTasks(IAuthenticatedUser actor, TaskFilterParams filters);

	List<ITask> findTasksByScheduleIdAndTaskObjectIds(IAuthenticatedUser actor, int scheduleId, List<Integer> taskObjectIds);

	void deleteSchedule(IAuthenticatedUser actor, int id);

	int runSchedule(IAuthenticatedUser actor, String scheduleLuid);

	void deleteExtractTask(IAuthenticatedUser actor, Integer taskId);

	void setScheduleName(IAuthenticatedUser actor, int scheduleId, String name);

	Collection<ISchedule> getSchedulesInUseBySite(int siteId, ISchedule.DefinedBy definedByCustom, Collection<Integer> excludedIds, Collection<String> excludedNames);

	/**
	 * Takes the same site id and exclusion collections as getSchedulesInUseBySite above, with an
	 * Integer-to-Integer map in place of the DefinedBy filter.
	 */
	void updateScheduleInUseBySiteToSelfServiceSchedules(int siteId, Map<Integer, Integer> scheduleAndTitleToNewId, Collection<Integer> excludedIds, Collection<String> excludedNames);

	Collection<ISchedule> getSchedulesForIds(IAuthenticatedUser actor, Set<Integer> idsToFetch);

	ISchedule getSchedule(IAuthenticatedUser actor, Integer scheduleId);

	void updateTaskActiveStateById(IAuthenticatedUser actor, int taskId, boolean enable);

    List<Integer> getOrphanTaskIds(IAuthenticatedUser actor, List<Integer> taskIds);

	/**
	 * final on these parameters is not part of the method signature, so implementations need not
	 * repeat it; every id here is a boxed Integer that can be passed as null.
	 */
	ITask findOrCreateTask(IAuthenticatedUser actor,
								   final Integer siteId,
								   final Integer ownerId,
								   final ITask.TaskType taskType,
								   final ITask.TargetType targetType,
								   final Integer priority,
								   final Integer scheduleId,
								   final List<Object> taskObjectIds,
								   final Integer userTaskSiteId);

    ISchedule getRandomAutoSchedule(IAuthenticatedUser actor);

	int getNumberOfSubscriptionSchedules(IAuthenticatedUser actor);

	/**
	 * taskType is the name of an ITask.TaskType, given as a String, not a schedule id.
	 */
	void setEnableStatusForAllSchedulesForTask(IAuthenticatedUser actor, String taskType, Boolean enable);

	List<ITask> findTasksBySchedule(IAuthenticatedUser actor, int scheduleId);

	void deleteTasksByObjectIdAndScheduledAction(IAuthenticatedUser actor, ITask.TargetType targetType, Integer objectId, ISchedule.ScheduledAction snoozeData);

	void deleteTasksByObjectIdAndTaskType(IAuthenticatedUser actor, ITask.TargetType targetType, Integer objectId, Integer taskSiteId, ITask.TaskType taskType);

    public void updateScheduleForSingleSubscriptionTask(IAuthenticatedUser actor,
                                                        int subscriptionId,
                                                        int scheduleId,
                                                        int workbookId,
                                                        int taskSiteId);

    void updateTaskRunTimeSecondsById(IAuthenticatedUser actor, int taskId, int seconds);

	void updateTaskRunAndQueueTimeRollingAverageSecondsById(IAuthenticatedUser actor, int workTaskId, int runSeconds, int queueSeconds);


	/**
	 * The cap arrives as a long, while the site id and the result are boxed Integers.
	 */
	Integer calculateSerialCollectionId(Integer siteId, long maxJobsPerSerialCollection);

	void updateTaskJobTemplateParameters(IAuthenticatedUser actor, int taskId, List<Object> args, String title, String notes);

	void updateTask(IAuthenticatedUser user, int id, Integer scheduleId,
					Integer taskTableSiteId, ITask.TargetType targetType,
					Integer targetId);

	PageOfItems<ITask> getTasks(IAuthenticatedUser user, PagingParams pagingParams);

	PageOfItems<ITask> getTasks(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrder, PagingParams pagingParams);

	PageOfItems<ITask> getRunFlowTasks(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrder, PagingParams pagingParams, EnumSet<ITask.TaskType> types);

	void deleteTasks(IAuthenticatedUser user, FilterParams filterParams);

	void cancelJob(IAuthenticatedUser user, UUID jobUuid);

	/**
	 * The count methods return List<Object>, so callers must cast each element to whatever type
	 * the implementation stores there.
	 */
	List<Object> countActiveCustomSchedules();

	List<Object> countOrphanCustomSchedules();

	List<Object> countCustomJobsCreatedToday();

	List<Object> countCustomJobsCompletedToday();

    /**
     * Task ids come as a plain Object array, not varargs, so callers must build the array
     * themselves.
     */
    IBackgroundJob queueFlowEncryptionJob(IAuthenticatedUser actor, Object[] flowRunTaskIds, BackgroundJobType reEncryptFlowsSingleSite, String note);

	/**
	 * Get the field delimiter
	 *
	 * @return the field delimiter string
	 */
	String getFieldDelimiter();

	/**
	 * Generate a delimited string of the task object ids
	 *
	 * @param fieldsToDelimit the task objects to delimit
	 * @return the delimited string
	 */
	String delimitFields(List<String> fieldsToDelimit);

	/**
	 * update creator id of a task
	 */
	void setCreatorIdForTask(IAuthenticatedUser actor, Integer taskId, Integer creatorId);

	/**
	 * Whether scheduling a refresh on publish is allowed for a site
	 */
	boolean isSchedulingRefreshAllowedOnPublish(int siteId);

	/**
	 * public is implicit for interface methods, so this declares the same access as the unmarked
	 * methods above.
	 */
	public void setEnabledLinkedTaskStatusForSchedule(IAuthenticatedUser actor, int scheduleId, boolean isActive);
	}
