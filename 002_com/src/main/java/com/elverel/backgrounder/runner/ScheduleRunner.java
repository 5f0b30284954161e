/*
 * Finds schedules whose next run time has passed, moves each one's next run time forward, and
 * enqueues the tasks of those schedules as background jobs. runScheduledTasks is the entry point:
 * it checks the stop flag, backgrounder initialization and the global pause setting, then takes
 * the task list from getRunnableTasks and passes each task to scheduleTask. getRunnableTasks calls
 * updateRunNextAt on every due schedule and keeps only tasks whose schedule it actually advanced,
 * so a due run is collected once. The stop flag is shared between Spring's lifecycle calls and
 * runScheduledTasks, and both sides take the object's monitor.
 */
package com.elverel.backgrounder.runner;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.backgrounder.BackgrounderInitializedEventListener;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.Schedule;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.util.ScheduleRunNextAtUpdater;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.persistence.OptimisticLockException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.Lifecycle;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Marked primary, so Spring injects this bean when several candidates of this type exist.
 */
@Component
@Primary
public class ScheduleRunner extends BackgrounderInitializedEventListener implements Lifecycle {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ScheduleRunner.class);
    /**
     * Collaborators are set once by the constructor and never reassigned.
     */
    private final IAppConfig m_app;
    private final ISchedulingService m_schedulingService;
    private final WorkerRegistry m_workerRegistry;
    private final IGlobalSettingService m_globalSettingService;
    private final IAuthorizationService m_authorizationService;
    private final IScheduleDao m_scheduleDao;
    private final ITimeZoneService m_timeZoneService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * Only stop() writes this, and only ever to true, so once shutdown starts every later
     * runScheduledTasks call returns at its first check.
     */
    private boolean m_stopRequested = false;
    /**
     * Config key that updateRunNextAt reads on every call to choose whether the next run time is
     * computed with cron strings.
     */
    final static String ADMIN_SCHEDULES_USE_CRON_STRINGS = "backgrounder.admin_schedules_use_cron_strings";

    @Autowired
    public ScheduleRunner(IAppConfig app,
            ISchedulingService schedulingService,
            WorkerRegistry workerRegistry,
            IGlobalSettingService globalSettingService,
            IAuthorizationService authService,
            IScheduleDao scheduleDao,
            ITimeZoneService timeZoneService,
            ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_app = app;
        m_schedulingService = schedulingService;
        m_workerRegistry = workerRegistry;
        m_globalSettingService = globalSettingService;
        m_authorizationService = authService;
        m_scheduleDao = scheduleDao;
        m_timeZoneService = timeZoneService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * No work is needed to start; isRunning reports true from construction until stop is called.
     */
    @Override
    public void start() {
        // Nothing to do here; required by the Spring lifecycle
    }

    /**
     * Because it is synchronized, stop blocks until any runScheduledTasks pass already in progress
     * has finished.
     */
    @Override
    public synchronized void stop() // Spring will call this on shutdown
    {
        m_stopRequested = true;
    }

    @Override
    public boolean isRunning() {
        return !m_stopRequested;
    }

    /**
     * The guards run in order (stop requested, backgrounder not initialized, processing paused),
     * and each returns before any schedule is read or changed.
     */
    public synchronized void runScheduledTasks() {
        if (m_stopRequested) {
            S_LOGGER.info("Exit called, waiting to enqueue");
            return;
        }

        if (!getBackgrounderHasInitialized()) {
            S_LOGGER.info("Application is not initialized yet, skipping scheduling of jobs");
            return;
        }

        // While the setting holds a time later than now, getRunnableTasks is not called, so no
        // schedule's run time is advanced during the pause.
        if (m_globalSettingService.isSettingLaterThanNow(GlobalSetting.Setting.NO_NEW_BACKGROUND_JOBS_BEFORE)) {
            S_LOGGER.info("Background processing is paused, skip scheduling tasks");
            return;
        }

        // Run times are already advanced at this point, so a task that fails to enqueue below is
        // not picked up again until its schedule's next computed time.
        final List<ITask> tasks = getRunnableTasks();

        //this is an in memory list
        for (final ITask task : tasks) {
            // Probes the type alone; a task whose type has no job mapping throws here and is
            // skipped with a warning, so one unknown task does not stop the rest.
            try {
                task.getType().getBackgroundJobType();
            } catch (IllegalArgumentException e) {
                S_LOGGER.warn("Skip scheduling unknown task type", e);
                continue;
            }

            scheduleTask(task);
        }

    }

    /**
     * Returns true only when a worker accepted the task; returns false when no worker is
     * registered for the job type or when enqueuing threw.
     */
    public boolean scheduleTask(final ITask task) {
        final BackgroundJobType jobType = task.getType().getBackgroundJobType();
        final AbstractWorker worker = m_workerRegistry.getWorker(jobType);
        if (worker != null) {
            try {
                // Captured before enqueuing so the log can show lateness, e.g. due at 10:00:00.000
                // and done at 10:00:02.500 logs 2500 ms later; the value is null when the task has
                // no run time.
                Date scheduledTime = task.getRunNextAt();
                Date before = new Date();
                S_LOGGER.info("Adding task " + jobType.getJobName() + " id " + task.getId() + " to background queue.");

                // The run-now flag is cleared before the worker sees the task.
                task.setRunNow(false);
                // The worker runs as a cross-site query because enqueuing a task can run further
                // queries.
                m_crossSiteQueryHandler.makeCrossSiteQuery("[PRLS TODO] While enqueuing jobs, tasks can execute additional queries", () -> {
                    worker.addTaskToBackgroundJobQueue(task);
                });

                Date after = new Date();
                // getRawOffset is in milliseconds and ignores daylight saving; integer division by
                // 3600000 truncates, so a 5.5 hour offset (19800000 ms) logs as 5.
                S_LOGGER.info(String.format("Creating a job[type=%s] for task[id=%s] took: %s ms (%s ms later than scheduled, on time zone %s, %s hr offset (non-DST) from UTC)",
                        jobType.getJobName(),
                        task.getId(),
                        after.getTime() - before.getTime(),
                        scheduledTime == null ? null : after.getTime() - scheduledTime.getTime(),
                        TimeZone.getDefault().getDisplayName(),
                        TimeZone.getDefault().getRawOffset() / 3600000));
                return true;
            } catch (Exception e) {
                Instrumentation.meter("service.scheduling.enqueueTaskFailed." + jobType.getJobName());
                S_LOGGER.error("Failed to add task " + jobType.getJobName() + " id " + task.getId(), e);
            }
        } else {
            S_LOGGER.info("There are no defined workers for the job type " + jobType.getJobType());
        }
        return false;

    }

    /**
     * Retrieve schedules due to run plus linked tasks and schedule items.  Tasks and schedule items will correspond 1-to-N with schedules
     * from retrieved recordset.
     *
     * @return List of ITask objects to be executed
     */
    @Instrumented("service.scheduling.getRunnableTasks")
    private List<ITask> getRunnableTasks() {
        // If one iteration of the loop throws and/or fails, we log that and move on.
        final List<ITask> tasks = new ArrayList<>();
        // Wall-clock reference for the enqueue wait sample taken further down.
        Date now = new Date();
        long skippedTaskCount = 0;
        long concurrencyExceptionCaught = 0;
        long badSchedule = 0;

        // Tasks are looked up as the service process user, not as any request user.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Each schedule is handled on its own, so a failure only skips that schedule.
        for (Schedule schedule : getSchedulesDueForRunNextAtUpdate(Date.from(Instant.now()))) {
            try {
                // These values are read before updateRunNextAt, because that call overwrites the
                // schedule's run time.
                Date runNextAt = schedule.getRunNextAt();
                boolean scheduleActive = schedule.getActive();
                int scheduleId = schedule.getId();
                boolean wasRunNextAtUpdated = updateRunNextAt(schedule);
                // Inactive schedules still get a new run time but add no tasks, and neither does a
                // schedule whose old run time was null or still in the future.
                if (scheduleActive && wasRunNextAtUpdated && (runNextAt != null)) {
                    // In the case of an outage of the backgrounder servers,
                    // quite a few jobs can build up over time. This outage can
                    // result in jobs being enqueued out of order. To prevent
                    // jobs from ever "running out of order" - thereby causing
                    // an extract to run which is not sequentially the next
                    // extract in line, we prevent jobs from being enqueued if the
                    // next job to be executed is older than the time derived from the
                    // configuration value specified.
                    Integer outOfDateIntervalMinutes = m_app.getInt("backgrounder.out_of_date_schedule_minutes");
                    // With an interval of 60 and a time of 12:00 the cutoff is 11:00, so a run
                    // time of 11:30 is collected and 10:45 is counted as skipped; either way the
                    // schedule has already moved to its next time.
                    DateTime dateSubractedFromNow = new DateTime().minusMinutes(outOfDateIntervalMinutes);
                    if (runNextAt.compareTo(dateSubractedFromNow.toDate()) > 0) {
                        List<ITask> currentTasks = m_schedulingService.findTasksBySchedule(user, scheduleId);
                        // A null list and an empty list are both logged and add nothing.
                        if (currentTasks != null && currentTasks.size() > 0) {
                            tasks.addAll(currentTasks);
                            // Only the first task's type decides whether the schedule's action
                            // changes.
                            updateScheduledActionFromExtractToSystemIfNeeded(scheduleId, currentTasks.get(0).getType());
                            // Integer division gives whole minutes: due at 11:57:30 and sampled at
                            // 12:00:00 is 150000 ms, recorded as 2.
                            Instrumentation.sample("service.scheduling.enqueueWaitMinutes", (now.getTime() - runNextAt.getTime()) / 60000L);
                        } else {
                            S_LOGGER.info("Schedule " + schedule.getLuid() + " contains no tasks, not enqueuing.");
                        }
                    } else {
                        skippedTaskCount++;
                    }
                }
            } catch (ObjectOptimisticLockingFailureException orme) {
                // When running multiple backgrounder servers, more than one backgrounder
                // may attempt to modify the same schedule at once. These cases are counted.
                concurrencyExceptionCaught++;
            } catch (OptimisticLockException pe) {
                concurrencyExceptionCaught++;
            } catch (Exception e) {
                S_LOGGER.error("Failed to process one schedule, skip it", e);
                badSchedule++;
            }
        }
        // Counters are sampled after every pass, zero included.
        Instrumentation.sample("service.scheduling.skippedOldTaskCount", skippedTaskCount);
        Instrumentation.sample("service.scheduling.concurrencyExceptionCaught", concurrencyExceptionCaught);
        Instrumentation.sample("service.scheduling.badSchedule", badSchedule);
        S_LOGGER.debug(String.format("Number of schedules skipped due to run_next_at being too old: %s\n", skippedTaskCount) +
                String.format("Number of schedules skipped due to a concurrency exception:   %s\n", concurrencyExceptionCaught) +
                String.format("Number of schedules skipped due to being bad schedules:       %s\n", badSchedule));
        return tasks;
    }

    /**
     * Starts from an empty exclusion set, so no kind of schedule is excluded unless the
     * SelfServiceSchedules flag is off, in which case self-service schedules are left out.
     */
    Collection<Schedule> getSchedulesDueForRunNextAtUpdate(Date runNextAtBeforeTime) {
        Set<ISchedule.DefinedBy> definedByExclusion = EnumSet.noneOf(ISchedule.DefinedBy.class);
        if (!FeatureFlags.isFeatureFlagSet(m_app, "SelfServiceSchedules")) {
            definedByExclusion.add(ISchedule.DefinedBy.SELF_SERVICE);
        }
        return m_scheduleDao.getSchedulesDueForRunNextAtUpdate(runNextAtBeforeTime, definedByExclusion);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void updateScheduledActionFromExtractToSystemIfNeeded(int scheduleId, ITask.TaskType type) {
        Schedule schedule = m_scheduleDao.findById(scheduleId);
        if ((schedule.getScheduledAction() == null || schedule.getScheduledAction().equals(ISchedule.ScheduledAction.EXTRACT))
                && !ITask.REFRESH_TASK_TYPES.contains(type)) {
            schedule.setScheduledAction(ISchedule.ScheduledAction.SYSTEM);
            S_LOGGER.info("updating schedule " + scheduleId + " to have a system scheduled_action");
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private boolean updateRunNextAt(Schedule schedule) {
        Date nextAt = schedule.getRunNextAt();
        boolean useCron = m_app.getBool(ADMIN_SCHEDULES_USE_CRON_STRINGS);
        if (nextAt != null && nextAt.after(Date.from(Instant.now()))) {
            return false;
        }
        TimeZone tz = m_timeZoneService.getGUITimeZone();
        DateTime now = new DateTime(DateTimeZone.forTimeZone(tz));
        Date runNextAt = ScheduleRunNextAtUpdater.computeRunNextAt(new com.elverel.domain.backgroundjobs.Schedule(schedule),
                now, tz, useCron);
        // A null result is only logged; it is still written and merged below, and the method still
        // returns true.
        if (runNextAt == null) {
            S_LOGGER.error("Error computing run_next_at for schedule: " + schedule.getName());
        }
        S_LOGGER.info(String.format("Updating next runtime for schedule %s from [%s] to [%s]. Schedule active [%b].",
                schedule.getName(),
                schedule.getRunNextAt() == null ? "null" : DateTimeFormat.fullDateTime().withZoneUTC().print(new DateTime(schedule.getRunNextAt())),
                runNextAt == null ? "null" : DateTimeFormat.fullDateTime().withZoneUTC().print(new DateTime(runNextAt)),
                schedule.getActive()));
        // The merge persists the new time; a version conflict raised here reaches
        // getRunnableTasks, which counts it.
        schedule.setRunNextAt(runNextAt);
        m_scheduleDao.merge(schedule);
        return true;
    }
}
