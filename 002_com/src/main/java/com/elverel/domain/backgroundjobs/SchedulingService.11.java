package com.elverel.domain.backgroundjobs;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_INVALID_SCHEDULED_ACTION;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_NAME_ALREADY_EXISTS;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_NULL_OR_EMPTY_SCHEDULE_IDS;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ScheduleNameExistsException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.SerialCollection;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ISerialCollectionDao;
import com.elverel.model.workgroup.dao.ITaskDao;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Main service for creating, updating and retrieving scheduling entities.
 *
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" }, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {

  private final IAuditService m_auditService;
  private final IAuthorizationService m_authorizationService;
  private final ITaskDao m_taskDao;
  private final IScheduleDao m_scheduleDao;
  private final ISerialCollectionDao m_serialCollectionDao;
  private final IAppConfig m_app;

  private static final Logger S_LOGGER;
  static final Set<ITask.TaskType> EXTRACT_TASK_TYPES;

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void updateSchedule(IAuthenticatedUser authUser, int scheduleId, final ScheduleAttributes scheduleAttributes) {
    final ISchedule.ScheduledAction action = scheduleAttributes.getAction();
    if (ISchedule.ScheduledAction.FLOW.equals(action)) {
        ensureSiteCanScheduleFlows(authUser);
    }

    if (!authUser.isSystemAdmin()) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permissions to update schedules");
    }

    final String name = getTrimmedName(scheduleAttributes.getName());
    com.elverel.model.workgroup.Schedule existingSchedule = m_scheduleDao.findByName(name);
    if (existingSchedule != null && existingSchedule.getId().intValue() != scheduleId) {
      throw new ScheduleNameExistsException(SCHEDULING_NAME_ALREADY_EXISTS, "Schedule with name " + name + " already exists, cannot use this name for update.");
    }

    com.elverel.model.workgroup.Schedule schedule = existingSchedule == null ? m_scheduleDao.findById(scheduleId) : existingSchedule;
    if (schedule == null) {
      throw new NotFoundException(SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
    }

    checkScheduleAttributes(scheduleAttributes);

    ScheduleFrequency scheduleFrequency = scheduleAttributes.getFrequency();
    schedule.setName(name);
    schedule.setPriority(scheduleAttributes.getPriority());
    schedule.setScheduleType(scheduleFrequency.getScheduleType());
    schedule.setStartAtMinute(scheduleFrequency.getStartTime());
    if (scheduleAttributes.isActive() != null) {
      schedule.setActive(scheduleAttributes.isActive());
    }

    setLinkedTaskEnabledOnSchedule(authUser, schedule, scheduleAttributes);
    updateScheduleTime(scheduleAttributes, schedule);

    // If this schedule is not set to run in parallel mode and has no serial collection yet,
    // we must set it up with its own serial collection
    boolean parallel = scheduleAttributes.isParallel();
    if (!parallel && schedule.getSerialCollectionId() == null) {
      SerialCollection serialCollection = new SerialCollection();
      m_serialCollectionDao.persist(serialCollection);
      schedule.setSerialCollectionId(serialCollection.getId());
    }
    // But if we are setting this schedule to run in parallel mode and it was originally part of a serial collection,
    // we must remove it from that collection
    else if (parallel && schedule.getSerialCollectionId() != null) {
      SerialCollection serialCollection = m_serialCollectionDao.findById(schedule.getSerialCollectionId());
      m_serialCollectionDao.remove(serialCollection);
      schedule.setSerialCollectionId(null);
    }

    m_auditService.auditUpdateSchedule(authUser.getUser().getId(), new Schedule(schedule));

    auditSetLinkedTasksEnabledOnSchedule(authUser, schedule, scheduleAttributes);
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void setScheduleActiveState(IAuthenticatedUser authUser, int scheduleId, boolean active) {
    if (!authUser.isSystemAdmin()) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permissions to update schedules");
    }

    com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
    if (schedule.getActive() != active) {
      // Only want to audit this if there's actually a change in the value
      schedule.setActive(active);
      m_auditService.auditUpdateSchedule(authUser.getUser().getId(), new Schedule(schedule));
    }
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void deleteSchedule(IAuthenticatedUser authUser, int scheduleId) {
    if (!authUser.isSystemAdmin()) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permissions to delete schedules");
    }

    com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
    if (schedule == null) {
      throw new NotFoundException(SCHEDULING_SCHEDULE_NOT_FOUND);
    }

    // Audit and delete the schedule's tasks before deleting the schedule itself.
    Collection<com.elverel.model.workgroup.Task> tasks = schedule.getTasks();
    IUser user = authUser.getUser();
    for (com.elverel.model.workgroup.Task task : tasks) {
      m_auditService.auditDeleteTask(user.getId(), new com.elverel.domain.backgroundjobs.Task(task));
    }
    m_taskDao.deleteBySchedule(scheduleId);
    m_auditService.auditDeleteSchedule(user.getId(), new Schedule(schedule));

    m_scheduleDao.deleteById(scheduleId);
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void deleteExtractTask(IAuthenticatedUser authUser, Integer taskId) {
    com.elverel.model.workgroup.Task task = findTaskForTaskTypeOperation(authUser, taskId, new ArrayList<>(EXTRACT_TASK_TYPES));

    m_auditService.auditDeleteTask(authUser.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
    m_taskDao.deleteById(taskId);
  }

  /**
   * Convenience method for deleting tasks. Note that this does not audit!
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void deleteTaskUsingParams(IAuthenticatedUser authUser, TaskFilterParams filterParams) {
    TaskFilterParams validParams = validateUserPermissionsForTasksOnSite(authUser, filterParams);
    boolean hasFlows = m_app.getBool("features.MaestroServerV1");
 
    S_LOGGER.debug("deleteTaskUsingParams: site_id: {}, taskTypes:{}, obj_id:{}, ids:{}",
        filterParams.getSiteId(),
        filterParams.getTaskTypes(),
        filterParams.getObjectId(), filterParams.getIds());
    int deleted = m_taskDao.deleteTasks(validParams, hasFlows);
    S_LOGGER.info("{} tasks deleted from DB", deleted);
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void setScheduleForExtractTask(IAuthenticatedUser authUser, int taskId, int scheduleId, ITask.TaskType taskType) {
    com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
    if (schedule == null) {
      throw new NotFoundException(SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
    }

    com.elverel.model.workgroup.Task task = findTaskForTaskTypeOperation(authUser, taskId, new ArrayList<>(EXTRACT_TASK_TYPES));
    ITask.TaskType origTaskType = task.getType();

    if (!EXTRACT_TASK_TYPES.contains(origTaskType)) {
      throw new NotFoundException(SCHEDULING_TASK_NOT_FOUND);
    }

    if (taskType != origTaskType) {
      if (!EXTRACT_TASK_TYPES.contains(taskType)) {
        throw new ForbiddenOperationException(SCHEDULING_INVALID_SCHEDULED_ACTION);
      }

      task.setType(taskType);
    }

    checkScheduleActionMatchTaskType(schedule, taskType);

    com.elverel.model.workgroup.Task.ObjectType origType = task.getObjectType();
    task.setSchedule(schedule);

    if (origType == com.elverel.model.workgroup.Task.ObjectType.Workbook) {
      m_auditService.auditUpdateWorkbookTask(authUser.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
    } else if (origType == com.elverel.model.workgroup.Task.ObjectType.Datasource) {
      m_auditService.auditUpdateDatasourceTask(authUser.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
    }
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void setPConnArgsForExtractTask(IAuthenticatedUser authUser, int taskId, List<String> pconnArgs, ITask.TaskType updateTaskType) {
    com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);
    task.setArgs(pconnArgs);
    task.setType(updateTaskType);
    m_taskDao.persist(task);
  }

  @Transactional(propagation = Propagation.REQUIRED)
  @Override
  public void updateScheduleInUseBySiteToSelfServiceSchedules(int siteId, Map<Integer,Integer> scheduleUpdateMap, Collection<Integer> scheduleActionTypes,
                                                   Collection<String> taskTypes) {
    Preconditions.checkNotNull(scheduleUpdateMap);
    scheduleUpdateMap.forEach((originalId, newId) -> m_scheduleDao.updateScheduleInUseToSelfService(siteId, originalId, newId, scheduleActionTypes, taskTypes));
  }

  @Override
  @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
  public Collection<ISchedule> getSchedulesForIds(IAuthenticatedUser authUser, Set<Integer> scheduleIds) {
    if(scheduleIds == null) {
      throw new InvalidParameterException(SCHEDULING_NULL_OR_EMPTY_SCHEDULE_IDS);
    }

    if(!m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authUser.getUserId() + " is not a service process user.");
    }

    List<com.elverel.model.workgroup.Schedule> schedules = new ArrayList<>();
    if(!scheduleIds.isEmpty()) {
      schedules = m_scheduleDao.findByIds(scheduleIds);
    }
    return schedules.stream().map(schedule -> (ISchedule)new com.elverel.domain.backgroundjobs.Schedule(schedule)).collect(Collectors.toList());
  }

  @Override
  @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
  public ISchedule getSchedule(IAuthenticatedUser authUser, Integer scheduleId) {
    if (!authUser.isSiteAdmin() && !authUser.isSystemAdmin()) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authUser.getUserId() + " is not allowed.");
    }
    com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
    return convertToISchedule(schedule);
  }


  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public void updateTaskActiveStateById(IAuthenticatedUser authUser, int taskId, boolean active) {
    Preconditions.checkNotNull(authUser);
    if (!authUser.isServiceProcessUser()) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authUser.getUserId() + " is not allowed.");
    }

    m_taskDao.setActiveById(taskId, active);
  }


}
