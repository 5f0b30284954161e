package com.elverel.domain.backgroundjobs;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extractdata.ExtractOperationTaskArguments;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.dao.ITaskDao;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class allows users to view, edit, create, delete scheduled processes that execute jobs.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = {"LO_EXCEPTION_WITH_LOGGER_PARMS",
        "NP_NULL_ON_SOME_PATH" }, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {
    /**
     * Data-access object for Task CRUD.
     */
    private final ITaskDao m_taskDao;

    /**
     * Task types that may run on extract schedules.
     */
    static final Set<ITask.TaskType> EXTRACT_TASK_TYPES;
    /**
     * Task types that may run on flow schedules.
     */
    static final Set<ITask.TaskType> FLOW_TASK_TYPES;

    static final Set<ITask.TaskType> SUBSCRIPTION_TASK_TYPES;


    static final Set<ITask.TaskType> AD_SYNC_TASK_TYPES;

    static final Set<ITask.TaskType> MATERIALIZE_VIEWS_TASK_TYPES;


    private boolean isAdminOrOwner(IAuthenticatedUser user, int resourceOwnerId) {
        return (user.isSystemAdmin() || user.isSiteAdmin())
                || resourceOwnerId == user.getUserId();
    }

    private com.elverel.model.workgroup.Task findTaskForTaskTypeOperation(
            final IAuthenticatedUser user, final int taskId, final List<ITask.TaskType> taskTypes) {
        final com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);
        if (!user.isSystemAdmin() && (task.getSiteId() == null || !task.getSiteId().equals(user.getSiteId()))) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Unable to find task with task id " + taskId +
                    " on logged on site " + user.getSiteId());
        }
        if (!taskTypes.contains(task.getType())) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND);
        }
        return task;
    }

    private void throwIfNotSystemAdminOrServiceProcessUser(final IAuthenticatedUser user) {
        if (!user.isServiceProcessUser() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not allowed.");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ITask findOrCreateTask(final IAuthenticatedUser user, final Integer siteId, final Integer scheduleId,
            final ITask.TaskType type, final ITask.TargetType objectType, final Integer objectId, final Integer priority,
            final List<Object> args, final Integer creatorId) {
        // Retrieve any existing task (Extract or Subscription)
        ITask matchingTask = findExistingTask(scheduleId, type, objectType, objectId, args);

        //check if the parent object exists
        if (objectId != null && !objectTypeExists(objectId, objectType)) {
            throw new NotFoundException(CommonErrorCode.RESOURCE_NOT_FOUND,
                    String.format("Unable to find parent object with id %s type %s", objectId, objectType));
        }

        if (matchingTask != null) {
            return matchingTask;
        }

        // Site matters only if multi-tenancy is enabled
        Integer taskSiteId = null;
        if (VizqlServerConfiguration.MULTITENANCY.isTrue()) {
            taskSiteId = siteId;
        }

        // No match was found, so create and return one
        final com.elverel.model.workgroup.Task task =
                new com.elverel.model.workgroup.Task(taskSiteId, type, args, objectType, objectId,
                        Priority.fromInt(priority));

        task.setCreatorId(creatorId);
        m_taskDao.save(task);

        return new Task(task);
    }

    private boolean objectTypeExists(Integer objectId, ITask.TargetType objectType) {
        switch (objectType) {
            case DataSource:
                return m_taskDao.existsDataSourceById(objectId);
            case Flow:
                return m_taskDao.existsFlowById(objectId);
            case PublishedConnection:
                return m_taskDao.existsPublishedConnectionById(objectId);
            case WorkBook:
                return m_taskDao.existsWorkbookById(objectId);
            case View:
                return m_taskDao.existsViewById(objectId);
            default:
                throw new IllegalArgumentException("Unknown targetType " + objectType);
        }
    }

    private ITask findExistingTask(final Integer scheduleId, final ITask.TaskType desiredTaskType,
            final ITask.TargetType objectType, final Integer objectId, final List<Object> args) {
        if (objectType != null && objectId != null) {
            List<com.elverel.model.workgroup.Task> tasks =
                    m_taskDao.findByResourceId(objectId,
                            com.elverel.model.workgroup.Task.ObjectType.fromTargetType(objectType));

            if (objectType == ITask.TargetType.PublishedConnection && args != null) {
                tasks = findAllRelatedTasks(tasks, args);
            }

            return filterTaskByScheduleAndType(scheduleId, desiredTaskType, tasks);
        }

        return null;
    }

    private List<com.elverel.model.workgroup.Task> findAllRelatedTasks(
            final List<com.elverel.model.workgroup.Task> tasks, final List<Object> arg) {
        final List<com.elverel.model.workgroup.Task> taskFilteredByArg = new ArrayList<>();
        Set<String> startingItemIDs =
                new HashSet<>(
                        Arrays.asList(ExtractOperationTaskArguments.createFromArguments(arg).getStartingItemIds().split(
                                getFieldDelimiter())));
        for (final com.elverel.model.workgroup.Task t : tasks) {
            final Set<String> existingStartItems =
                    new HashSet<>(Arrays.asList(ExtractOperationTaskArguments.createFromArguments(t.getArgs()).getStartingItemIds()
                            .split(getFieldDelimiter())));
            if (startingItemIDs.equals(existingStartItems)) {
                taskFilteredByArg.add(t);
            }
        }
        return taskFilteredByArg;
    }

    private ITask filterTaskByScheduleAndType(final Integer scheduleId, final ITask.TaskType desiredTaskType,
            final List<com.elverel.model.workgroup.Task> tasks) {
        boolean conflictingTaskFound = false;
        for (final com.elverel.model.workgroup.Task task : tasks) {
            if (task.getSchedule().getId().equals(scheduleId)) {
                if (desiredTaskType == task.getType()) {
                    return new Task(task);
                } else if (doTasksTypesConflict(desiredTaskType, task.getType())) {
                    conflictingTaskFound = true;
                }
            }
        }

        if (conflictingTaskFound) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_EXTRACT_TASK_EXISTS_FOR_TARGET);
        }

        return null;
    }

    private boolean doTasksTypesConflict(final ITask.TaskType taskType1, final ITask.TaskType taskType2) {
        return EXTRACT_TASK_TYPES.contains(taskType1) && EXTRACT_TASK_TYPES.contains(taskType2);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setCreatorIdForTask(final IAuthenticatedUser user, final Integer taskId, final Integer creatorId) {
        m_taskDao.setCreatorId(taskId, creatorId);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ISchedule getRandomAutoSchedule(final IAuthenticatedUser user) {
        throwIfNotSystemAdminOrServiceProcessUser(user);
        final com.elverel.model.workgroup.Schedule schedule =
                m_scheduleDao.getRandomAutoSchedule();

        return new Schedule(schedule);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ITask> findTasksBySchedule(final IAuthenticatedUser user, final int scheduleId) {
        throwIfNotSystemAdminOrServiceProcessUser(user);
        Schedule schedule = getScheduleWithPermissionValidation(scheduleId);
        final List<com.elverel.model.workgroup.Task> tasks = schedule.getTasks();
        final List<ITask> scheduleTasks = new ArrayList<>();
        if (tasks != null) {
            for (final com.elverel.model.workgroup.Task task : tasks) {
                final ITask schedulerTask = new Task(task);
                scheduleTasks.add(schedulerTask);
            }
        }
        return scheduleTasks;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateScheduleForSingleSubscriptionTask(final IAuthenticatedUser user,
            final int currentScheduleId, final int subscriptionId, final int siteId, final int newScheduleId) {
        throwIfNotSystemAdminOrServiceProcessUser(user);
        com.elverel.model.workgroup.Task task =
                m_taskDao.findByResourceIdAndSchedule(subscriptionId,
                        com.elverel.model.workgroup.Task.ObjectType.SUBSCRIPTION, currentScheduleId);
        if (task != null && (task.getSiteId() == null || task.getSiteId() == siteId)) {
            task.setSchedule(m_scheduleDao.getById(newScheduleId));
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public int getNumberOfSubscriptionSchedules(final IAuthenticatedUser user) {
        throwIfNotSystemAdminOrServiceProcessUser(user);

        return m_scheduleDao.getNumberOfSubscriptionSchedules();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setEnableStatusForAllSchedulesForTask(final IAuthenticatedUser user, final String taskType,
            final Boolean enableStatus) {
        throwIfNotSystemAdminOrServiceProcessUser(user);
        final List<com.elverel.model.workgroup.Schedule> schedules = m_scheduleDao.getByScheduledActionType(taskType);
        for (final com.elverel.model.workgroup.Schedule schedule : schedules) {
            schedule.setEnabled(enableStatus);
        }
    }

    @Override
    @Transactional(propagation = org.springframework.transaction.annotation.Propagation.REQUIRED)
    public void deleteTasksByObjectIdAndScheduledAction(final IAuthenticatedUser user, final ITask.TargetType targetType,
            final Integer objectId, final ISchedule.ScheduledAction action) {
        m_taskDao.deleteTasksByObjectIdAndScheduledAction(targetType, objectId, action);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteTasksByObjectIdAndTaskType(final IAuthenticatedUser user, final ITask.TargetType targetType,
            final Integer objectId, final Integer objectOwnerId, final ITask.TaskType taskType) {

        switch (targetType) {
            case View:
                m_taskDao.deleteTasksByViewIdAndTaskType(objectId, taskType);
                break;
            case Flow:
                m_taskDao.deleteTasksByFlowIdAndTaskType(objectId, taskType);
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete TaskType for target type: " + targetType);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateTaskJobTemplateParameters(IAuthenticatedUser authUser, int taskId, List<Object> args, final String title,
            final String subtitle) {
        throwIfNotSystemAdminOrServiceProcessUser(authUser);
        final com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);
        updateJobTitles(task.getSchedule(), title, subtitle);
        checkScheduleActionMatchTaskType(task.getSchedule(), task.getType());
        task.setArgs(args);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateTask(IAuthenticatedUser authUser, int taskId, Integer scheduleId, Integer priority,
            ITask.TargetType targetType, Integer targetId) {
        throwIfNotSystemAdminOrServiceProcessUser(authUser);
        com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);
        if (scheduleId != null) {
            com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.getById(scheduleId);
            checkScheduleActionMatchTaskType(schedule, task.getType());
            task.setSchedule(schedule);
        }

        if (targetType != null) {
            checkObjectIdType(targetId, targetType, task.getJobType());
            task.setObjectType(targetType);
            task.setObjectId(targetId);
        }

        if (priority != null) {
            task.setPriority(Priority.fromInt(priority));
        }
    }

    private void checkScheduleActionMatchTaskType(com.elverel.model.workgroup.Schedule schedule,
            ITask.TaskType taskType) {
        ISchedule.ScheduledAction action = schedule.getScheduledAction();
        if ((action == ISchedule.ScheduledAction.EXTRACT && !EXTRACT_TASK_TYPES.contains(taskType))
                || (action == ISchedule.ScheduledAction.FLOW && !FLOW_TASK_TYPES.contains(taskType))
                || (action == ISchedule.ScheduledAction.AD_SYNC && !AD_SYNC_TASK_TYPES.contains(taskType))
                || (action == ISchedule.ScheduledAction.SUBSCRIPTION && !SUBSCRIPTION_TASK_TYPES.contains(taskType))
                || (action == ISchedule.ScheduledAction.DATA_ACCELERATION && !MATERIALIZE_VIEWS_TASK_TYPES.contains(taskType))) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_ACTION_DID_NOT_MATCH, "Schedule with id " + schedule.getId()
                    + " is a " + action.name() + " schedule, so it cannot be used to schedule a " + taskType.name() + ".");
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<ITask> findTasksByScheduleIdAndTaskObjectIds(IAuthenticatedUser authUser, int scheduleId, List<Integer> taskObjectIds) {
        throwIfNotSystemAdminOrServiceProcessUser(authUser);
        List<com.elverel.model.workgroup.Task> tasks =
                m_taskDao.findTasksByScheduleIdAndTaskObjectIds(scheduleId, taskObjectIds);
        List<ITask> taskList = new ArrayList<ITask>();
        if (tasks != null) {
            for (com.elverel.model.workgroup.Task task : tasks) {
                taskList.add(new Task(task));
            }
        }
        return taskList;
    }

}
