package com.elverel.domain.backgroundjobs;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NoAutoScheduleFound;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Instantiation is deferred through a proxy because of the construction cycle named in the
 * justification.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" }, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {

    private final IAuditService m_auditService;
    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;
    private final IAppConfig m_app;
    private final Random m_random;

    private static final Logger S_LOGGER;

    @Override
    @Transactional
    public void updateTaskRunTimeSecondsById(final IAuthenticatedUser user, final int taskID, final int taskRunTimeSeconds) {
        Preconditions.checkNotNull(user);

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed.");
        }

        // Soft limit on a task's run time: three times the sum of the two backgrounder settings.
        // For example, 300 and 1800 give 3 * 2100 = 6300 seconds.
        final int maxRunTimeUpperBound = 3 * (m_app.getInt("backgrounder.extra_timeout_in_seconds") + m_app.getInt("backgrounder.querylimit"));

        if (taskRunTimeSeconds < 0) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_RUN_TIME_SECONDS_INVALID, "Task run time " + taskRunTimeSeconds + " can't be smaller than 0.");
        }

        // Exceeding the limit only logs a warning; the value is still written below.
        if (taskRunTimeSeconds > maxRunTimeUpperBound) {
            S_LOGGER.warn("Task run time: " + taskRunTimeSeconds + " exceeds run time upper bound: " + maxRunTimeUpperBound);
        }

        final int  numOfUpdatedRows = m_taskDao.setRunTimeSecondsById(taskID, taskRunTimeSeconds);

        // The DAO returns the number of rows it changed, so zero means no task has this id.
        if (numOfUpdatedRows == 0) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "no task has been updated, the task id: " + taskID + " does not exist");
        }

        return;

    }

    @Override
    @Transactional
    public void updateTaskRunAndQueueTimeRollingAverageSecondsById(final IAuthenticatedUser user, final int taskID, final int taskRunTimeSeconds, final int taskQueueTimeSeconds) {
        Preconditions.checkNotNull(user);

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed.");
        }

        // Same soft limit as in updateTaskRunTimeSecondsById.
        final int maxRunTimeUpperBound = 3 * (m_app.getInt("backgrounder.extra_timeout_in_seconds") + m_app.getInt("backgrounder.querylimit"));

        if (taskRunTimeSeconds < 0) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_RUN_TIME_SECONDS_INVALID, "Task run time " + taskRunTimeSeconds + " can't be smaller than 0.");
        }
        if (taskRunTimeSeconds > maxRunTimeUpperBound) {
            S_LOGGER.warn("Task run time: " + taskRunTimeSeconds + " exceeds run time upper bound: " + maxRunTimeUpperBound);
        }
        // The queue time gets only a lower-bound check; it has no upper-limit warning.
        if (taskQueueTimeSeconds < 0) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_QUEUE_TIME_SECONDS_INVALID, "Task queue time " + taskQueueTimeSeconds + " can't be smaller than 0.");
        }

        // Both values go to the DAO in one call, and a zero row count again means the id is
        // unknown.
        final int  numOfUpdatedRows = m_taskDao.setRunAndQueueRollingAverageSecondsById(taskID, taskRunTimeSeconds, taskQueueTimeSeconds);
        if (numOfUpdatedRows == 0) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "no task has been updated, the task id: " + taskID + " does not exist");
        }

        return;
    }

    @Override
    @Transactional
    public void resetTaskConsecutiveFailureCount(final IAuthenticatedUser user, final int taskID) {
        Preconditions.checkNotNull(user);

        // Unlike the other updates here, site and system admins may also reset the failure count.
        if (!user.isServiceProcessUser() && !user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed.");
        }

        final com.elverel.model.workgroup.Task task = (com.elverel.model.workgroup.Task) m_taskDao.findById(taskID);
        // No save call follows; the change is made on the object returned by findById within this
        // transaction.
        task.setConsecutiveFailureCount(0);

        return;
    }

    @Override
    @Transactional
    public List<Integer> getOrphanTaskIds(final IAuthenticatedUser user, final List<Integer> subscriptionIds) {
        Preconditions.checkNotNull(user);

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed.");
        }

        // A null or empty input returns an empty list without loading the task ids.
        if (subscriptionIds == null || subscriptionIds.size() == 0) {
            return Collections.emptyList();
        }

        @SuppressWarnings("unchecked")
        final List<Integer> allTaskIds = m_taskDao.getAllTaskIds();
        // Keeps the input order and any duplicates. Each id is searched linearly, so the cost is
        // the input size times the number of tasks.
        return subscriptionIds.stream().filter(tskId -> !allTaskIds.contains(tskId)).collect(Collectors.toList());
    }


    @Override
    /*
      * return the existing task, or an ITask representing the newly created task
      */
    @Transactional
    public ITask findOrCreateTask(final IAuthenticatedUser user, final Integer siteId, final Integer scheduleId, final ITask.TaskType taskType, final ITask.TargetType objectType, final Integer objectId, final Integer priorityOverride, final List<Object> parameters, final Integer creatorId) {
        if (taskType == null) {
            throw new IllegalArgumentException("Type required to create a task.");
        }
        // System admins and service process users may create tasks on any site; other users only
        // on their own site.
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && (user.getSiteId() != siteId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed");
        }

        final com.elverel.model.workgroup.Schedule schedule = (com.elverel.model.workgroup.Schedule) m_scheduleDao.findById(scheduleId);
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule required to create a task.");
        }

        // Only this task type is checked here against the schedule's action.
        if (taskType == ITask.TaskType.MaterializeViewsTask) {
            checkScheduleActionMatchTaskType(schedule, taskType);
        }

        // An existing match is returned before the object type and ID pairing is validated, and it
        // is not audited.
        ITask task = findExistingTask(scheduleId, taskType, objectType, objectId, parameters);
        if (task != null) {
            return task;
        }

        com.elverel.model.workgroup.Task.ObjectType internalObjectType = null;
        // Both values null means the task has no target object. Exactly one of them null is
        // rejected.
        if ((objectType != null) || (objectId != null)) {
            if ((objectType == null) || (objectId == null)) {
                throw new IllegalArgumentException("Object type and ID must be either both null or both non-null.");
            }
            internalObjectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(objectType);
        }

        // A non-null override wins over the schedule's priority: an override of 10 on a schedule
        // with priority 50 gives 10.
        final int priority = ((priorityOverride != null) ? priorityOverride : schedule.getPriority());
        com.elverel.model.workgroup.Task newTask = createTaskEntity(siteId, taskType, internalObjectType, objectId, schedule, priority, parameters);
        newTask.setCreatorId(creatorId);

        m_taskDao.persist(newTask);

        // The audit entry comes after persist so that it can record the new task's id.
        m_auditService.auditCreateUserTask(user.getUser().getId(), newTask.getId());

        task = new Task(newTask);
        return task;
    }

    @Override
    @Transactional
    public void setCreatorIdForTask(final IAuthenticatedUser user, final Integer taskId, final Integer creatorId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed");
        }

        final com.elverel.model.workgroup.Task task = (com.elverel.model.workgroup.Task) m_taskDao.findById(taskId);
        task.setCreatorId(creatorId);
        return;

    }

    @Override
    @Transactional
    public ISchedule getRandomAutoSchedule(final IAuthenticatedUser user) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed");
        }

        // The configuration decides which recurrence type counts as an auto schedule.
        final IScheduleRecurrence.ScheduleType autoScheduleType = getConfiguredAutoScheduleType();

        List<com.elverel.model.workgroup.Schedule> matchingAutoSchedules = m_scheduleDao.getActiveSchedulesWithActionAndType(ISchedule.ScheduledAction.AUTO_REFRESH_EXTRACT, autoScheduleType);
        // This check must come first because nextInt(0) throws IllegalArgumentException.
        if ((matchingAutoSchedules == null) || matchingAutoSchedules.isEmpty()) {
            S_LOGGER.error(String.format("No auto schedule found of type: %s", autoScheduleType));
            throw new NoAutoScheduleFound();
        }
        // nextInt(size) picks each index in [0, size) with equal chance, e.g. 0 to 3 for four
        // schedules.
        return new Schedule(matchingAutoSchedules.get(m_random.nextInt(matchingAutoSchedules.size())));
    }

    @Override
    @Transactional
    public List findTasksBySchedule(final IAuthenticatedUser authenticatedUser, final int scheduleId) {
        throwIfNotSystemAdminOrServiceProcessUser(authenticatedUser);

        final com.elverel.model.workgroup.Schedule schedule = (com.elverel.model.workgroup.Schedule) m_scheduleDao.findById(scheduleId);

        final List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findBySchedule(schedule);
        // The count is logged before the entities are wrapped as domain tasks.
        S_LOGGER.info(String.format("Found %d tasks for schedule %s.", tasks.size(), schedule.getName()));

        return tasks.stream().map(Task::new).collect(Collectors.toList());

    }

    @Override
    @Transactional
    public void updateScheduleForSingleSubscriptionTask(final IAuthenticatedUser authenticatedUser, final int currentScheduleId, final int subscriptionId, final int siteId, final int newScheduleId) {
        throwIfNotSystemAdminOrServiceProcessUser(authenticatedUser);

        final com.elverel.model.workgroup.Schedule newSchedule = (com.elverel.model.workgroup.Schedule) m_scheduleDao.findById(newScheduleId);
        if (newSchedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + newScheduleId + " could not be found.");
        }
        final ITask.TaskType taskType = ITask.TaskType.SingleSubscriptionTask;
        // The target schedule must accept this task type before any task is looked up.
        checkScheduleActionMatchTaskType(newSchedule, taskType);

        final TaskFilterParams taskFilterParams = new TaskFilterParams.TaskFilterParamsBuilder(currentScheduleId)
            .addTaskType(taskType)
            .setObjectId(subscriptionId)
            .setSiteId(siteId)
            .build();

        // When this feature flag is on, the search also returns run-flow tasks, so the type is
        // checked again below.
        final boolean addRunFlowTasks = m_app.getBool("features.MaestroServerV1");
        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findTasks(taskFilterParams, addRunFlowTasks);

        // Exactly one matching task is required. None gives SCHEDULING_TASK_NOT_FOUND, and more
        // than one gives the multiple-tasks error code.
        if (tasks.size() == 1) {
            final com.elverel.model.workgroup.Task task = tasks.get(0);
            ITask.TaskType foundTaskType = task.getType();
            // A single match of another type is reported as not found instead of being moved.
            if (foundTaskType == taskType) {
                task.setSchedule(newSchedule);
                S_LOGGER.info("Updated schedule for single subscription task " + task.getId() + " from " + currentScheduleId +
                    " to " + newScheduleId);
            } else {
                throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Attempting to update a non-SingleSubscriptionTask: " + foundTaskType.name());
            }
        } else if (tasks.size() == 0) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "No task found for subscription: " + subscriptionId);
        } else {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_FOUND_MULTIPLE_SINGLE_SUBSCRIPTION_TASKS_FOR_SUBSCRIPTION, "Found more than one SingleSubscriptionTask: " + tasks.size());
        }
    }
}
