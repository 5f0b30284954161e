/*
 * Declares data-access operations for Task records on top of IBaseDao<Task>. It covers lookups by
 * site, id, luid, schedule, resource and content ids, filtered and paged listings, and counts. It
 * also covers targeted updates of priority, state, activity and run-time figures, bulk deletes,
 * and existence checks against the content a task can point to. Several lookups come in pairs,
 * where one variant includes inactive tasks. Many listings take boxed Integer filters, which can
 * be passed as null.
 */
package com.elverel.model.workgroup.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.model.workgroup.Schedule;
import com.elverel.model.workgroup.Task;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public interface ITaskDao extends IBaseDao<Task> {

    public Task findBySiteIdAndId(int siteId, int id);

    public Task findBySiteIdAndLuid(int siteId, String luid);

    public Task findBySiteIdAndLuidIncludingInactive(int siteId, String luid);

    public List<Task> findOwnedExtractTasksBySiteIdAndUserId(int siteId, int userId);

    public List<Task> findByResourceId(int resourceId, Task.ObjectType resourceType);

    public List<Task> findByDatasources(List<Integer> datasourceIds);

    /**
     * Warning: this can include inactive tasks.
     */
    public List<Task> findByDatasourcesIncludingInactive(List<Integer> datasourceIds);

    public List<Task> findBySiteId(int siteId);

    public List<Task> findBySiteIdAndTypes(int siteId, Set<ITask.TaskType> taskTypes);

    public List<Task> findByWorkbooks(List<Integer> workbookIds);

    /**
     * Warning: this can include inactive tasks.
     */
    public List<Task> findByWorkbooksIncludingInactive(List<Integer> workbookIds);

    /**
     * Overloaded with the next method, which also takes a site id alongside the Schedule.
     */
    public List<Task> findBySchedule(Schedule schedule);

    public List<Task> findBySchedule(int siteId, Schedule schedule);

    /**
     * All five filters are boxed Integers, so each can be passed as null; the result is a
     * primitive long count.
     */
    public long getExtractTaskCount(Integer siteId, Integer scheduleId, Integer workbookId, Integer datasourceId, Integer publishedConnectionId);

    public long getAutoRefreshExtractTaskCount(Integer siteId, Integer workbookId, Integer datasourceId);

    public long getTaskCountByTaskType(Integer siteId, Integer scheduleId, ITask.TaskType taskType, List<Integer> objectIdList);

    public long getRunFlowTaskCount(Integer siteId, Integer scheduleId, List<Integer> objectIdList, EnumSet<ITask.TaskType> additionalTaskTypes);

    /**
     * deleteByObject takes a primitive int object id, while the next method takes a boxed Integer
     * and also a task type.
     */
    public void deleteByObject(Task.ObjectType objectType, int objectId);
    public void deleteTasksByObjectAndTaskType(Task.ObjectType objectType, Integer objectId, ITask.TaskType taskType);

    void deleteBySite(int siteId);

    public void deleteTasksByObjectIdAndScheduledAction(Task.ObjectType objectType, Integer objectId, ISchedule.ScheduledAction scheduledAction);

    /**
     * startIndex is a primitive int but maxItems is a boxed Integer, so only the item limit can be
     * null here.
     */
    public List<Task> getExtractTasks(int startIndex,
                                                 Integer maxItems,
                                                 List<SortOrderClause> sortOrderClauses,
                                                 Integer siteId,
                                                 Integer scheduleId,
                                                 Integer workbookId,
                                                 Integer datasourceId,
                                                 Integer publishedConnectionId);

    public List<Task> getAutoRefreshExtractTasksIncludingInactive(Integer siteId,
                                                                                 Integer workbookId,
                                                                                 Integer datasourceId);

    /**
     * Unlike updateTaskPriority below, this variant also takes the site id; both return a Task
     * rather than a count.
     */
    Task updateTaskPriorityForSite(int siteId, int id, int priority);

    Task updateTaskPriority(int id, int priority);

    public Task updateTaskState(int id, ITask.TaskState state);

    public List<Task> findTasks(TaskFilterParams filterParams, boolean includeRunFlowTasks);

    public List<Task> findByScheduleIdAndTaskObjectIds(int scheduleId, List<Integer> taskObjectIds);

    public void deleteBySchedule(int scheduleId);

    /**
     * Takes the same TaskFilterParams and includeRunFlowTasks pair as findTasks, but returns an
     * int where findTasks returns the matching tasks.
     */
    public int deleteTasks(TaskFilterParams filterParams, boolean includeRunFlowTasks);

    void setActiveById(int taskId, boolean isActive);
    List<Integer> getAllTaskIds();

    /**
     * Returns an int, whereas setActiveById above returns void.
     */
    int setRunTimeSecondsById(int taskId, int runTimeSeconds);

    int setRunAndQueueRollingAverageSecondsById(int taskId, int runRollingAverageSeconds, int queueRollingAverageSeconds);

    /**
     * Overloaded with the next getTasks, which takes an explicit start index, a boxed item limit,
     * sort clauses and filters instead of a PagingParams.
     */
    List<Task> getTasks(PagingParams pagingParams);

    List<Task> getTasks(int startIndex,
                                   Integer maxItems,
                                   List<SortOrderClause> sortOrderClauses,
                                   ITask.TaskType taskType,
                                   Integer siteId,
                                   Integer scheduleId,
                                   List<Integer> objectIdList);

    /**
     * Unlike getTasks, maxItems is a primitive int here, so it cannot be null.
     */
    List<Task> getRunFlowTasks(int startIndex,
                               int maxItems,
                               List<SortOrderClause> sortOrderClauses,
                               Integer siteId,
                               Integer scheduleId,
                               List<Integer> objectIdList,
                               EnumSet<ITask.TaskType> additionalTaskTypes);

    /**
     * Overloads deleteTasks(TaskFilterParams, boolean) with individual filters, and returns void
     * where that variant returns an int.
     */
    public void deleteTasks(ITask.TaskType taskType, Integer siteId, Integer scheduleId, List<Integer> objectIdList);

    /**
     * Takes no filters, unlike the other count methods here, and returns a primitive long.
     */
    long getTasksCount();

    /** Whether a row with this id exists in the content table the task targets. */
    boolean existsDataSourceById(Integer id);

    /**
     * Like existsDataSourceById, this check and the three after it take a boxed Integer id and
     * return a primitive boolean.
     */
    boolean existsFlowById(Integer id);

    boolean existsPublishedConnectionById(Integer id);

    boolean existsWorkbookById(Integer id);

    boolean existsViewById(Integer id);
}
