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

/**
 * Queries, counts and updates over Task entities beyond what IBaseDao declares.
 */
public interface ITaskDao extends IBaseDao<Task> {

    public Task findBySiteIdAndId(int siteId, int id);

    public Task findBySiteIdAndLuid(int siteId, String luid);

    /**
     * The String key is named sysId here, in the position findBySiteIdAndLuid calls luid.
     */
    public Task findBySiteIdAndLuidIncludingInactive(int siteId, String sysId);

    public List<Task> findOwnedExtractTasksBySiteIdAndUserId(int siteId, int userId);

    public List<Task> findByResourceId(int resourceId, Task.ObjectType resourceType);

    /**
     * The parameter is named datasourceLuids but is a List<Integer>, the same type
     * findByDatasourcesIncludingInactive takes as ids.
     */
    public List<Task> findByDatasources(List<Integer> datasourceLuids);

    /**
     * Warning: this can include inactive tasks.
     */
    public List<Task> findByDatasourcesIncludingInactive(List<Integer> datasourceIds);

    public List<Task> findBySiteId(int siteId);

    public List<Task> findBySiteIdAndTypes(int siteId, Set<ITask.TaskType> taskTypes);

    public List<Task> findByWorkbooks(List<Integer> workbookLuid);

    /**
     * Warning: this can include inactive tasks.
     */
    public List<Task> findByWorkbooksIncludingInactive(List<Integer> workbookIds);

    public List<Task> findBySchedule(Schedule schedule);

    /**
     * This overload also takes a siteId alongside the Schedule.
     */
    public List<Task> findBySchedule(int siteId, Schedule schedule);

    /**
     * Every argument is a boxed Integer, so any of them may be passed as null.
     */
    public long getExtractTaskCount(Integer userId, Integer siteId, Integer wbLuid, Integer dsLuid, Integer projectId);

    public long getAutoRefreshExtractTaskCount(Integer siteId, Integer wbLuid, Integer dsLuid);

    /**
     * Both an integer taskTypeId and an ITask.TaskType are taken. They are separate arguments and
     * may be given independently.
     */
    public long getTaskCountByTaskType(Integer taskTypeId, Integer siteId, ITask.TaskType taskType, List<Integer> listOfObjectLuids);

    public long getRunFlowTaskCount(Integer taskTypeId, Integer siteId, List<Integer> listOfObjectLuids, EnumSet<ITask.TaskType> schedStates);

    public void deleteByObject(Task.ObjectType objectType, int objectId);
    /**
     * objectId is a boxed Integer here but a primitive int in deleteByObject.
     */
    public void deleteTasksByObjectAndTaskType(Task.ObjectType objectType, Integer objectId, ITask.TaskType taskType);

    void deleteBySite(int siteId);

    public void deleteTasksByObjectIdAndScheduledAction(Task.ObjectType objectType, Integer objectId, ISchedule.ScheduledAction scheduledAction);

    public List<Task> getExtractTasks(int siteId,
                                                 Integer workgroupUserId,
                                                 List<SortOrderClause> sortOrders,
                                                 Integer options,
                                                 Integer nullObject,
                                                 Integer ownerId,
                                                 Integer projectId,
                                                 Integer schedId);

    public List<Task> getAutoRefreshExtractTasksIncludingInactive(Integer siteId,
                                                                                 Integer limit2,
                                                                                 Integer offset);

    /**
     * Like updateTaskPriority, but it also takes a siteId. Both return a Task.
     */
    Task updateTaskPriorityForSite(int siteId, int id, int priority);

    Task updateTaskPriority(int id, int priority);

    public Task updateTaskState(int id, ITask.TaskState state);

    /**
     * allowInactiveTasks has no default and must be stated on every call. deleteTasks takes the
     * same flag.
     */
    public List<Task> findTasks(TaskFilterParams filterParams, boolean allowInactiveTasks);

    public List<Task> findByScheduleIdAndTaskObjectIds(int scheduleId, List<Integer> taskObjectIds);

    public void deleteBySchedule(int scheduleId);

    public int deleteTasks(TaskFilterParams filterParams, boolean allowInactiveTasks);

    /**
     * state is the active flag written for the task with taskId.
     */
    void setActiveById(int taskId, boolean state);
    List<Integer> getAllTaskIds();

    int setRunTimeSecondsById(int taskId, int runTimeSeconds);

    int setRunAndQueueRollingAverageSecondsById(int taskId, int runRollingAverageSeconds, int queueRollingAverageSeconds);

    List<Task> getTasks(PagingParams pagingParams);

    /**
     * id is a primitive int, while workgroupUserId and the remaining filters are boxed and may be
     * null.
     */
    List<Task> getTasks(int id,
                                   Integer workgroupUserId,
                                   List<SortOrderClause> sortOrders,
                                   ITask.TaskType type,
                                   Integer options,
                                   Integer nullObject,
                                   List<Integer> nln);

    /**
     * Unlike getTasks, workgroupUserId is a primitive int here, so it cannot be null.
     */
    List<Task> getRunFlowTasks(int id,
                               int workgroupUserId,
                               List<SortOrderClause> sortOrders,
                               Integer options,
                               Integer nullObject,
                               List<Integer> nln,
                               EnumSet<ITask.TaskType> taskTypes);

    /**
     * The parameter named runFlow holds an ITask.TaskType. Any value of that enum can be passed.
     */
    public void deleteTasks(ITask.TaskType runFlow, Integer workgroupUserId, Integer options, List<Integer> joinOnTask);

    long getTasksCount();

    /** Whether a row with this id exists in the content table the task targets. */
    boolean existsDataSourceById(Integer id);

    boolean existsFlowById(Integer id);

    boolean existsPublishedConnectionById(Integer id);

    boolean existsWorkbookById(Integer id);

    boolean existsViewById(Integer id);
}
