package com.elverel.domain.backgroundjobs;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidScheduleNameException;
import com.elverel.domain.exceptions.InvalidSchedulePriorityException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.util.ScheduleRunNextAtUpdater;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import com.elverel.utils.UnicodeUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The delayed-instantiation proxy breaks a construction cycle: the justification records that
 * WorkerRegistry reaches workers, which depend on this service. Injecting the registry eagerly
 * would recreate that cycle.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(
  value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" },
  justification = "TFS 1187598, 1198515"
)
public class SchedulingService implements ISchedulingService {

  private final IAuditService m_auditService;

  private final ITaskDao m_taskDao;

  private final IScheduleDao m_scheduleDao;

  private final IAppConfig m_app;

  private final WorkerRegistry m_workerRegistry;

  private final ITimeZoneService m_timeZoneService;

  private static final Logger S_LOGGER = LoggerFactory.getLogger(SchedulingService.class);

  // This does nothing while the linked-tasks feature flag is off, and the schedule keeps whatever
  // value it already had.
  private void setLinkedTaskEnabledOnSchedule(
      IAuthenticatedUser user,
      com.elverel.model.workgroup.Schedule schedule,
      ScheduleAttributes scheduleAttributes
  ) {

    if (!isLinkedTasksFeatureFlagEnabled()) {
      return;
    }

    boolean linkedTaskVersion2Enabled = scheduleAttributes.isEnabledForLinkedTasks();

    // Checked before the setter, so a rejected request leaves the schedule's flag unchanged.
    if (linkedTaskVersion2Enabled && !scheduleAttributes.isParallel()) {
      throw new IllegalArgumentException("Linked task enabled schedule must be parallel");
    }

    schedule.setEnabledForLinkedTasks(linkedTaskVersion2Enabled);
  }

  // This uses the same feature-flag gate as the setter, so an audit entry is written only when the
  // flag was actually applied. The audited value comes from the attributes, not from the schedule.
  private void auditSetLinkedTasksEnabledOnSchedule(
      IAuthenticatedUser user,
      com.elverel.model.workgroup.Schedule schedule,
      ScheduleAttributes scheduleAttributes
  ) {

    if (!isLinkedTasksFeatureFlagEnabled()) {
      return;
    }

    boolean linkedTaskVersion2Enabled = scheduleAttributes.isEnabledForLinkedTasks();

    m_auditService.auditSetLinkedTaskEnabledStatus(
        user.getUser().getId(),
        new com.elverel.domain.backgroundjobs.Schedule(schedule),
        linkedTaskVersion2Enabled
    );
  }

  // The recurrence fields are copied onto the schedule before the next run is computed.
  // computeRunNextAt reads a Schedule built from this same object, so computing it first would use
  // the old end minute, interval and masks.
  private void updateScheduleTime(ScheduleAttributes attributes, com.elverel.model.workgroup.Schedule schedule) {
    ScheduleFrequency scheduleFrequency = attributes.getFrequency();

    schedule.setEndAtMinute(scheduleFrequency.getEndTime());

    schedule.setMinuteInterval(scheduleFrequency.getRecurrenceMinuteInterval());
    schedule.setDayOfMonthMask(
        IScheduleRecurrence.DayOfMonth.getDayOfMonthMask(scheduleFrequency.getRecurrenceDaysOfMonth())
    );
    schedule.setDayOfWeekMask(
        IScheduleRecurrence.DayOfWeek.getDayOfWeekMask(scheduleFrequency.getRecurrenceDaysOfWeek())
    );

    TimeZone tz = m_timeZoneService.getGUITimeZone();
    // "now" is taken in the GUI time zone, and the same zone is passed to the calculation, so the
    // next run is computed in that zone's wall-clock time.
    DateTime now = new DateTime(DateTimeZone.forTimeZone(tz));

    schedule.setRunNextAt(
        ScheduleRunNextAtUpdater.computeRunNextAt(
            new com.elverel.domain.backgroundjobs.Schedule(schedule),
            now,
            tz,
            m_app.getBool("backgrounder.admin_schedules_use_cron_strings")
        )
    );
  }

  // Self-service schedules skip every check, priority included. Otherwise the checks run in order,
  // and the first bad field decides the error code.
  private void checkScheduleAttributes(final ScheduleAttributes scheduleAttributes) {
    Preconditions.checkNotNull(scheduleAttributes);
    if (scheduleAttributes.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) return;
    ScheduleFrequency scheduleFrequency = scheduleAttributes.getFrequency();
    IScheduleRecurrence.ScheduleType type = scheduleFrequency.getScheduleType();
    checkPriority(scheduleAttributes.getPriority());
    checkStartTime(scheduleFrequency.getStartTime());
    checkEndTime(type, scheduleFrequency.getEndTime());
    checkMinutes(type, scheduleFrequency.getRecurrenceMinuteInterval());
    checkDaysOfWeek(type, scheduleFrequency.getRecurrenceDaysOfWeek());
    checkDayOfMonth(type, scheduleFrequency.getDayOfMonth());
  }

  // Priority bounds are inclusive, so 1 and 100 pass and 0 and 101 throw.
  private void checkPriority(int priority) {
    if (priority < 1 || priority > 100) {
      throw new InvalidSchedulePriorityException(
              SchedulingErrorCode.SCHEDULING_PRIORITY_VALUE_INVALID,
              "priority has to be between 1 and 100"
      );
    }
  }

  // The start time is a minute of the day, so 1440 (24 × 60) is out of range and 1439 is 23:59.
  private void checkStartTime(int time) {
    if (time < 0 || time >= 1440) {
      throw new InvalidParameterException(
              SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID,
              "start time has to be between 0 and 1439"
      );
    }
  }

  // Only hourly schedules need an end time. A null end time is accepted for every other type.
  private void checkEndTime(IScheduleRecurrence.ScheduleType scheduleType, Integer time) {
    if (scheduleType == IScheduleRecurrence.ScheduleType.HOURLY) {
      if (time == null || time < 0
              || time >= 1440) {
        throw new InvalidParameterException(
                SchedulingErrorCode.SCHEDULING_END_TIME_VALUE_INVALID,
                "end time has to be between 0 and 1439"
        );
      }
    }
  }

  // An hourly interval runs from 15 to 720 minutes inclusive, that is, from a quarter hour to
  // twelve hours. Null is accepted for non-hourly types.
  private void checkMinutes(IScheduleRecurrence.ScheduleType scheduleType, Integer minutes) {
    if (scheduleType == IScheduleRecurrence.ScheduleType.HOURLY) {
      if (minutes == null || minutes < 15
              || minutes > 720) {
        throw new InvalidParameterException(
                SchedulingErrorCode.SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID,
                "recurrence minutes has to be between 15 and 720"
        );
      }
    }
  }

  private void checkDaysOfWeek(
          IScheduleRecurrence.ScheduleType scheduleType,
          EnumSet<IScheduleRecurrence.DayOfWeek> daysOfWeek
  ) {
    if (scheduleType == IScheduleRecurrence.ScheduleType.WEEKLY) {
      // An empty set of days is rejected just like null.
      if (daysOfWeek == null || daysOfWeek.isEmpty()) {
        throw new InvalidParameterException(
                SchedulingErrorCode.SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING,
                "recurrence days of week must be present"
        );
      }
    }
  }

  private void checkDayOfMonth(
          IScheduleRecurrence.ScheduleType scheduleType,
          IScheduleRecurrence.DayOfMonth dayOfMonth
  ) {
    if (scheduleType == IScheduleRecurrence.ScheduleType.MONTHLY && dayOfMonth == null) {
      throw new InvalidParameterException(
              SchedulingErrorCode.SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_MISSING,
              "recurrence day of month must be present"
      );
    }
  }

  // The length limit is checked on the trimmed name. Leading and trailing whitespace therefore
  // never counts toward the 255-character limit, and the trimmed value is what callers store.
  private String getTrimmedName(final String name) {
    // if the name is null, empty string, or made up of
    // whitespace characters then this is an invalid name.
    if (StringUtils.isBlank(name)) {
      throw new InvalidScheduleNameException(
              SchedulingErrorCode.SCHEDULING_NAME_EMPTY,
              "name cannot be empty"
      );
    }

    String trimmedName = name.trim();
    if (UnicodeUtils.getUnicodeCharacterCount(trimmedName) > 255) {
      throw new InvalidScheduleNameException(
              SchedulingErrorCode.SCHEDULING_NAME_TOO_LONG,
              "name cannot have more than 255 characters"
      );
    }
    return trimmedName;
  }

  // Only system and site admins may run a schedule. The return value is the number of tasks handed
  // to a worker.
  public int runSchedule(IAuthenticatedUser user, String scheduleName) {
    if (user.isSystemAdmin() || user.isSiteAdmin()) {
      com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByName(scheduleName);

      if (schedule == null) {
        throw new NotFoundException(
            SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
            "Schedule '" + scheduleName + "' not found."
        );
      }

      // Site admins pass the outer check, but an AD sync schedule is narrowed to system admins
      // here.
      if (ISchedule.ScheduledAction.AD_SYNC.equals(schedule.getScheduledAction()) && !user.isSystemAdmin()) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "Only a system admin can run the Active Directory Sync Action"
        );
      }
      // Self-service schedules can never be run through this path, whatever the caller's role.
      if (schedule.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) {
        throw new ForbiddenOperationException(
            SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_SELF_SERVICE_SCHEDULES,
            "Running a Self Service Schedule is not supported."
        );
      }

      int taskCount = 0;
      for (ITask task : getTasks(user, schedule)) {
        AbstractWorker worker = null;
        // Workers are looked up per task by background job type. A type with no worker is logged
        // and skipped.
        BackgroundJobType bgJobType = task.getType().getBackgroundJobType();

        worker = m_workerRegistry.getWorker(bgJobType);

        // Run-now is set on every task, even one that is then skipped for lack of a worker.
        task.setRunNow(true);

        if (worker == null) {
          S_LOGGER.info("There are no defined workers for the job type " + bgJobType.getJobType());
          continue;
        }
        // The count goes up before the enqueue attempt. The returned number therefore includes
        // tasks whose enqueue threw, and leaves out only tasks with no registered worker.
        taskCount++;

        // A failure on one task is logged and swallowed, so the remaining tasks of the schedule
        // are still queued.
        try {
          S_LOGGER.info("Adding task " + bgJobType.getJobName() + " id " + task.getId()
                  + " to background queue.");
          worker.addTaskToBackgroundJobQueue(task);
        } catch (Exception e) {
          S_LOGGER.error("Failed to add task " + bgJobType.getJobName() + " id " + task.getId()
                  + " for schedule id " + schedule.getId(), e);
        }
      }
      return taskCount;
    } else {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public Collection<ISchedule> getSchedulesInUseBySite(
      int siteId,
      ISchedule.DefinedBy definedBy,
      Collection<Integer> scheduleActionTypes,
      Collection<String> taskTypes) {

    final Collection<com.elverel.model.workgroup.Schedule> scheduleList = m_scheduleDao.findInUseBySite(
        siteId,
        definedBy,
        scheduleActionTypes,
        taskTypes
    );
    // Collections2.transform returns a live view over the DAO list. Each element is converted when
    // it is read, not when this method returns.
    return Collections2.transform(scheduleList, this::convertToISchedule);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
  public void updateScheduleInUseBySiteToSelfServiceSchedules(
      int siteId,
      Map<Integer, Integer> scheduleUpdateMap,
      Collection<Integer> scheduleActionTypes,
      Collection<String> taskTypes) {
    // Only schedules currently UNMANAGED are switched to SELF_SERVICE. REQUIRES_NEW makes this
    // commit or roll back independently of any caller's transaction.
    m_scheduleDao.setDefinedByForSchedulesWhereParentInUseBySite(
        siteId,
        ISchedule.DefinedBy.UNMANAGED,
        ISchedule.DefinedBy.SELF_SERVICE,
        scheduleActionTypes,
        taskTypes
    );
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public Collection<ISchedule> getSchedulesForIds(IAuthenticatedUser user, Set<Integer> scheduleIds) {
    List<com.elverel.model.workgroup.Schedule> scheds = m_scheduleDao.findByIds(scheduleIds);

    Predicate<com.elverel.model.workgroup.Schedule> filter;

    // Filter out the
    //
    // 1) System Schedules
    // 2) Default Extract Schedule
    // and 3) EC2 extractSchedule
    //
    // from the result set so that they won't be returned to the public API.
    Predicate<com.elverel.model.workgroup.Schedule> isPublicSchedule = schedule -> !(schedule.isSystemSchedule()
        || schedule.isDefaultExtractSchedule() || schedule.isDefaultEC2ExtractSchedule());

    // System admins see public schedules from every site, and site admins only those of their own
    // site. Any other user gets an empty list rather than an exception.
    if (user.isSystemAdmin()) {
      filter = isPublicSchedule;
    } else if (user.isSiteAdmin()) {
      final int siteId = user.getSiteId();
      Predicate<com.elverel.model.workgroup.Schedule> isSameSite = schedule -> schedule.getSiteId() == siteId;

      filter = Predicates.and(isPublicSchedule, isSameSite);
    } else {
      // Only system and site admins may look up schedules.
      return ImmutableList.of();
    }

    // Filtering and conversion are both lazy views. The predicate and the conversion run each time
    // the result is iterated.
    return Collections2.transform(
        Collections2.filter(
            scheds,
            filter
        ), this::convertToISchedule
    );
  }

  /**
   * @param user      the user
   * @param scheduleId the scheduleId
   * @return the corresponding schedule to scheduleId. Otherwise throw a NotFound Exception if no such schedule exists.
   * @throws NotFoundException if schedule not found or permission denied
   */
  @Override
  @Transactional(
          readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED
  )
  public ISchedule getSchedule(IAuthenticatedUser user, final Integer scheduleId) {
    // Every rejection below is reported as not-found, so a caller cannot tell a hidden schedule
    // from a missing one. A service process user passes the first check for any owner. The default
    // extract schedule is still hidden from everyone else, system admins included.
    com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);

    // Verify the user has permission to view the schedule.
    if (schedule == null || !(user.isServiceProcessUser() || isAdminOrOwner(user, schedule.getOwnerId()))) {
      throw new NotFoundException(
              SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
              "Schedule '" + scheduleId + "' not found."
      );
    } else if (schedule.isSystemSchedule() && !(user.isSystemAdmin())) {
      throw new NotFoundException(
              SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
              "Schedule '" + scheduleId + "' not found."
      );
    } else if (schedule.isDefaultExtractSchedule() && !user.isServiceProcessUser()) {
      // reject the call with NotFound Exception unless the caller is a service process user
      throw new NotFoundException(
              SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
              "Schedule '" + scheduleId + "' not found."
      );
    }

    return new Schedule(schedule);
  }

  /**
   * Update the isActive state for a {@link Task}
   * @param authUser - {@link IAuthenticatedUser} performing the update
   * @param taskId - The Task ID to update
   * @param isActive - Boolean of the Tasks new isActive state
   * @throws NotFoundException - If the Task is not found.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateTaskActiveStateById(IAuthenticatedUser authUser, int taskId, boolean isActive) {

    com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);

    if (task == null) {
      throw new NotFoundException("Task #" + taskId + " not found.");
    }

    throwIfNotSystemProcessUserOrAdminOrOwner(authUser, task.getOwnerId());

    task.setActive(isActive);
    m_taskDao.update(task);

  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateTaskRunTimeSecondsById(IAuthenticatedUser authUser, int taskId, int runTimeSeconds) {
    com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);

    if (task == null) {
      throw new NotFoundException("Task #" + taskId + " not found.");
    }

    throwIfNotSystemProcessUserOrAdminOrOwner(authUser, task.getOwnerId());

    task.setAvgRunTimeSeconds(runTimeSeconds);
    m_taskDao.update(task);
  }

  /**
   * Update the average run and queue time in seconds for a {@link Task}
   * @param taskId - The Task ID to update
   * @param runTimeSeconds - The average run time in seconds.
   * @param queueTimeSeconds - The average queue time in seconds.
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
  public void updateTaskRunAndQueueTimeRollingAverageSecondsById(
          IAuthenticatedUser authUser, int taskId, int runTimeSeconds, int queueTimeSeconds
  ) {
    // REQUIRES_NEW commits the new timings even if the caller's transaction later rolls back.
    com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);

    if (task == null) {
      throw new NotFoundException("Task #" + taskId + " not found.");
    }

    throwIfNotSystemProcessUserOrAdminOrOwner(authUser, task.getOwnerId());

    // Both values are stored exactly as passed in, and no averaging happens here.
    task.setAvgRunTimeSeconds(runTimeSeconds);
    task.setAvgQueueTimeSeconds(queueTimeSeconds);

    m_taskDao.update(task);
  }

  /**
   * Resets the consecutive task failure count for the associated schedule.
   * @param authUser - Authenticated user making the request
   * @param taskId - id of the task
   * @throws NotFoundException - If the Task is not found.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void resetTaskConsecutiveFailureCount(IAuthenticatedUser authUser, int taskId) {

    com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);

    if (task == null) {
      throw new NotFoundException("Task #" + taskId + " not found.");
    }

    throwIfNotSystemProcessUserOrAdminOrOwner(authUser, task.getOwnerId());

    // The failure count lives on the schedule found through the task. If the task has no schedule,
    // nothing is reset and no error is raised.
    com.elverel.model.workgroup.Schedule correspondingSched = m_scheduleDao.findByTaskId(taskId);

    if (correspondingSched != null) {
      correspondingSched.setConsecutiveFailureCount(0);
      m_scheduleDao.update(correspondingSched);
    }
  }

  /**
   * Method to return orphaned tasks
   * @param authUser - Authenticated user making the request
   * @param taskIds - ids of the tasks to check
   * @return the ids of the given tasks that are orphaned.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<Integer> getOrphanTaskIds(IAuthenticatedUser authUser, List<Integer> taskIds) {
    throwIfNotSystemProcessUserOrAdminOrOwner(authUser, 0);
    return m_taskDao.getOrphanTaskIds(taskIds);
  }

  private ISchedule convertToISchedule(
          final com.elverel.model.workgroup.Schedule schedule
  ) {
    return new com.elverel.domain.backgroundjobs.Schedule(schedule);
  }

  // Returns tasks for the given schedule.  If the user is a site admin
  // then, it returns only the tasks for the current site.  If the user
  // is a system admin, it returns tasks across all the sites on the server.
  private List<ITask> getTasks(IAuthenticatedUser user, com.elverel.model.workgroup.Schedule schedule) {
    if (user.isSystemAdmin()) {
      return m_taskDao.findBySchedule(schedule).stream().map(Task::new).collect(Collectors.toList());
    } else if (user.isSiteAdmin()) {
      return m_taskDao.findBySchedule(user.getSiteId(), schedule).stream().map(Task::new).collect(Collectors.toList());
    } else {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
  }

  // Service process users bypass the admin-or-owner check entirely.
  private void throwIfNotSystemProcessUserOrAdminOrOwner(IAuthenticatedUser user, int objectOwnerId) {
    if (!user.isServiceProcessUser() && !isAdminOrOwner(user, objectOwnerId)) {
      throw new PermissionDeniedException(
              CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              "User " + user.getUserId() + " is not allowed"
      );
    }
  }
}
