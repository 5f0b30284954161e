package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component(value = "VizPortalSchedulingService")
@SuppressFBWarnings(value =
{ "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" }, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService
{
    private final IAuditService m_auditService;
    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;
    private final IAppConfig m_app;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(SchedulingService.class);

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED, readOnly = false)
    public void deleteTasksByObjectIdAndTaskType(IAuthenticatedUser user, ITask.TargetType targetType, Integer objectId, Integer objectOwnerId, ITask.TaskType taskType)
    {
        // Ensure we have a valid user and parameters
        Preconditions.checkNotNull(user);

        Preconditions.checkNotNull(targetType);
        Preconditions.checkNotNull(objectId);
        Preconditions.checkNotNull(objectOwnerId);
        Preconditions.checkNotNull(taskType);

        throwIfNotSystemProcessUserOrAdminOrOwner(user, objectOwnerId);

        // Delete tasks matching parameters.
        m_taskDao.deleteTasksByObjectAndTaskType(com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType), objectId, taskType);
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED)
    public void updateTaskJobTemplateParameters(IAuthenticatedUser authUser, int taskId, List<String> args, String title, String subtitle)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);

        S_LOGGER.info(String.format("Updating task %d with args[%s], title[%s], subtitle[%s]",
                taskId, args, title, subtitle));

        task.setArgs(args);
        task.setTitle(title);
        task.setSubtitle(subtitle);
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED)
    public void updateTask(IAuthenticatedUser authUser, int taskId, Integer scheduleId, Integer priority, ITask.TargetType targetType, Integer targetId)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null");

        // Both targetType and targetId must be provided or neither of them
        Preconditions.checkArgument((targetType == null) == (targetId == null));

        if(!(authUser.isServiceProcessUser() || authUser.isSystemAdmin() || authUser.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " does not have permissions to updateTask.");
        }

        com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);

        if(task.getSiteId() == null || !task.getSiteId().equals(authUser.getSiteId()))
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Unable to find task with task id " + taskId + " on logged on site " + authUser.getSiteId());
        }

        // update the priority value if requested
        if(priority != null)
        {
            checkPriority(priority);
            task.setPriority(priority);
        }

        // update the schedule if requested
        if(scheduleId != null)
        {
            com.elverel.model.workgroup.Schedule schedule = (com.elverel.model.workgroup.Schedule) m_scheduleDao.findById(scheduleId);
            if(schedule == null)
            {
                throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
            }
            // Scheduled action must match the task type to link the task to the schedule
            checkScheduleActionMatchTaskType(schedule, task.getType());
            task.setSchedule(schedule);
        }

        // update the Object type and id if requested
        if(targetType != null && targetId != null)
        {
            task.setObjectType(com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType));
            task.setObjectId(targetId);
        }
    }

    @Override
    @Transactional(value = "workgroup", readOnly = true, propagation = Propagation.REQUIRED)
    public List<ITask> findTasksByScheduleIdAndTaskObjectIds(IAuthenticatedUser authUser, final int scheduleId, final List<Integer> taskObjectIds)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null.");
        if(!authUser.isServiceProcessUser() && !authUser.isSystemAdmin() && !authUser.isSiteAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " does not have permisions to findTasksByScheduleIdAndSubscriptionIds.");
        }

        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findByScheduleIdAndTaskObjectIds(scheduleId, taskObjectIds);
        return tasks.stream().map(Task::new).collect(Collectors.toList());
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED)
    public void setEnabledLinkedTaskStatusForSchedule(IAuthenticatedUser user,
                                                      int id,
                                                      boolean enabled)
    {
        if (!isLinkedTasksEnabled(user.getSiteId()))
        {
            throw new UnsupportedOperationException("Not implemented");
        }

        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only Administrators can enable or disable schedules for linked tasks support.");
        }

        // Look up the schedule
        com.elverel.model.workgroup.Schedule schedule = (com.elverel.model.workgroup.Schedule) m_scheduleDao.findById(id);

        if (schedule == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + id + " could not be found.");
        }

        if (schedule.getScheduledAction() != ISchedule.ScheduledAction.FLOW)
        {
            throw new UnsupportedOperationException("Linked Tasks Status is only supported in Flow schedules");
        }

        schedule.setEnabledForLinkedTasks(enabled);

        // Audit the linked task status change
        m_auditService.auditSetLinkedTaskEnabledStatus(user.getUser().getId(), new Schedule(schedule), enabled);
    }
}
