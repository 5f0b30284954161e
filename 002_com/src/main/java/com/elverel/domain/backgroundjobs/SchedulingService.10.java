package com.elverel.domain.backgroundjobs;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ScheduleNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import com.elverel.server.status.reporting.TableauErrorSource;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The delayed-instantiation proxy is there for the dependency cycle named in its justification:
 * WorkerRegistry reaches the workers, and the workers reach this service.
 */
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(
    value = {
        "LO_EXCEPTION_WITH_LOGGER_PARMS",
        "NP_NULL_ON_SOME_PATH",
    },
    justification = "TFS 1187598, 1198515"
)
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
public class SchedulingService implements ISchedulingService
{
    private static final Logger S_LOGGER;

    private final IAuditService m_auditService;
    private final IBackgroundJobService m_backgroundJobService;
    private final WorkerRegistry m_workerRegistry;

    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;
    private final IPersistenceContextDao m_persistenceContextDao;

    private final IAppConfig m_app;

    static final Set<ITask.TaskType> EXTRACT_TASK_TYPES;

    @Override
    @Transactional
    public IBackgroundJob runExtractTask(IAuthenticatedUser currentUser, ITask.TaskType taskType,
            ITask.TargetType targetType, int targetId, String title, int siteId, Integer priority,
            String materializedCalcOption)
    {
        ExtractTaskArguments args = new ExtractTaskArguments();
        args.setMaterializedCalcOption(materializedCalcOption);

        return runExtractTask(currentUser, taskType, targetType, targetId, title, siteId, priority, args);
    }

    @Override
    @Transactional
    public IBackgroundJob runExtractTask(IAuthenticatedUser currentUser, int taskId, String title)
    {
        checkRunNowEnabled(currentUser);

        // Every run-now extract job gets the configured default priority. Callers cannot pass a
        // priority to this overload.
        final int priority = m_app.getInt("backgrounder.default_run_now_priority");
        // Copy the shared static set before adding CreateExtractsTask, so the addition affects
        // only this lookup and never EXTRACT_TASK_TYPES itself.
        List<ITask.TaskType> extractsTaskTypes = new ArrayList<>(EXTRACT_TASK_TYPES);
        extractsTaskTypes.add(ITask.TaskType.CreateExtractsTask);

        com.elverel.model.workgroup.Task task = findTaskForTaskTypeOperation(currentUser, taskId, extractsTaskTypes);

        ExtractTaskArguments args = new ExtractTaskArguments();
        updateExtractTaskArguments(args, task, title, currentUser);

        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(currentUser, task, priority,
                title, args));
    }

    @Override
    @Transactional
    public IBackgroundJob runFlowWithSpec(IAuthenticatedUser currentUser, int flowRunSpecId)
    {
        checkRunNowEnabled(currentUser);

        // Create a task and add it to the background job queue
        com.elverel.model.workgroup.Task wgTask = createTaskEntity(currentUser.getSiteId(), ITask.TaskType.RunFlowTask,
                com.elverel.model.workgroup.Task.ObjectType.FlowRunSpec, flowRunSpecId, null, null, null);
        // The creator is set separately because createTaskEntity is not given the user id.
        wgTask.setCreatorId(currentUser.getUserId());
        AbstractWorker worker = m_workerRegistry.getWorker(BackgroundJobType.RunFlow);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(wgTask, true));

        m_auditService.auditRunFlow(currentUser.getUserId(), flowRunSpecId);

        return job;
    }

    @Override
    @Transactional
    public IBackgroundJob runFlowTask(IAuthenticatedUser currentUser, int taskId)
    {
        checkRunNowEnabled(currentUser);

        com.elverel.model.workgroup.Task task = this.findTaskForTaskTypeOperation(currentUser, taskId,
                Arrays.asList(ITask.TaskType.RunFlowTask));

        // The worker is picked from the stored task's own type. runFlowWithSpec instead always
        // uses the RunFlow worker.
        BackgroundJobType jobType = task.getType().getBackgroundJobType();
        AbstractWorker worker = m_workerRegistry.getWorker(jobType);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(task, true));

        // For a RunFlowTask the task's object id is the flow run spec id, so the audit entry
        // matches the one written by runFlowWithSpec.
        int flowRunSpecId = task.getObjectId();
        m_auditService.auditRunFlow(currentUser.getUserId(), flowRunSpecId);

        return job;
    }

    @Override
    @Transactional
    public IBackgroundJob runLinkedTask(IAuthenticatedUser currentUser, int taskId)
    {
        // When linked tasks are disabled for the site, this returns null rather than throwing. The
        // check runs before the run-now check, so callers get null even if run-now would be
        // denied.
        if (!isLinkedTasksEnabled(currentUser.getSiteId())) {
            S_LOGGER.info("Attempted to run linked task with linked tasks unavailable, skipping.");
            return null;
        }

        checkRunNowEnabled(currentUser);

        com.elverel.model.workgroup.Task task = this.findTaskForTaskTypeOperation(currentUser, taskId,
                Arrays.asList(ITask.TaskType.LinkedTaskKickoffTask));

        BackgroundJobType jobType = task.getType().getBackgroundJobType();
        AbstractWorker worker = m_workerRegistry.getWorker(jobType);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(task, true));

        return job;
    }

    @Override
    @Transactional
    public void setEnabledStatusForSchedule(IAuthenticatedUser currentUser, int id, boolean isEnabled)
    {
        // The admin check comes before the lookup, so a non-admin gets PermissionDenied even for
        // an id that does not exist.
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only Administrators can enable or disable schedules.");
        }

        final com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(id);

        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule with id " + id + " could not be found.");
        }

        schedule.setActive(isEnabled);
        m_auditService.auditSetScheduleEnabledStatus(currentUser.getUser().getId(), new Schedule(schedule), isEnabled);
    }

    @Override
    @Transactional
    public ITask findTaskById(int taskId)
    {
        final com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);

        return new Task(task);
    }

    @Override
    @Transactional
    public ITask gentlyFindTaskById(int taskId)
    {
        // Unlike findTaskById, a missing task yields null instead of NotFoundException.
        final com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);

        return task != null ? new Task(task) : null;
    }

    @Override
    @Transactional
    public ITask findTaskBySiteIdAndLuid(int siteId, String luid)
    {
        @SuppressWarnings("deprecation")
        final com.elverel.model.workgroup.Task task = m_taskDao.findBySiteIdAndLuid(siteId, luid);

        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task was not found.");
        }

        return new Task(task);
    }

    @Override
    @Transactional
    public ITask findTaskBySiteIdAndLuidIncludingInactive(int siteId, String luid)
    {
        final com.elverel.model.workgroup.Task task = m_taskDao.findBySiteIdAndLuidIncludingInactive(siteId, luid);

        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task was not found.");
        }

        return new Task(task);
    }

    @Override
    @Transactional
    public ISchedule createSchedule(IAuthenticatedUser currentUser, ScheduleAttributes scheduleAttributes)
    {
        // Feature checks for flow and data acceleration schedules run before the permission check,
        // so a disabled feature is reported first.
        if (ISchedule.ScheduledAction.FLOW.equals(scheduleAttributes.getAction())) {
            ensureSiteCanScheduleFlows(currentUser);
        }

        if (ISchedule.ScheduledAction.DATA_ACCELERATION.equals(scheduleAttributes.getAction())) {
            ensureSiteCanScheduleAcceleration();
        }

        // Only schedules defined by SYSTEM_ADMIN require a system admin. Schedules with any other
        // definer pass this check for any user.
        if (scheduleAttributes.getDefinedBy() == ISchedule.DefinedBy.SYSTEM_ADMIN &&
                !currentUser.isSystemAdmin()) {
            PermissionDeniedException ex =
                    new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                            "Current user does not have permissions to create schedules");
            ex.withTableauErrorSource(TableauErrorSource.Client);
            throw ex;
        }

        // Uniqueness is checked on the trimmed name, so " Daily " and "Daily" count as the same
        // schedule name.
        String scheduleName = getTrimmedName(scheduleAttributes.getName());
        if (m_scheduleDao.findByName(scheduleName) != null) {
            throw new ScheduleNameExistsException(SchedulingErrorCode.SCHEDULING_NAME_ALREADY_EXISTS,
                    "Schedule with name " + scheduleName + " already exists, cannot create.");
        }

        com.elverel.model.workgroup.Schedule schedule = createScheduleEntity(currentUser, scheduleAttributes);
        m_auditService.auditCreateSchedule(currentUser.getUser().getId(), new Schedule(schedule));
        // Both audits run before the flush, so they see the schedule as built in memory.
        auditSetLinkedTasksEnabledOnSchedule(currentUser, schedule, scheduleAttributes);

        // Write pending changes before reloading the new schedule
        m_persistenceContextDao.flush();
        // After the refresh, the returned schedule reflects the stored row, including any values
        // the database filled in.
        m_scheduleDao.refresh(schedule);

        return new Schedule(schedule);
    }

    @Override
    @Transactional
    public void setScheduleName(IAuthenticatedUser currentUser, int scheduleId, String scheduleName)
    {
        if (!currentUser.isSystemAdmin()) {
            PermissionDeniedException ex =
                    new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                            "Current user does not have permissions to update schedules");
            ex.withTableauErrorSource(TableauErrorSource.Client);
            throw ex;
        }
        // Trim before the duplicate check so the stored name and the checked name agree.
        scheduleName = getTrimmedName(scheduleName);

        // The duplicate check runs before the schedule is loaded, and it does not exclude this
        // schedule. Renaming a schedule to its current trimmed name therefore raises
        // ScheduleNameExistsException.
        if (m_scheduleDao.findByName(scheduleName) != null) {
            throw new ScheduleNameExistsException(SchedulingErrorCode.SCHEDULING_NAME_ALREADY_EXISTS,
                    "Schedule with name " + scheduleName + " already exists, cannot create.");
        }

        final com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule " + scheduleId + " could not be found.");
        }

        // No explicit save follows. The new name is written only if the entity returned by
        // findById is tracked by the current transaction.
        schedule.setName(scheduleName);
    }

}
