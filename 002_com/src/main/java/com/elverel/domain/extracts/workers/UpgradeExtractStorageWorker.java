/*
 * Runs the extract storage upgrade as a background job and queues that job from its task. When the
 * upgrade service reports completion for the current task, the worker disables the schedule named
 * by S_SCHEDULE_NAME. Failures are logged rather than thrown. Queuing takes its priority from the
 * task's schedule when that schedule has one, and otherwise from the task.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.extracts.ExtractStorageUpgradeService;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.utils.logging.StructuredLogMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpgradeExtractStorageWorker extends AbstractWorker {

    /**
     * The schedule is looked up by this exact name, so if the stored name differs, the schedule
     * stays enabled after completion and a warning is logged.
     */
    private final static String S_SCHEDULE_NAME = "Upgrade Extract Storage Schedule";

    private final ExtractStorageUpgradeService m_extractStorageUpgradeService;

    private final ISchedulingService m_schedulingService;

    private final IAuthorizationService m_authorizationService;

    @Autowired
    public UpgradeExtractStorageWorker(final IBackgroundJobService backgroundJobService,
            final IInternationalizationService i18nService,
            final ExtractStorageUpgradeService extractStorageUpgradeService,
            final ISchedulingService schedulingService,
            final IAuthorizationService authorizationService) {
        super(backgroundJobService, i18nService);
        m_extractStorageUpgradeService = extractStorageUpgradeService;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
    }

    /**
     * The job arguments are not read. The task id comes from m_currentJob in the base class, which
     * must be set before this runs.
     */
    public void execute(final Object... job) {
    	try {
    		// A true result is treated as the upgrade being finished; false leaves the schedule as
    		// it is.
    		if (m_extractStorageUpgradeService.executeJob(m_currentJob.getTaskId())) {
                final ISchedule schedule = m_schedulingService.findScheduleByName(S_SCHEDULE_NAME);
                if (schedule != null) {
                    m_logger.info("done upgrading, disabling schedule {}", S_SCHEDULE_NAME);
                    // The change is made as the authenticated service process user, not as the
                    // task's creator.
                    m_schedulingService.setEnabledStatusForSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(), schedule.getId(), false);
                } else {
                    m_logger.warn("could not find schedule {}", S_SCHEDULE_NAME);
                }
            }
        } catch (Throwable t) {
        	// Catching Throwable keeps any failure, errors included, inside this method, so only
        	// this structured event records it.
        	m_logger.error(StructuredLogMessage.event("extract-bug-upgrade-extract-storage-job-failed"), t);
        }
    }

    /**
     * Returns true for every job, ignoring the arguments.
     */
    public boolean runIfSiteSuspended(final Object... job) {
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.UpgradeExtractStorage;
    }

	public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(final ITask task) {
		Preconditions.checkArgument(task.getType() == ITask.TaskType.UpgradeExtractStorageTask,
				"Task was not of type UpgradeExtractStorageTask");

		ISchedule schedule = null;
		if (task.getScheduleId() != null) {
			schedule = m_schedulingService.findScheduleById(task.getScheduleId());
		}

		// For example, a schedule priority of 50 and a task priority of 70 give 50. No schedule
		// id, an unknown schedule, or a schedule with a null priority give 70.
		final boolean useTaskPriority = (schedule == null) || (schedule.getPriority() == null);

		final BackgroundJobParams.Builder jobParam = BackgroundJobParams.builder(BackgroundJobType.UpgradeExtractStorage)
				.withTitle(task.getTitle())
				.withPriority(useTaskPriority ? task.getPriority() : schedule.getPriority())
				.withTaskId(task.getId())
				.withCreatorId(task.getCreatorId())
				.withRunNow(task.isRunNow());

		return m_backgroundJobService.queueJob(jobParam.build());
	}
}
