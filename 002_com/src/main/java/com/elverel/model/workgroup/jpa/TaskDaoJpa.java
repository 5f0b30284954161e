/*
 * Stores and looks up background-job tasks through JPA. Simple lookups run positional JPQL through
 * helpers inherited from BaseDaoJpa. Bulk deletes and updates call the entity manager directly,
 * and most of them flush first. Paged listings and counts run native SQL built by the nested
 * TaskQueryBuilder. That builder joins each task to its schedule and site and, in its extended
 * form, to the workbook, datasource or published connection the task targets. A builder is made by
 * one of its factory methods, given filters through chained with/within calls, and then turned
 * into a query by a single buildQuery call.
 */
package com.elverel.model.workgroup.jpa;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TaskState;
import com.elverel.domain.backgroundjobs.ITask.TaskType;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.model.workgroup.Schedule;
import com.elverel.model.workgroup.Task;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.util.OrderClauseHelper;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for Task. The entity manager field and the queryFor* helpers used below
 * are not declared here, so they come from BaseDaoJpa.
 */
@Repository
public class TaskDaoJpa
    extends BaseDaoJpa<Task>
    implements ITaskDao
{
    protected TaskDaoJpa()
    {
        // Passes the entity class up so the inherited helpers such as findById and merge work on
        // Task.
        super(Task.class);
    }

    @Override
    public Task findBySiteIdAndId(int siteId, int id)
    {
        // Both the site and the id must match, and the task must be active, so an inactive task or
        // one on another site is not returned.
        return queryForSingleResult("SELECT t FROM Task t WHERE t.siteId = ?1 and t.id = ?2 and t.active = true",
                new Object[] { siteId, id });
    }

    @Override
    public Task findBySiteIdAndLuid(int siteId, String luid)
    {
        // The string form of the id is parsed into the UUID stored in luidUUID before it is
        // compared.
        UUID uuid = LUIDValidator.parseLuid(luid);

        // When parseLuid gives null, the method returns null without running any query.
        if (uuid == null)
        {
            return null;
        }

        // Only active tasks match here; the IncludingInactive variant below runs the same lookup
        // without the active condition.
        return queryForSingleResult("SELECT t FROM Task t WHERE t.siteId = ?1 and t.luidUUID = ?2 and t.active = true", new Object[] { siteId, uuid });
    }

    @Override
    public Task findBySiteIdAndLuidIncludingInactive(int siteId, String luid)
    {
        UUID uuid = LUIDValidator.parseLuid(luid);

        if (uuid == null)
        {
            return null;
        }

        return queryForSingleResult("SELECT t FROM Task t WHERE t.siteId = ?1 and t.luidUUID = ?2", new Object[] { siteId, uuid });
    }

    @Override
    public List<Task> findByDatasources(List<Integer> datasourceIds)
    {
        // A null or empty id list returns a new mutable empty list without querying, so an empty
        // IN list is never sent. The objectType condition keeps a workbook that shares a numeric
        // id with a datasource from matching.
        return (datasourceIds == null || datasourceIds.isEmpty())
            ? new ArrayList<Task>()
            : queryForMultipleResults("SELECT t FROM Task t WHERE t.objectId IN (?1) AND t.objectType = ?2 AND t.active = true",
                new Object[] { datasourceIds, Task.ObjectType.Datasource });
    }

    @Override
    public List<Task> findByDatasourcesIncludingInactive(List<Integer> datasourceIds)
    {
        // Same guard and type condition as findByDatasources, but inactive tasks are returned too.
        return (datasourceIds == null || datasourceIds.isEmpty())
            ? new ArrayList<Task>()
            : queryForMultipleResults("SELECT t FROM Task t WHERE t.objectId IN (?1) AND t.objectType = ?2",
                new Object[] { datasourceIds, Task.ObjectType.Datasource });
    }

    @Override
    public List<Task> findBySiteId(int siteId)
    {
        return queryForMultipleResults("SELECT t FROM Task t WHERE t.siteId = ?1 and t.active = true",
                new Object[] { siteId });
    }

    @Override
    public List<Task> findBySiteIdAndTypes(final int siteId, final Set<TaskType> types)
    {
        // A null or empty set returns an empty list without querying.
        if (types == null || types.isEmpty())
        {
            return new ArrayList<>();
        }

        // typeName holds enum constant names, so each type is reduced to name() before it is bound
        // to the IN list. For example, {RefreshExtractTask} binds ["RefreshExtractTask"].
        List<String> typeNames = types.stream().map((e) -> e.name()).collect(Collectors.toList());
        return queryForMultipleResults("SELECT t FROM Task t WHERE t.siteId = ?1 AND t.typeName IN (?2) AND t.active = true",
                new Object[] { siteId, typeNames });
    }

    /**
     * @return returns the active tasks on the given site whose target is owned by the given user
     */
    @Override
    public List<Task> findOwnedExtractTasksBySiteIdAndUserId(int siteId, int userId)
    {
        // Selects active extract refresh tasks on the site whose target's owner is userId.
        Query query = TaskQueryBuilder.createExtendedSelectionQueryBuilder()
                .withSiteId(siteId)
                .withinTaskTypes(ITask.REFRESH_TASK_TYPES)
                .withOwnerId(userId)
                .withActive()
                .buildQuery(m_entityManager);

        // The query comes from the extended native template, so only tasks whose target row exists
        // in workbooks, datasources or published_connections can match the owner filter.
        return query.getResultList();
    }

    @Override
    public List<Task> findByWorkbooks(List<Integer> workbookIds)
    {
        // A null or empty id list returns an empty list; otherwise only active tasks targeting the
        // given workbooks are returned.
        return (workbookIds == null || workbookIds.isEmpty())
            ? new ArrayList<Task>()
            : queryForMultipleResults("SELECT t FROM Task t WHERE t.objectId IN (?1) AND t.objectType = ?2 AND t.active = true",
                new Object[] { workbookIds, Task.ObjectType.Workbook });
    }

    @Override
    public List<Task> findByWorkbooksIncludingInactive(List<Integer> workbookIds)
    {
        // Like findByWorkbooks, but inactive tasks are kept.
        return (workbookIds == null || workbookIds.isEmpty())
            ? new ArrayList<Task>()
            : queryForMultipleResults("SELECT t FROM Task t WHERE t.objectId IN (?1) AND t.objectType = ?2",
                new Object[] { workbookIds, Task.ObjectType.Workbook });
    }

    @Override
    public List<Task> findBySchedule(Schedule schedule)
    {
        // Compares by schedule entity across every site and returns active tasks only.
        return queryForMultipleResults("SELECT t FROM Task t WHERE t.schedule = ?1 AND t.active = true",
                new Object[] { schedule });
    }

    @Override
    public List<Task> findBySchedule(int siteId, Schedule schedule)
    {
        // Same as the one-argument overload, limited to a single site.
        return queryForMultipleResults("SELECT t FROM Task t WHERE t.siteId = ?1 and t.schedule = ?2 AND t.active = true",
                new Object[] { siteId, schedule });
    }

    @Override
    public List<Task> findByScheduleIdAndTaskObjectIds(int scheduleId, List<Integer> taskObjectIds)
    {
        // Returns the immutable Collections.emptyList(), unlike the mutable lists returned by the
        // other empty-input guards.
        if (taskObjectIds == null || taskObjectIds.isEmpty())
            return Collections.emptyList();

        // No active condition is applied, so inactive tasks on the schedule are included. The
        // object type is not checked, so any type with a listed id matches.
        return queryForMultipleResults("SELECT t FROM Task t WHERE t.schedule.id = ?1 AND t.objectId IN (?2)", new Object[] { scheduleId, taskObjectIds });
    }

    @Override
    public long getTaskCountByTaskType(Integer siteId, Integer scheduleId, TaskType taskType, List<Integer> objectIdList)
    {
        // The count builder inner-joins schedules and sites, so tasks without both rows are not
        // counted. withoutHidden also drops tasks whose schedule is hidden. Any null argument or
        // an empty id list adds no condition.
        Query query = TaskQueryBuilder.createCountQueryBuilder()
                .withSiteId(siteId)
                .withTaskType(taskType)
                .withScheduleId(scheduleId)
                .withinObjectIdList(objectIdList)
                .withActive()
                .withoutHidden()
                .buildQuery(m_entityManager);

        // A native COUNT comes back as some Number subtype, so it is widened through Number rather
        // than cast to Long.
        return ((Number) query.getSingleResult()).longValue();
    }

    /**
     * Shared by getRunFlowTaskCount and getRunFlowTasks so that the count and the page always
     * apply the same filters.
     */
    private TaskQueryBuilder getBasicRunFLowTaskQueryBuilder(TaskQueryBuilder builder, Integer siteId, Integer scheduleId, List<Integer> objectIdList, EnumSet<TaskType> additionalTaskTypes)
    {
        // EnumSet.of creates a new set, so addAll below does not change the caller's
        // additionalTaskTypes. RunFlowTask is always included. For example, passing
        // {LinkedTaskKickoffTask} filters on both types.
        EnumSet<TaskType> taskTypes = EnumSet.of(TaskType.RunFlowTask);

        if (additionalTaskTypes != null && !additionalTaskTypes.isEmpty())
        {
            taskTypes.addAll(additionalTaskTypes);
        }

        // Unlike getTaskCountByTaskType and getTasks, no withoutHidden call is made, so tasks on
        // hidden schedules are included.
        return builder.withSiteId(siteId)
                .withinTaskTypes(taskTypes)
                .withScheduleId(scheduleId)
                .withinObjectIdList(objectIdList)
                .withActive();
    }

    @Override
    public long getRunFlowTaskCount(Integer siteId, Integer scheduleId, List<Integer> objectIdList, EnumSet<TaskType> additionalTaskTypes)
    {
        // The count variant of the run-flow builder; no sort clauses are added because only a
        // number is returned.
        Query query = getBasicRunFLowTaskQueryBuilder(TaskQueryBuilder.createCountQueryBuilder(), siteId, scheduleId, objectIdList, additionalTaskTypes)
                .buildQuery(m_entityManager);

        return ((Number) query.getSingleResult()).longValue();
    }

    @Override
    public long getExtractTaskCount(Integer siteId, Integer scheduleId, Integer workbookId, Integer datasourceId, Integer publishedConnectionId)
    {
        // Uses the extended template so the workbook, datasource and connection filters can reach
        // the w alias. Each non-null id also fixes w.type to a different literal, and all
        // conditions are joined with AND. Passing more than one of these ids therefore counts
        // zero.
        Query query = TaskQueryBuilder.createExtendedCountQueryBuilder()
                .withSiteId(siteId)
                .withinTaskTypes(ITask.REFRESH_TASK_TYPES)
                .withScheduleId(scheduleId)
                .withWorkbookId(workbookId)
                .withDatasourceId(datasourceId)
                .withPublishedConnectionId(publishedConnectionId)
                .withActive()
                .buildQuery(m_entityManager);

        return ((Number) query.getSingleResult()).longValue();
    }

    @Override
    public long getAutoRefreshExtractTaskCount(Integer siteId, Integer workbookId, Integer datasourceId)
    {
        // No task-type filter is applied here. Tasks are selected by their schedule's
        // scheduled_action value instead, and only active ones are counted.
        Query query = TaskQueryBuilder.createExtendedCountQueryBuilder()
                .withSiteId(siteId)
                .withWorkbookId(workbookId)
                .withDatasourceId(datasourceId)
                .withActive()
                .withScheduledAction(ISchedule.ScheduledAction.AUTO_REFRESH_EXTRACT)
                .buildQuery(m_entityManager);

        return ((Number) query.getSingleResult()).longValue();
    }

    // flush entityManager before executing query
    @Override
    public void deleteByObject(Task.ObjectType objectType, int objectId)
    {
        // The bulk delete below goes straight to the database and skips the persistence context,
        // so pending changes are written first.
        m_entityManager.flush();
        // A JPQL bulk delete removes inactive and active tasks alike. Managed Task instances
        // already loaded are not detached or updated by it.
        Query query = m_entityManager.createQuery("DELETE FROM Task t WHERE t.objectType = :objectType AND t.objectId = :objectId");
        query.setParameter("objectType", objectType);
        query.setParameter("objectId", objectId);
        query.executeUpdate();
    }

    @Override
    public List<Task> findByResourceId(int resourceId, Task.ObjectType resourceType)
    {
        return queryForMultipleResults("SELECT t FROM Task t WHERE t.objectId = ?1 AND t.objectType = ?2 AND t.active = true",
                new Object[] { resourceId, resourceType });
    }

    @Override
    public void deleteTasksByObjectAndTaskType(Task.ObjectType objectType, Integer objectId, TaskType taskType)
    {
        // Writes pending entity changes before the bulk delete, for the same reason as in
        // deleteByObject.
        m_entityManager.flush();
        // The task type is compared by name because typeName stores enum names.
        StringBuilder query = new StringBuilder()
                .append("DELETE FROM Task t WHERE t.objectType = :objectType AND t.objectId = :objectId")
                .append(" AND t.typeName = :taskTypeName");

        Query deleteQuery = m_entityManager.createQuery(query.toString());

        deleteQuery.setParameter("objectType", objectType);
        deleteQuery.setParameter("objectId", objectId);
        // name() must produce the stored string. A null taskType throws a NullPointerException
        // here, after the flush has already run.
        deleteQuery.setParameter("taskTypeName", taskType.name());
        deleteQuery.executeUpdate();
    }

    @Override
    public void deleteBySite(int siteId)
    {
        // Flushes before removing every task of the site, active or not.
        m_entityManager.flush();
        Query query = m_entityManager.createQuery("DELETE FROM Task t WHERE t.siteId = :siteId");
        query.setParameter("siteId", siteId);
        query.executeUpdate();
    }

    // flush entityManager before executing query
    @Override
    public void deleteTasksByObjectIdAndScheduledAction(Task.ObjectType objectType, Integer objectId, ISchedule.ScheduledAction action)
    {
        // This delete is native SQL, so the flush is needed before it can see changes that are
        // still pending.
        m_entityManager.flush();

        StringBuilder query = new StringBuilder();
        // note that delete with from only works with native query
        query.append("DELETE FROM tasks AS t USING schedules AS s WHERE s.id = t.schedule_id AND t.obj_type = :objectType AND t.obj_id = :objectId AND s.scheduled_action = :scheduledAction");

        // Being native, the query uses table and column names (tasks, obj_type, schedule_id)
        // rather than entity attribute names.
        Query deleteQuery = m_entityManager.createNativeQuery(query.toString());
        // obj_type is a text column in native SQL, so the enum's toString() is bound, and the
        // scheduled action is bound by its getValue() code.
        deleteQuery.setParameter("objectType", objectType.toString());
        deleteQuery.setParameter("objectId", objectId);
        deleteQuery.setParameter("scheduledAction", action.getValue());
        deleteQuery.executeUpdate();
    }

    /**
     * @return returns the paged tasks given the list of criterias
     */
    @Override
    public List<Task> getExtractTasks(
            int startIndex,
            Integer maxItems,
            List<SortOrderClause> sortOrderClauses,
            Integer siteId,
            Integer scheduleId,
            Integer workbookId,
            Integer datasourceId,
            Integer publishedConnectionId)
    {
        // A page size of 0 returns an empty list without querying. maxItems is unboxed here, so it
        // must not be null.
        if (maxItems == 0)
            return new ArrayList<Task>();

        // The inner joins to schedule, site and target mean tasks whose target row is missing from
        // the union never appear. Sort keys are resolved through ORDER_CLAUSES.
        Query query = TaskQueryBuilder.createExtendedSelectionQueryBuilder()
                .withSiteId(siteId)
                .withinTaskTypes(ITask.REFRESH_TASK_TYPES)
                .withScheduleId(scheduleId)
                .withWorkbookId(workbookId)
                .withDatasourceId(datasourceId)
                .withPublishedConnectionId(publishedConnectionId)
                .withActive()
                .withSortOrderClauses(sortOrderClauses)
                .buildQuery(m_entityManager);

        // startIndex is a row offset into the sorted result, not a task id. For example, 40 with
        // maxItems 20 returns rows 41 to 60.
        query.setFirstResult(startIndex);
        query.setMaxResults(maxItems);

        return query.getResultList();
    }

    @Override
    public List<Task> getAutoRefreshExtractTasksIncludingInactive(Integer siteId, Integer workbookId, Integer datasourceId)
    {
        // No withActive call is made, so inactive auto-refresh tasks are included. Without a sort
        // clause, the row order is whatever the database returns.
        Query query = TaskQueryBuilder.createExtendedSelectionQueryBuilder()
                .withSiteId(siteId)
                .withWorkbookId(workbookId)
                .withDatasourceId(datasourceId)
                .withScheduledAction(ISchedule.ScheduledAction.AUTO_REFRESH_EXTRACT)
                .buildQuery(m_entityManager);

        return query.getResultList();
    }

    @Override
    public Task updateTaskPriorityForSite(int siteId, int taskId, int priority)
    {
        // The lookup only finds active tasks on the given site, so a missing, inactive or foreign
        // task gives null and nothing is changed.
        Task task = findBySiteIdAndId(siteId, taskId);

        if (task == null)
            return null;

        task.setPriority(priority);

        // merge returns the managed instance, which is the one to use after this call.
        return merge(task);
    }

    @Override
    public Task updateTaskPriority(int taskId, int priority)
    {
        // No site or active condition is added here, unlike updateTaskPriorityForSite.
        Task task = findById(taskId);

        if (task == null)
            return null;

        task.setPriority(priority);

        return merge(task);
    }

    @Override
    public Task updateTaskState(int taskId, TaskState state)
    {
        Task task = findById(taskId);

        if (task == null)
            return null;

        // The new state reaches the database through merge, not through a bulk update, so the
        // entity's own mapping and callbacks apply.
        task.setState(state);

        return merge(task);
    }

    @Override
    public List<Task> findTasks(TaskFilterParams filterParams, boolean includeRunFlowTasks)
    {
        // The always-true 1 = 1 lets every optional filter be appended with a leading AND.
        StringBuilder query = new StringBuilder("SELECT t FROM Task t WHERE 1 = 1 ");
        Query q = appendToFilterParamsQuery(query, filterParams, includeRunFlowTasks);
        return q.getResultList();
    }

    @Override
    public int deleteTasks(TaskFilterParams filterParams, boolean includeRunFlowTasks)
    {
        // Returns the number of deleted rows. Because appendToFilterParamsQuery always adds the
        // active condition, inactive tasks are never deleted by this method.
        StringBuilder query = new StringBuilder("DELETE FROM Task t WHERE 1 = 1 ");
        Query q = appendToFilterParamsQuery(query, filterParams, includeRunFlowTasks);
        return q.executeUpdate();
    }

    /**
     * Builds the string and the bound parameters in two passes that use the same null and empty
     * checks. Each :name placed in the string must be bound, and no unused one may be set. Any new
     * filter therefore needs matching changes in both passes. filterParams must not be null.
     */
    private Query appendToFilterParamsQuery(StringBuilder query, TaskFilterParams filterParams, boolean includeRunFlowTasks)
    {
        Integer scheduleId = filterParams.getScheduleId();
        if (scheduleId != null)
        {
            query.append(" AND t.schedule.id = :scheduleId");
        }
        Integer siteId = filterParams.getSiteId();
        if (siteId != null)
        {
            query.append(" AND t.siteId = :siteId");
        }

        EnumSet<ITask.TaskType> taskTypes = filterParams.getTaskTypes();
        if (taskTypes != null && !taskTypes.isEmpty())
        {
            query.append(" AND t.typeName IN (:taskTypes)");
        }

        // The active condition is added unconditionally, so every caller of this helper sees only
        // active tasks.
        query.append("  AND t.active = true ");

        Integer objectId = filterParams.getObjectId();
        if (objectId != null)
        {
            query.append(" AND t.objectId = :objectId");
        }

        List<Integer> ids = filterParams.getIds();
        if (ids != null && ids.size() > 0)
        {
            // Added only when ids is non-empty, so an empty IN list never reaches JPQL.
            query.append(" AND t.id IN :ids");
        }

        ITask.TargetType targetType = filterParams.getTargetType();
        Task.ObjectType objectType = null;
        if (targetType != null)
        {
            // The filter's target type is converted to the entity's ObjectType, and the converted
            // value is kept for binding below.
            objectType = Task.ObjectType.fromTargetType(targetType);
            query.append(" AND t.objectType = :objectType");
        }

        // The JPQL is only created after the string is complete, because parameters can only be
        // set on a created query.
        Query q = m_entityManager.createQuery(query.toString());
        if (scheduleId != null)
        {
            q.setParameter("scheduleId", scheduleId);
        }
        if (siteId != null)
        {
            q.setParameter("siteId", siteId);
        }
        if (taskTypes != null && !taskTypes.isEmpty())
        {
            // Each allowed enum constant maps to its own name. The stream runs during collect, so
            // an unsupported type throws before the query executes and nothing is read or deleted.
            Collection<String> typesArr = taskTypes.stream().map(t -> {
                switch (t)
                {
                    case IncrementExtractTask:
                        return TaskType.IncrementExtractTask.name();
                    case IncrementExtractViaBridgeTask:
                        return TaskType.IncrementExtractViaBridgeTask.name();
                    case RefreshExtractTask:
                        return TaskType.RefreshExtractTask.name();
                    case RefreshExtractViaBridgeTask:
                        return TaskType.RefreshExtractViaBridgeTask.name();
                    case SingleSubscriptionTask:
                        return TaskType.SingleSubscriptionTask.name();
                    case RunFlowTask:
                        // RunFlowTask is accepted only when the caller passes includeRunFlowTasks;
                        // otherwise it fails like an unlisted type.
                        if(includeRunFlowTasks)
                            return TaskType.RunFlowTask.name();
                        throw new UnsupportedOperationException(t.name() +  " is not yet supported with TaskFilterParams");
                    case DatabaseServiceCanonicalizationChangeTask:
                        return TaskType.DatabaseServiceCanonicalizationChangeTask.name();
                    case MaterializeViewsTask:
                        return TaskType.MaterializeViewsTask.name();
                    case LinkedTaskKickoffTask:
                        return TaskType.LinkedTaskKickoffTask.name();
                    // Any type not listed above, for example one added to TaskType later, throws
                    // UnsupportedOperationException.
                    default:
                        throw new UnsupportedOperationException(t.name() +  " is not yet supported with TaskFilterParams");
               }
            }).collect(Collectors.toList());
            q.setParameter("taskTypes", typesArr);
        }
        if (objectId != null)
        {
            q.setParameter("objectId", objectId);
        }
        if (ids != null && ids.size() > 0)
        {
            q.setParameter("ids", ids);
        }
        if (objectType != null)
        {
            q.setParameter("objectType", objectType);
        }
        return q;
    }

    @Override
    public void deleteBySchedule(int scheduleId)
    {
        // Flushes, then deletes every task on the schedule, including inactive ones, with a single
        // JPQL bulk delete.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Task t WHERE t.schedule.id = :scheduleId")
                .setParameter("scheduleId", scheduleId)
                .executeUpdate();
    }

    @Override
    public void setActiveById(int taskId, boolean isActive)
    {
        // Bulk JPQL update. It does not flush first and does not refresh Task instances already
        // loaded in the persistence context.
        m_entityManager.createQuery("UPDATE Task SET active = :isActive WHERE id = :taskId")
                .setParameter("isActive", isActive)
                .setParameter("taskId", taskId)
                .executeUpdate();
    }

    @Override
    public int setRunTimeSecondsById(int taskId, int runTimeSeconds)
    {
        // Returns the update count, which is 0 when no task has that id.
        return m_entityManager.createQuery("UPDATE Task SET historical_run_time = :runTimeSeconds WHERE id = :taskId")
                .setParameter("runTimeSeconds", runTimeSeconds)
                .setParameter("taskId", taskId)
                .executeUpdate();
    }

    @Override
    public int setRunAndQueueRollingAverageSecondsById(int taskId, int runTimeSeconds, int queueTimeSeconds)
    {
        // This query updates tasks with a rolling historical average run time, getting weighted 20% for each new addition
        // after five runs.
        StringBuilder query = new StringBuilder();
        // SET expressions read the row's old values, so run_count here is the count before this
        // run is added. For example, run_count 2, historical 30 and a new 60 give (60 + 2*30)/3 =
        // 40. With run_count 6, historical 30 and a new 60, the result is .2*60 + .8*30 = 36. A
        // null history or a run_count of 0 takes the new value as it is.
        query.append("UPDATE Task SET historical_run_time = (CASE WHEN historical_run_time IS NULL OR run_count = 0 THEN CAST (:runTimeSeconds AS integer) ELSE")
                .append(" (CASE WHEN run_count >= 5 THEN (.2 * :runTimeSeconds + .8 * historical_run_time) ELSE ((:runTimeSeconds + run_count * historical_run_time)/(run_count + 1)) END) END),")
                .append(" historical_queue_time = (CASE WHEN historical_queue_time IS NULL OR run_count = 0 THEN CAST (:queueTimeSeconds AS integer) ELSE")
                .append(" (CASE WHEN run_count >= 5 THEN (.2 * :queueTimeSeconds + .8 * historical_queue_time) ELSE ((:queueTimeSeconds + run_count * historical_queue_time)/(run_count + 1)) END) END),")
                .append(" run_count = run_count + 1 WHERE id = :taskId ");

        Query updateQuery = m_entityManager.createQuery(query.toString());

        // The seconds are bound as doubles so that the .2/.8 weights and the division give
        // fractional intermediate values rather than integer arithmetic.
        return updateQuery.setParameter("runTimeSeconds", (double) runTimeSeconds)
                .setParameter("queueTimeSeconds", (double) queueTimeSeconds)
                .setParameter("taskId", taskId)
                .executeUpdate();
    }

    @Override
    public List<Integer> getAllTaskIds()
    {
        // Ids of all tasks, active or not, in ascending order.
        return m_entityManager.createQuery(" SELECT DISTINCT id FROM Task ORDER BY id ASC").getResultList();
    }

    @Override
    public List<Task> getTasks(PagingParams pagingParams)
    {
        // checkNotNull throws NullPointerException with the given message when pagingParams or its
        // maxItems is null.
        Preconditions.checkNotNull(pagingParams, "pagingParams can't be null");
        Preconditions.checkNotNull(pagingParams.maxItems, "maxItems can't be null");
        // {filter} is a placeholder in the query text, replaced below with a WHERE clause or with
        // nothing.
        final String queryStr = "SELECT t FROM Task t {filter} ORDER BY t.id";

        if (pagingParams.startIndex != null)
        {
            // Keyset paging: startIndex is the last id already seen, not an offset. For example,
            // startIndex 100 with maxItems 50 returns up to 50 tasks with ids above 100, in id
            // order. Inactive tasks are included.
            return queryForNResults(queryStr.replace("{filter}", " WHERE id > ?1 "), pagingParams.maxItems, new Object[] { pagingParams.startIndex });
        }
        else
        {
            // Without a start id, the first maxItems tasks by id are returned.
            return queryForNResults(queryStr.replace("{filter}", ""), pagingParams.maxItems, new Object[] {});
        }
    }

    @Override
    public List<Task> getTasks(int startIndex, Integer maxItems, List<SortOrderClause> sortOrderClauses, TaskType taskType, Integer siteId, Integer scheduleId, List<Integer> objectIdList)
    {
        // A page size of 0 returns an empty list without querying. A null maxItems fails when
        // unboxed here.
        if (maxItems == 0)
        {
            return new ArrayList<Task>();
        }

        // Uses the plain template, which has no w alias, so only the filters on task, schedule and
        // site columns are applied. Hidden schedules and inactive tasks are excluded.
        Query query = TaskQueryBuilder.createTaskSelectionQueryBuilder()
                .withTaskType(taskType)
                .withSiteId(siteId)
                .withScheduleId(scheduleId)
                .withinObjectIdList(objectIdList)
                .withoutHidden()
                .withActive()
                .withSortOrderClauses(sortOrderClauses)
                .buildQuery(m_entityManager);

        // Offset paging, as in getExtractTasks.
        query.setFirstResult(startIndex);
        query.setMaxResults(maxItems);

        return query.getResultList();
    }

    @Override
    public List<Task> getRunFlowTasks(int startIndex, int maxItems, List<SortOrderClause> sortOrderClauses, Integer siteId, Integer scheduleId, List<Integer> objectIdList, EnumSet<TaskType> additionalTaskTypes)
    {
        // A page size of 0 returns an empty list without querying.
        if (maxItems == 0)
        {
            return new ArrayList<>();
        }

        // Same filters as getRunFlowTaskCount, plus sorting, so a page and its total always agree.
        Query query = getBasicRunFLowTaskQueryBuilder(TaskQueryBuilder.createTaskSelectionQueryBuilder(), siteId, scheduleId, objectIdList, additionalTaskTypes)
                .withSortOrderClauses(sortOrderClauses)
                .buildQuery(m_entityManager);

        query.setFirstResult(startIndex);
        query.setMaxResults(maxItems);

        return query.getResultList();
    }

    @Override
    public void deleteTasks(TaskType taskType, Integer siteId, Integer scheduleId, List<Integer> objectIdList)
    {
        // The deletion builder adds no active or hidden condition. With every argument null or
        // empty, it deletes every task whose schedule row exists.
        Query query = TaskQueryBuilder.createTaskDeletionQueryBuilder()
                .withTaskType(taskType)
                .withSiteId(siteId)
                .withScheduleId(scheduleId)
                .withinObjectIdList(objectIdList)
                .buildQuery(m_entityManager);

        // Native bulk delete, run without the flush the other delete methods do first.
        query.executeUpdate();
    }

    @Override
    public long getTasksCount()
    {
        // Counts every task row, active or not.
        return queryForCount("SELECT COUNT(*) FROM Task", new Object[] {});
    }

    /**
     * Assembles native SQL with numbered ?n placeholders. Each filter adds a WHERE fragment and
     * its value, using one shared counter, so placeholder numbers and list order always match.
     * buildQuery appends to the same StringBuilder, so each instance must be built only once.
     */
    private static class TaskQueryBuilder
    {
        /**
         * Joins every task to its schedule, its site and a UNION ALL of the three possible target
         * tables. The type literal in each branch is matched against obj_type, so an id is only
         * joined within its own kind. Published connections supply nulls for the two timestamp
         * columns so that all branches have the same column count.
         */
        private static final String SQL_QUERY_TEMPLATE_TASKS_EXTENDED =
                "SELECT %s "
                + "FROM tasks AS t "
                + "INNER JOIN schedules AS s ON s.id = t.schedule_id "
                + "INNER JOIN sites AS si ON si.id = t.site_id "
                + "INNER JOIN ("
                + "   SELECT id, name, extracts_refreshed_at, extracts_incremented_at, owner_id, 'Workbook' AS type "
                + "   FROM workbooks"
                + "   UNION ALL"
                + "   SELECT id, name, extracts_refreshed_at, extracts_incremented_at, owner_id, 'Datasource' AS type "
                + "   FROM datasources"
                + "   UNION ALL"
                + "   SELECT id, name, null, null, owner_id, 'PublishedConnection' AS"
                + "    type FROM published_connections )"
                + " AS w ON w.id = t.obj_id AND t.obj_type = w.type ";

        /**
         * Columns are aliased so the result can be mapped to Task. last_update is null for
         * published connections. It is the full-refresh time for the two RefreshExtract types and
         * the increment time for every other type. run_next_at is shown only while the schedule is
         * active.
         */
        private static final String TASKS_EXTENDED_SELECTION =
                "   t.id AS id , "
                + " t.created_at AS created_at , "
                + " t.updated_at AS updated_at , "
                + " t.site_id AS site_id , "
                + " t.type AS type , "
                + " t.args AS args , "
                + " t.title AS title , "
                + " t.subtitle AS subtitle , "
                + " t.historical_run_time AS historical_run_time, "
                + " t.historical_queue_time AS historical_queue_time, "
                + " s.name AS schedule_name , "
                + " s.id AS schedule_id , "
                + " t.priority as priority , "
                + " t.active as active , "
                + " w.id as obj_id , "
                + " t.obj_type as obj_type , "
                + " t.consecutive_failure_count as consecutive_failure_count, "
                + " w.name as obj_name , "
                + " t.luid as luid, "
                + " t.state as state, "
                + " t.last_success_completed_at as last_success_completed_at, "
                + " t.creator_id as creator_id, "
                + " CASE WHEN s.active = true THEN s.run_next_at ELSE NULL END AS run_next_at , "
                + " CASE WHEN w.type = 'PublishedConnection' THEN null "
                + "        WHEN t.type IN ('RefreshExtractTask', 'RefreshExtractViaBridgeTask') "
                + "        THEN w.extracts_refreshed_at ELSE w.extracts_incremented_at END AS last_update ";

        /**
         * Plain template without the target union, used where no target columns are needed.
         */
        private static final String SQL_QUERY_TEMPLATE_TASKS =
                "SELECT %s "
                + "FROM tasks AS t "
                + "INNER JOIN schedules AS s ON s.id = t.schedule_id "
                + "INNER JOIN sites AS si ON si.id = t.site_id ";

        /**
         * USING schedules needs the join condition in the WHERE clause, which
         * createTaskDeletionQueryBuilder adds from the start.
         */
        private static final String SQL_DELETE_TEMPLATE_TASKS =
                "DELETE FROM tasks as t USING schedules AS s ";

        /**
         * Same columns as the extended selection, minus the target name and last_update, which
         * need the w alias.
         */
        private static final String TASKS_SELECTION =
                "   t.id AS id ,  t.created_at AS created_at ,  t.updated_at AS updated_at ,  t.site_id AS site_id ,  t.type AS type ,  t.args AS args ,  t.title AS title ,  t.subtitle AS subtitle ,  t.historical_run_time AS historical_run_time,  t.historical_queue_time AS historical_queue_time,  s.name AS schedule_name ,  s.id AS schedule_id ,  t.priority as priority ,  t.active as active ,  t.obj_id as obj_id ,  t.obj_type as obj_type ,  t.consecutive_failure_count as consecutive_failure_count,  t.luid as luid,  t.state as state,  t.last_success_completed_at as last_success_completed_at,  t.creator_id as creator_id,  CASE WHEN s.active = true THEN s.run_next_at ELSE NULL END AS run_next_at ";

        /**
         * Maps the sort keys callers may use to SQL expressions for OrderClauseHelper. The
         * targetType, targetName and lastRunAt expressions refer to w or last_update, which exist
         * only in the extended template.
         */
        private static final ImmutableMap<String, String> ORDER_CLAUSES = new ImmutableMap.Builder<String, String>()
                .put("id", "t.id")
                .put("type", "t.type")
                .put("scheduleName", "schedule_name")
                .put("siteName", "si.name")
                .put("priority", "t.priority")
                .put("targetType", "w.type")
                .put("targetName", "w.name")
                .put("runNextAt", "run_next_at")
                .put("lastRunAt", "last_update")
                .build();

        /**
         * Starts as the chosen template; buildQuery appends WHERE and ORDER BY to it.
         */
        private StringBuilder m_queryStrBuilder;
        /**
         * Joined with AND in the order added.
         */
        private List<String> m_whereClauses;
        private List<SortOrderClause> m_sortOrderClauses;
        /**
         * Null for count and delete queries, which return scalars or update counts; Task.class
         * when the rows are mapped to entities.
         */
        private Class<?> m_queryResultClass;
        /**
         * Next ?n number, starting at 1. It is increased only when a value is also added to
         * m_queryParams.
         */
        private int m_queryParamIndex;
        /**
         * Values in placeholder order, bound by position in buildQuery.
         */
        private List<Object> m_queryParams;

        /**
         * Creates a QueryBuilder that will construct a query for obtaining the Task count.
         *
         * @return A TaskQueryBuilder object that can be used to construct a 'count' query.
         */
        static TaskQueryBuilder createExtendedCountQueryBuilder()
        {
            TaskQueryBuilder taskQueryBuilder = new TaskQueryBuilder();
            // COUNT(t) stands in for the column list, so this query returns one number.
            taskQueryBuilder.m_queryStrBuilder = new StringBuilder(String.format(SQL_QUERY_TEMPLATE_TASKS_EXTENDED, "COUNT(t)"));
            taskQueryBuilder.m_whereClauses = new ArrayList<>();
            taskQueryBuilder.m_sortOrderClauses = null;
            taskQueryBuilder.m_queryResultClass = null;
            taskQueryBuilder.m_queryParamIndex = 1;
            taskQueryBuilder.m_queryParams = new ArrayList<>();
            return taskQueryBuilder;
        }

        /**
         * Creates a QueryBuilder that will construct a native query for obtaining the total task count.
         *
         * @return A TaskQueryBuilder object that can be used to construct a 'count' query.
         */
        static TaskQueryBuilder createCountQueryBuilder()
        {
            TaskQueryBuilder taskQueryBuilder = new TaskQueryBuilder();
            // Counting over the plain template. The schedule and site joins still apply, so tasks
            // missing either row are not counted.
            taskQueryBuilder.m_queryStrBuilder = new StringBuilder(String.format(SQL_QUERY_TEMPLATE_TASKS, "COUNT(t)"));
            taskQueryBuilder.m_whereClauses = new ArrayList<>();
            taskQueryBuilder.m_sortOrderClauses = null;
            taskQueryBuilder.m_queryResultClass = null;
            taskQueryBuilder.m_queryParamIndex = 1;
            taskQueryBuilder.m_queryParams = new ArrayList<>();
            return taskQueryBuilder;
        }

        /**
         * Creates a QueryBuilder that will construct a native query for Task selection.
         *
         * @return A TaskQueryBuilder object that can be used to construct an 'extended selection' query for the Task class.
         */
        static TaskQueryBuilder createExtendedSelectionQueryBuilder()
        {
            TaskQueryBuilder taskQueryBuilder = new TaskQueryBuilder();
            // Uses the full extended column list so that rows can be mapped to Task.
            taskQueryBuilder.m_queryStrBuilder = new StringBuilder(String.format(SQL_QUERY_TEMPLATE_TASKS_EXTENDED, TASKS_EXTENDED_SELECTION));
            taskQueryBuilder.m_whereClauses = new ArrayList<>();
            taskQueryBuilder.m_sortOrderClauses = null;
            taskQueryBuilder.m_queryResultClass = Task.class;
            taskQueryBuilder.m_queryParamIndex = 1;
            taskQueryBuilder.m_queryParams = new ArrayList<>();
            return taskQueryBuilder;
        }

        /**
         * Creates a QueryBuilder that will construct a query for Task selection.
         *
         * @return A TaskQueryBuilder object that can be used to construct a selection query for the Task class.
         */
        static TaskQueryBuilder createTaskSelectionQueryBuilder()
        {
            TaskQueryBuilder taskQueryBuilder = new TaskQueryBuilder();
            // The entity is built from the plain template's columns, without target data.
            taskQueryBuilder.m_queryStrBuilder = new StringBuilder(String.format(SQL_QUERY_TEMPLATE_TASKS, TASKS_SELECTION));
            taskQueryBuilder.m_whereClauses = new ArrayList<>();
            taskQueryBuilder.m_sortOrderClauses = null;
            taskQueryBuilder.m_queryResultClass = Task.class;
            taskQueryBuilder.m_queryParamIndex = 1;
            taskQueryBuilder.m_queryParams = new ArrayList<>();
            return taskQueryBuilder;
        }

        /**
         * Creates a QueryBuilder that will construct a query for Task deletions.
         *
         * @return A TaskQueryBuilder object that can be used to construct a deletion query for the Task class.
         */
        static TaskQueryBuilder createTaskDeletionQueryBuilder()
        {
            TaskQueryBuilder taskQueryBuilder = new TaskQueryBuilder();
            taskQueryBuilder.m_queryStrBuilder = new StringBuilder(SQL_DELETE_TEMPLATE_TASKS);
            // The join condition for USING is added first, so the WHERE list is never empty for
            // deletes.
            taskQueryBuilder.m_whereClauses = new ArrayList<>(Arrays.asList("s.id = t.schedule_id"));
            taskQueryBuilder.m_sortOrderClauses = null;
            taskQueryBuilder.m_queryResultClass = null;
            taskQueryBuilder.m_queryParamIndex = 1;
            taskQueryBuilder.m_queryParams = new ArrayList<>();
            return taskQueryBuilder;
        }

        /**
         * @param taskType taskType to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the taskType parameter
         */
        TaskQueryBuilder withTaskType(TaskType taskType)
        {
            if (taskType != null)
            {
                // The placeholder takes the current number and the counter moves on. For example,
                // after withSiteId(7), a task type becomes ?2 and its name is the second value
                // bound.
                m_whereClauses.add(String.format("t.type = ?%d", m_queryParamIndex++));
                m_queryParams.add(taskType.name());
            }
            return this;
        }

         /**
         * @param taskTypes taskTypes to filter within
         * @return the current instance of the TaskQueryBuilder, possibly updated with the taskType parameter
         */
        TaskQueryBuilder withinTaskTypes(EnumSet<TaskType> taskTypes)
        {
            if (taskTypes != null && !taskTypes.isEmpty())
            {
                List<String> taskTypeStrings = taskTypes.stream().map(taskType -> taskType.name()).collect(Collectors.toList());
                // The whole list of names is bound to a single placeholder. A null or empty set
                // adds no condition.
                m_whereClauses.add(String.format("t.type IN (?%d)", m_queryParamIndex++));
                m_queryParams.add(taskTypeStrings);
            }
            return this;
        }

        /**
         * @param siteId site id to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the siteId parameter
         */
        TaskQueryBuilder withSiteId(Integer siteId)
        {
            if (siteId != null)
            {
                m_whereClauses.add(String.format("t.site_id = ?%d", m_queryParamIndex++));
                m_queryParams.add(siteId);
            }
            return this;
        }

        /**
         * @param scheduleId schedule id to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the scheduleId parameter
         */
        TaskQueryBuilder withScheduleId(Integer scheduleId)
        {
            if (scheduleId != null)
            {
                m_whereClauses.add(String.format("s.id = ?%d", m_queryParamIndex++));
                m_queryParams.add(scheduleId);
            }
            return this;
        }

        /**
         * @param workbookId workbook id to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the workbookId parameter
         */
        TaskQueryBuilder withWorkbookId(Integer workbookId)
        {
            if (workbookId != null)
            {
                // w exists only in the extended template, so this and the other target filters
                // belong on extended builders only.
                m_whereClauses.add(String.format("w.id = ?%d AND w.type = 'Workbook'", m_queryParamIndex++));
                m_queryParams.add(workbookId);
            }
            return this;
        }

        /**
         * @param datasourceId datasource id to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the datasourceId parameter
         */
        TaskQueryBuilder withDatasourceId(Integer datasourceId)
        {
            if (datasourceId != null)
            {
                m_whereClauses.add(String.format("w.id = ?%d AND w.type = 'Datasource'", m_queryParamIndex++));
                m_queryParams.add(datasourceId);
            }
            return this;
        }

        /**
         * @param publishedConnectionId published connection id to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the publishedConnectionId parameter
         */
        TaskQueryBuilder withPublishedConnectionId(Integer publishedConnectionId)
        {
            if (publishedConnectionId != null)
            {
                m_whereClauses.add(String.format("w.id = ?%d AND w.type = 'PublishedConnection'", m_queryParamIndex++));
                m_queryParams.add(publishedConnectionId);
            }
            return this;
        }

        /**
         * @param ownerId user id to filter by
         * @return the current instance of the TaskQueryBuilder, possibly updated with the ownerId parameter
         */
        TaskQueryBuilder withOwnerId(Integer ownerId)
        {
            if (ownerId != null)
            {
                // Filters on the owner of the target row; only valid on extended builders.
                m_whereClauses.add(String.format("w.owner_id = ?%d", m_queryParamIndex++));
                m_queryParams.add(ownerId);
            }
            return this;
        }

        /**
         * filters on active = true for our tasks
         * @return the current instance of the TaskQueryBuilder, possibly updated with the active boolean filter parameter
         */
       TaskQueryBuilder withActive()
        {
            // Added unconditionally, with no parameter, so the placeholder counter is unchanged.
            m_whereClauses.add("t.active = true");
            return this;
        }

        /**
         * filters on hidden = false for our tasks
         * @return the current instance of the TaskQueryBuilder, possibly updated with the hidden boolean filter parameter
         */
        TaskQueryBuilder withoutHidden()
        {
            // Also adds no parameter; it excludes tasks whose schedule is marked hidden.
            m_whereClauses.add("s.hidden = false");
            return this;
        }

        /**
         * filters on scheduled action for our tasks
         * @return the current instance of the TaskQueryBuilder, possibly updated with the scheduled action filter parameter
         */
        TaskQueryBuilder withScheduledAction(ISchedule.ScheduledAction scheduledAction)
        {
            if (scheduledAction != null)
            {
                m_whereClauses.add(String.format("s.scheduled_action = ?%d", m_queryParamIndex++));
                // The action's getValue() code is bound, matching what scheduled_action stores.
                m_queryParams.add(scheduledAction.getValue());
            }
            return this;
        }

        /**
         * @param sortOrderClauses A list of SortOrderClause objects defining the ordering of the query result
         * @return the current instance of the TaskQueryBuilder, possibly updated with the sortOrderClause parameter
         */
        TaskQueryBuilder withSortOrderClauses(List<SortOrderClause> sortOrderClauses)
        {
            // A null list leaves any earlier clauses in place, and no ORDER BY is added when none
            // were ever set.
            if (sortOrderClauses != null)
            {
                m_sortOrderClauses = sortOrderClauses;
            }
            return this;
        }

        /**
         * @param objectIdList List of object IDs to filter tasks that have any of them as their associated object
         * @return the current instance of the TaskQueryBuilder, possibly updated with the object id filter parameter
         */
        TaskQueryBuilder withinObjectIdList(List<Integer> objectIdList)
        {
            if (objectIdList != null && !objectIdList.isEmpty())
            {
                m_whereClauses.add(String.format("t.obj_id IN (?%d)", m_queryParamIndex++));
                m_queryParams.add(objectIdList);
            }
            return this;
        }

        Query buildQuery(EntityManager entityManager)
        {
            // Each template ends in a space, so the WHERE can be appended directly; the trailing
            // space keeps ORDER BY separate.
            if (!m_whereClauses.isEmpty())
            {
                m_queryStrBuilder.append("WHERE " + String.join(" AND ", m_whereClauses) + " ");
            }

            if (m_sortOrderClauses != null)
            {
                // ORDER BY must come after WHERE, which is why the two appends run in this order.
                m_queryStrBuilder.append(OrderClauseHelper.buildOrderClause(ORDER_CLAUSES, m_sortOrderClauses));
            }

            Query query;
            // Without a result class, the native query returns raw values, which the count and
            // delete callers expect.
            if (m_queryResultClass == null)
            {
                query = entityManager.createNativeQuery(m_queryStrBuilder.toString());
            }
            else
            {
                query = entityManager.createNativeQuery(m_queryStrBuilder.toString(), m_queryResultClass);
            }

            // Positions start at 1 to match the ?1, ?2 numbering, and values are bound in the
            // order the filters were added.
            int index = 1;
            for (Object param : m_queryParams)
            {
                query.setParameter(index, param);
                index++;
            }
            return query;
        }
    }

    /**
     * Counts rows with the given id in the named table. Any count above zero means the row exists.
     */
    private boolean existsById(String table, Integer id)
    {
        // The table name is one of the fixed names below; only the id is a parameter.
        Object count = m_entityManager.createNativeQuery("SELECT COUNT(*) FROM " + table + " WHERE id = ?1")
                .setParameter(1, id).getSingleResult();
        return ((Number) count).longValue() > 0;
    }

    @Override
    public boolean existsDataSourceById(Integer id)
    {
        // Each exists method below passes its own literal table name to existsById.
        return existsById("datasources", id);
    }

    @Override
    public boolean existsFlowById(Integer id)
    {
        return existsById("flows", id);
    }

    @Override
    public boolean existsPublishedConnectionById(Integer id)
    {
        return existsById("published_connections", id);
    }

    @Override
    public boolean existsWorkbookById(Integer id)
    {
        return existsById("workbooks", id);
    }

    @Override
    public boolean existsViewById(Integer id)
    {
        return existsById("views", id);
    }
}
