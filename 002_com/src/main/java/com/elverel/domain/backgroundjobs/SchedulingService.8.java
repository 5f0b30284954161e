package com.elverel.domain.backgroundjobs;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.Task.ObjectType;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Common operations on Schedules, Tasks, and Background Jobs.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = {"LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH"},
    justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService
{
    private final IAuditService m_auditService;
    private final IBackgroundJobDao m_backgroundJobDao;
    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;
    private final IAppConfig m_app;
    
    static final Set<ITask.TaskType> EXTRACT_TASK_TYPES;

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = false)
    @Override
    public Map<Integer, ScheduleWithTaskCount> getSchedulesWithTaskCountsByIds(final Set<Integer> scheduleIds)
    {
        if (scheduleIds == null || scheduleIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        final List<com.elverel.model.workgroup.Schedule> schedules = m_scheduleDao.findByIds(scheduleIds);
        Map<Integer, ScheduleWithTaskCount> results = Maps.newHashMapWithExpectedSize(schedules.size());

        for (com.elverel.model.workgroup.Schedule schedule: schedules)
        {
            Collection<com.elverel.model.workgroup.Task> tasks = schedule.getTasks();
            Integer numberOfTasks = tasks == null ? null : tasks.size();
            results.put(schedule.getId(), new ScheduleWithTaskCount(schedule,  numberOfTasks));
        }
        return results;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = false)
    @Override
    public List<ITask> getSiteTasks(IAuthenticatedUser user)
    {
        List<com.elverel.model.workgroup.Task> taskEntityList;
        if(user.isSystemAdmin() || user.isSiteAdmin())
        {
            taskEntityList = m_taskDao.findBySiteId(user.getSiteId());
        }
        else
        {
            taskEntityList = m_taskDao.findOwnedExtractTasksBySiteIdAndUserId(user.getSiteId(), user.getUserId());
        }
        
        List<ITask> taskList = new ArrayList<ITask>();
        
        for(com.elverel.model.workgroup.Task taskEntity: taskEntityList)
        {
            taskList.add(new com.elverel.domain.backgroundjobs.Task(taskEntity));
        }
        
        return taskList;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = false)
    @Override
    public List<ITask> getTasksBySiteAndType(IAuthenticatedUser user, Set<ITask.TaskType> types) {
        return m_taskDao
            .findBySiteIdAndTypes(user.getSiteId(), types)
            .stream()
            .map(Task::new)
            .collect(Collectors.toList());
    }

    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public List<ITask> getDatasourceTasks(IAuthenticatedUser user, int datasourceId)
    {
        return getTasks(datasourceId, ObjectType.Datasource);
    }
    
    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public Map<Integer, List<ITask>> getDatasourceTasks(IAuthenticatedUser user, List<Integer> datasourceIds)
    {
        return getTasks(user, ObjectType.Datasource, datasourceIds, false);
    }

    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public Map<Integer, List<ITask>> getDatasourceTasksIncludingInactive(IAuthenticatedUser user, List<Integer> datasourceIds)
    {
        return getTasks(user, ObjectType.Datasource, datasourceIds, true);
    }

    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public List<ITask> getWorkbookTasks(IAuthenticatedUser user, int workbookId)
    {
        return getTasks(workbookId, ObjectType.Workbook);
    }

    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public List<ITask> getWorkbookTasksIncludingInactive(IAuthenticatedUser user, int workbookId)
    {
        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findByWorkbooksIncludingInactive(Collections.singletonList(workbookId));
        return tasks.stream().map(Task::new).collect(Collectors.toList());
    }

    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public Map<Integer, List<ITask>> getWorkbookTasks(IAuthenticatedUser user, List<Integer> workbookIds)
    {
        return getTasks(user, ObjectType.Workbook, workbookIds, false);
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = true)
    @Override
    public List<ISchedule> findAllNonHiddenSchedules(IAuthenticatedUser user, boolean includeFlowSchedules)
    {
        final boolean includeFlowTasks = includeFlowSchedules && m_app.getBool("features.MaestroServerV1");
        final List<com.elverel.model.workgroup.Schedule> schedules = m_scheduleDao.getAllNonHiddenSchedules(includeFlowTasks);
        return schedules.stream().map(Schedule::new).collect(Collectors.toList());
    }

    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public void deleteBackgroundJobsBySite(final IAuthenticatedUser authenticatedUser, final int siteId)
    {
        if (!authenticatedUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can delete background jobs by site");
        }
        m_backgroundJobDao.deleteBySite(siteId);
    }

    @Transactional(isolation= Isolation.READ_COMMITTED, readOnly = true)
    @Override
    public PageOfItems<IScheduleWithTaskCount> getSchedulesWithTaskCounts(final IAuthenticatedUser user, 
                                                                          final FilterParams filterParams,
                                                                          final List<SortOrderClause> sortOrderClauses,
                                                                          final PagingParams pagingParams,
                                                                          final boolean includeSelfServiceSchedules)
    {
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.validateFilterParams(filterParams);
        SharedParameterValidator.setPagingParams(pagingParams,
            this.m_app.getInt("vizportal.max_page_size"));

        final Integer siteId = filterParams.getSiteId(user);
        final Integer scheduleId = filterParams.getIdValue("id");
        final List<ScheduledAction> filterScheduledActions = FilterHelper.getScheduledActionFromFilterParams(filterParams);
        final boolean analyticsEnabled = this.m_app.getBool("features.MaestroServerV1");

        //Query for schedules
        final int pagingStartIndex = (pagingParams.startIndex == null) ? 0 : pagingParams.startIndex;
        final List<com.elverel.model.workgroup.Schedule> schedules = m_scheduleDao.getSchedulesWithTaskCounts(
            pagingStartIndex, pagingParams.maxItems,
            sortOrderClauses, siteId, scheduleId, filterScheduledActions, includeSelfServiceSchedules, analyticsEnabled);
        final List<IScheduleWithTaskCount> domainSchedules = schedules.stream()
            .map(ScheduleWithTaskCount::new)
            .collect(Collectors.toList());

        //Count the total number of results before the range was applied to it
        final int totalCount = Math.toIntExact(m_scheduleDao.getSchedulesCount(scheduleId, filterScheduledActions, analyticsEnabled));

        //Determine if more results exist
        final boolean isMoreItems = ((pagingStartIndex + schedules.size()) < totalCount);

        return new PageOfItems<IScheduleWithTaskCount>(domainSchedules, totalCount, isMoreItems);
    }
    
    
    @Transactional(isolation = Isolation.REPEATABLE_READ)
    @Override
    public void setPriorityForExtractTask(IAuthenticatedUser user, int id, int priority)
    {
        if(!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have permissions to change priority for tasks.");
        }
        
        checkPriority(priority);
        
        com.elverel.model.workgroup.Task task;
        if(user.isSiteAdmin())
        {
            task = m_taskDao.updateTaskPriorityForSite(user.getSiteId(), id, priority);
        }
        else
        {
            task = m_taskDao.updateTaskPriority(id, priority);
        }
        
        if(task == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }
        
        ITask.TaskType type = task.getType();
        
        if(!EXTRACT_TASK_TYPES.contains(type))
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }
        
        if(task.getObjectType() == ObjectType.Workbook)
        {
            m_auditService.auditUpdateWorkbookTask(user.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
        }
        else if(task.getObjectType() == ObjectType.Datasource)
        {
            m_auditService.auditUpdateDatasourceTask(user.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
        }
    }
    
    
    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public ITask setStateForTask(IAuthenticatedUser user, int id, ITask.TaskState state)
    {
        if(!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have permissions to change state for tasks.");
        }

        com.elverel.model.workgroup.Task task = m_taskDao.updateTaskState(id, state);

        if(task == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }

        ITask taskResult = new com.elverel.domain.backgroundjobs.Task(task);

        m_auditService.auditUpdateTaskState(user.getUser().getId(), taskResult);

        return taskResult;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = true)
    @Override
    public int getAutoRefreshExtractTasksCount(IAuthenticatedUser user, Integer siteId, Integer datasourceId,
            Integer workbookId)
    {
        // Only administrators and the service process can call this API
        if (!user.isSiteAdmin() && !user.isSystemAdmin() && !user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        return (int) m_taskDao.getAutoRefreshExtractTaskCount(siteId, workbookId, datasourceId);
    }
}
