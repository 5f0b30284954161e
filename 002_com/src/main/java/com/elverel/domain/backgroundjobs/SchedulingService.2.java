package com.elverel.domain.backgroundjobs;

import com.google.common.collect.Maps;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.Task.ObjectType;
import com.elverel.model.workgroup.dao.ITaskDao;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The justification names the construction cycle WorkerRegistry->Workers->SchedulingService. The
 * annotation defers instantiation of this bean so that cycle can be built.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = {"LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH"}, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService
{
    /** The task data access object. */
    private final ITaskDao m_taskDao;

    // Read-only, and no exception marks the transaction for rollback, so a failure here does not
    // force an enclosing transaction it joined to roll back.
    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public List<ITask> getDatasourceTasks(final IAuthenticatedUser user, final int datasourceId)
    {
        return getTasks(datasourceId, ObjectType.Datasource);
    }

    /**
     * Gets the tasks associated with an id list that do not include the inactive ones.
     * @param user the authenticated user making the request
     * @param datasourceIds the list of ids
     * @return the tasks grouped by id
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public Map<Integer, List<ITask>> getDatasourceTasks(final IAuthenticatedUser user, final List<Integer> datasourceIds)
    {
        return getTasks(user, ObjectType.Datasource, datasourceIds, false);
    }

    /**
     * Gets the tasks associated with an id list including the inactive ones.
     * @param user the authenticated user making the request
     * @param datasourceIds the list of ids
     * @return the tasks grouped by id
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public Map<Integer, List<ITask>> getDatasourceTasksIncludingInactive(final IAuthenticatedUser user, final List<Integer> datasourceIds)
    {
        return getTasks(user, ObjectType.Datasource, datasourceIds, true);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public List<ITask> getWorkbookTasks(final IAuthenticatedUser user, final int workbookId)
    {
        return getTasks(workbookId, ObjectType.Workbook);
    }

    /**
     * Gets the tasks associated with a workbook including the inactive ones.
     * @param user the authenticated user making the request
     * @param workbookId the workbook id
     * @return the list of tasks
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public List<ITask> getWorkbookTasksIncludingInactive(final IAuthenticatedUser user, final int workbookId)
    {
        // The grouped map has no key for a workbook without tasks, so get returns null here. That
        // case becomes a new empty list, so callers never receive null.
        final List<ITask> tasks = getTasks(user, ObjectType.Workbook, Collections.singletonList(workbookId), true).get(workbookId);
        return tasks != null ? tasks : new ArrayList<ITask>();
    }

    /**
     * Gets the tasks associated with an id list that do not include the inactive ones.
     * @param user the authenticated user making the request
     * @param workbookIds the list of ids
     * @return the tasks grouped by id
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public Map<Integer, List<ITask>> getWorkbookTasks(final IAuthenticatedUser user, final List<Integer> workbookIds)
    {
        return getTasks(user, ObjectType.Workbook, workbookIds, false);
    }

    /**
     * Gets the tasks associated with a resource.
     * @param user the authenticated user
     * @param resourceType the resource type
     * @param objectIds the id list
     * @param includeInactive If true should return inactive tasks
     * @return the tasks grouped by the id of the object they belong to
     */
    private Map<Integer, List<ITask>> getTasks(final IAuthenticatedUser user, final ObjectType resourceType,
            final List<Integer> objectIds, final boolean includeInactive)
    {
        // A null or empty id list returns an empty mutable map without calling the DAO.
        if (objectIds == null || objectIds.isEmpty())
        {
            return new HashMap<Integer, List<ITask>>();
        }
        List<com.elverel.model.workgroup.Task> listTaskEntity = null;
        // The resource type and includeInactive flag choose one of four DAO queries. Only Workbook
        // and Datasource are handled.
        if (resourceType == ObjectType.Workbook)
        {
            if (includeInactive)
            {
                listTaskEntity = m_taskDao.findByWorkbooksIncludingInactive(objectIds);
            }
            else
            {
                listTaskEntity = m_taskDao.findByWorkbooks(objectIds);
            }
        }
        else if (resourceType == ObjectType.Datasource)
        {
            if (includeInactive)
            {
                listTaskEntity = m_taskDao.findByDatasourcesIncludingInactive(objectIds);
            }
            else
            {
                listTaskEntity = m_taskDao.findByDatasources(objectIds);
            }
        }
        // Groups entities by getObjectId, whatever the resource type. For example, tasks with
        // object ids 5, 5 and 7 give {5: [a, b], 7: [c]}. Ids with no tasks get no key, and each
        // list keeps the order the DAO returned.
        final Map<Integer, List<ITask>> taskMap = Maps.newHashMap();
        for (final com.elverel.model.workgroup.Task taskEntity : listTaskEntity)
        {
            // Holds a workbook id as well when resourceType is Workbook.
            final Integer datasourceId = taskEntity.getObjectId();
            List<ITask> list = taskMap.get(datasourceId);
            if (list == null)
            {
                list = new ArrayList<ITask>();
                taskMap.put(datasourceId, list);
            }
            list.add(new Task(taskEntity));
        }
        return taskMap;
    }

    /**
     * Retrieves a list task models.
     * @param resourceId the object id
     * @param resourceType the object type
     * @return list of task models
     */
    private List<ITask> getTasks(final int resourceId, final ObjectType resourceType)
    {
        // Always returns a new list, which is empty when the resource has no tasks.
        final List<com.elverel.model.workgroup.Task> listTaskEntity = m_taskDao.findByResourceId(resourceId, resourceType);
        final List<ITask> listTask = new ArrayList<ITask>();
        for (final com.elverel.model.workgroup.Task taskEntity : listTaskEntity)
        {
            listTask.add(new Task(taskEntity));
        }
        return listTask;
    }

    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public List<ISchedule> findAllNonHiddenSchedules(final IAuthenticatedUser user, final boolean includeFlowSchedules)
    {
        return this.m_scheduleDao.findAllNonHiddenSchedules(includeFlowSchedules);
    }

    // rollbackFor Exception makes checked exceptions roll back too, where Spring by default rolls
    // back only unchecked ones. The whole site delete is kept or undone as one unit.
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void deleteBackgroundJobsBySite(final IAuthenticatedUser authenticatedUser, final int siteId)
    {
        m_taskDao.deleteBySite(siteId);
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public PageOfItems<IScheduleWithTaskCount> getSchedulesWithTaskCounts(final IAuthenticatedUser user, final FilterParams filterParams,
                final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final boolean includeSelfServiceSchedules)
    {
        return this.m_scheduleDao.getSchedulesWithTaskCounts(user, filterParams, sortOrderClauses, pagingParams, includeSelfServiceSchedules);
    }

    // Any exception, including the NotFoundException thrown below, rolls back this transaction.
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public void setPriorityForExtractTask(final IAuthenticatedUser user, final int id, final int priority)
    {
        final com.elverel.model.workgroup.Task taskEntity = m_taskDao.findExtractTaskById(id);
        if (taskEntity == null)
        {
            throw new NotFoundException(String.format("Could not find a task with id '%1$d' in site '%2$d'", id, user.getTableauSiteId()));
        }
        // A task in another site gets the same NotFoundException as a missing task, so a caller
        // cannot tell that an id exists outside its own site. The priority is only changed when
        // both checks pass.
        if (taskEntity.getBackgroundJob().getSiteId() != user.getTableauSiteId())
        {
            throw new NotFoundException(String.format("Could not find a task with id '%1$d' in site '%2$d'", id, user.getTableauSiteId()));
        }
        taskEntity.setPriority(priority);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public ITask setStateForTask(final IAuthenticatedUser user, final int id, final ITask.TaskState state)
    {
        final com.elverel.model.workgroup.Task taskEntity = m_taskDao.findExtractTaskById(id);
        // The null check and the site check share one exception, so a foreign-site id reads as
        // absent, just as in setPriorityForExtractTask.
        if (taskEntity == null || taskEntity.getBackgroundJob().getSiteId() != user.getTableauSiteId())
        {
            throw new NotFoundException(String.format("Could not find a task with id '%1$d' in site '%2$d'", id, user.getTableauSiteId()));
        }
        taskEntity.setState(state);
        // Wraps the entity after its state was set, so the returned task shows the new state.
        return new Task(taskEntity);
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public int getAutoRefreshExtractTasksCount(final IAuthenticatedUser user, final Integer siteId, final Integer datasourceId, final Integer workbookId)
    {
        // The user's own site id is passed ahead of the siteId argument, and both reach the DAO
        // unchanged.
        return m_taskDao.getAutoRefreshExtractTasksCount(user.getTableauSiteId(), siteId, datasourceId, workbookId);
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public PageOfItems<ITask> getExtractTasks(final IAuthenticatedUser user, final Integer datasourceId, final Integer workbookId,
                                                  final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
    {
        // The site always comes from the user, never from a parameter, so the page only covers
        // that user's site.
        return m_taskDao.getExtractTasks(
                user.getTableauSiteId(),
                datasourceId,
                workbookId,
                filterParams,
                sortOrderClauses,
                pagingParams
        );
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public PageOfItems<ITask> getExtractTasks(final IAuthenticatedUser user, final Integer datasourceId, final Integer workbookId,
                                                  final Integer publishedConnectionId, final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
    {
        return m_taskDao.getExtractTasks(
                user.getTableauSiteId(),
                datasourceId,
                workbookId,
                publishedConnectionId,
                filterParams,
                sortOrderClauses,
                pagingParams
        );
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public List<ITask> getAutoRefreshExtractTasksIncludingInactive(final IAuthenticatedUser user, final Integer siteId, final Integer datasourceId, final Integer workbookId)
    {
        return m_taskDao.getAutoRefreshExtractTasksIncludingInactive(user.getTableauSiteId(), siteId, datasourceId, workbookId);
    }

    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public int createSubscriptionTask(final IAuthenticatedUser authUser,
            final int subscribedUserId, final int ownerUserId,
            final int scheduleId, final int siteId,
            final int subscriptionId, final int creatorId)
    {
        return m_taskDao.createSubscriptionTask(subscribedUserId, ownerUserId, scheduleId, siteId, subscriptionId, creatorId);
    }
}
