/*
 * Runs a linked task, which is a chain of numbered steps each executed as a background job. A
 * kickoff background job is queued for the task, a parent job record tracks one run, and each
 * started step gets a child job record tied to its background job id. When a step's background job
 * finishes, its finish code is copied onto the child job. continueOrCompleteLinkedTask then either
 * starts the next step whose content still exists or closes the parent job, whose finish code
 * comes from the last completed child job or is forced to Failure. Steps numbered after a failed
 * step can be passed to their content service for downstream handling.
 */
package com.elverel.domain.linkedtasks;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterClause.Operator;
import com.elverel.domain.FilterParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TaskType;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.ILinkedTaskService.FinishCode;
import com.elverel.domain.linkedtasks.entity.LinkedTaskChildJobEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskChildJobDaoJpa;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskDaoJpa;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskJobDaoJpa;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component with no mutable state of its own besides the injected collaborators, so one
 * instance can serve all linked tasks.
 */
@Component
public class LinkedTaskSchedulingHelper {

    protected Logger m_logger = LoggerFactory.getLogger(LinkedTaskSchedulingHelper.class);

    private final IAppConfig m_app;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final ILockService m_lockService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IInternationalizationService m_i18nService;
    private final LinkedTaskJobDaoJpa m_linkedTaskJobDao;
    private final LinkedTaskChildJobDaoJpa m_linkedTaskChildJobDao;
    private final LinkedTaskContentServiceFactory m_linkedTaskContentServiceFactory;
    private final LinkedTaskPermissionsManager m_linkedTaskPermissionsManager;
    private final LinkedTaskDaoJpa m_linkedTaskDaoJpa;

    /**
     * Config key whose integer value is the job priority used when a task has no priority of its
     * own.
     */
    static final String DEFAULT_RUN_NOW_PRIORITY_KEY = "backgrounder.default_run_now_priority";

    @Autowired
    public LinkedTaskSchedulingHelper(IAppConfig app,
            ISchedulingService schedulingService,
            IAuthorizationService authorizationService,
            ILockService lockService,
            IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            LinkedTaskJobDaoJpa linkedTaskJobDao,
            LinkedTaskChildJobDaoJpa linkedTaskChildJobDao,
            LinkedTaskContentServiceFactory linkedTaskContentServiceFactory,
            LinkedTaskPermissionsManager linkedTaskPermissionsManager,
            LinkedTaskDaoJpa linkedTaskDao) {

        m_app = app;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_lockService = lockService;
        m_backgroundJobService = backgroundJobService;
        m_i18nService = i18nService;
        m_linkedTaskJobDao = linkedTaskJobDao;
        m_linkedTaskChildJobDao = linkedTaskChildJobDao;
        m_linkedTaskContentServiceFactory = linkedTaskContentServiceFactory;
        m_linkedTaskPermissionsManager = linkedTaskPermissionsManager;
        m_linkedTaskDaoJpa = linkedTaskDao;
    }

    /**
     * Convenience overload: the kickoff job is credited to the task's creator and is not flagged
     * run-now.
     */
    public IBackgroundJob enqueueKickoffBackgroundJob(IAuthenticatedUser svcProcessUser, ITask task, int linkedTaskId) {
        return enqueueKickoffBackgroundJob(svcProcessUser, task, linkedTaskId, task.getCreatorId(), false);
    }

    /**
     * The schedule is fetched with the service process user only so its name can go into the job
     * title, e.g. linked task 7 on schedule "Nightly" gives "Linked Task Kickoff 7 Nightly".
     * withCreatorId and withRunNow are applied after getJobBuilderForTask has set them from the
     * task, so the caller's values are the ones passed on.
     */
    public IBackgroundJob enqueueKickoffBackgroundJob(
            IAuthenticatedUser svcProcessUser, ITask task, int linkedTaskId, int bgJobCreatorId, boolean isRunNow) {

        ISchedule schedule = m_schedulingService.getSchedule(svcProcessUser, task.getScheduleId());

        BackgroundJobParams.Builder builder =
                getJobBuilderForTask(task, BackgroundJobType.LinkedTaskKickoff)
                        .withCreatorId(bgJobCreatorId)
                        .withTitle("Linked Task Kickoff " + linkedTaskId + " " + schedule.getName())
                        .withSubtitle("LinkedTaskKickoff")
                        .withRunNow(isRunNow);

        return m_backgroundJobService.queueJob(builder.build());
    }

    /**
     * Picks the content service by the step's content type and lets it queue the job;
     * startLinkedTaskStep treats a null result as a failed step start.
     */
    IBackgroundJob enqueueBackgroundJobForStep(IAuthenticatedUser user, LinkedTaskStepEntity linkedTaskStep) {
        return m_linkedTaskContentServiceFactory.getContentService(linkedTaskStep.getContentType())
                .enqueueBackgroundJobForStep(user, linkedTaskStep);
    }

    /**
     * Common builder for jobs made from a task. A null task priority falls back to the configured
     * run-now default, the task args are wrapped as the single element of the args array, and the
     * task id serves as both correlation id and task id. Language and locale come from the
     * effective localization resolved with no user and NOT_DEFINED.
     */
    BackgroundJobParams.Builder getJobBuilderForTask(ITask task, BackgroundJobType jobType) {
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType);
        LocalizationInfo jobLocalizationInfo = m_i18nService.getEffectiveLocalizationInfo(null, LocalizationInfo.NOT_DEFINED);

        return builder
                .withSiteId(task.getSiteId())
                .withPriority(task.getPriority() == null ? m_app.getInt(DEFAULT_RUN_NOW_PRIORITY_KEY) : task.getPriority())
                .withArgs(new Object[] {task.getArgs()})
                .withLanguageCode(jobLocalizationInfo.getLanguageCode())
                .withLocaleCode(jobLocalizationInfo.getLocaleCode())
                .withCorrelationId(task.getId())
                .withTaskId(task.getId())
                .withCreatorId(task.getCreatorId())
                .withRunNow(false);
    }

    /**
     * Starts a new run record for the linked task, owned by the given user. It is persisted here
     * so its id can be put on the child jobs created for each step.
     */
    LinkedTaskJobEntity createLinkedTaskJobForTask(IAuthenticatedUser user, LinkedTaskEntity linkedTask) {
        LinkedTaskJobEntity linkedTaskJob = new LinkedTaskJobEntity();
        linkedTaskJob.setLinkedTaskId(linkedTask.getId());
        linkedTaskJob.setSiteId(linkedTask.getSiteId());
        linkedTaskJob.setUserId(user.getUserId());

        m_linkedTaskJobDao.persist(linkedTaskJob);

        return linkedTaskJob;
    }

    /**
     * Order matters: the permission check runs first, so a user without run rights fails before
     * any background job is queued. Only after a job exists is a child job recorded and the
     * parent's current step set to this step's number.
     */
    void startLinkedTaskStep(IAuthenticatedUser user, LinkedTaskEntity linkedTask,
                             LinkedTaskStepEntity step, LinkedTaskJobEntity parentJob) {
        m_linkedTaskPermissionsManager.verifyRunPermissionsForStep(user, step);
        m_logger.info("Starting linked task step: [linked task id {} linked task step id: {} linked " +
                        "task step number: {}] for user {} on site {}", linkedTask.getId(), step.getId(),
                step.getStepNumber(), user.getUserId(), linkedTask.getSiteId());

        IBackgroundJob backgroundJob = enqueueBackgroundJobForStep(user, step);
        // No job was queued: the parent job is closed as Failure under the site's service process
        // user (with no child job) and the caller gets an exception.
        if (backgroundJob == null) {
            recordFailureForUnexpectedException(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                    parentJob, null);
            throw new IllegalStateException("Background job creation failed, no job was enqueued for step " + step.getId());
        } else {
            m_logger.info("Queued background job: {} for linked task: {} step number: {}",
                    backgroundJob.getId(), linkedTask.getId(), step.getStepNumber());
        }

        createLinkedTaskChildJobForTask(step, parentJob, backgroundJob.getId());
        parentJob.setCurrentStepId(step.getStepNumber());
    }

    /**
     * Ties the new child job to its step, background job, linked task and parent job, then
     * persists the parent job before the child job.
     */
    LinkedTaskChildJobEntity createLinkedTaskChildJobForTask(LinkedTaskStepEntity step, LinkedTaskJobEntity parentJob, int backgroundJobId) {
        LinkedTaskChildJobEntity childJob = new LinkedTaskChildJobEntity();
        childJob.setSiteId(step.getSiteId());
        childJob.setLinkedTaskStepId(step.getId());
        childJob.setBackgroundJobId(backgroundJobId);
        childJob.setLinkedTaskId(step.getLinkedTask().getId());
        childJob.setLinkedTaskJobId(parentJob.getId());

        m_linkedTaskJobDao.persist(parentJob);
        m_linkedTaskChildJobDao.persist(childJob);

        return childJob;
    }

    /**
     * Matches kickoff tasks whose object id is any of the given linked task ids; ids are compared
     * as strings, so [3, 5] becomes ["3", "5"] in the IN clause.
     */
    FilterParams getFilterParamsForLinkedTasks(List<Integer> linkedTaskIds) {
        List<String> linkedTaskIdIns = linkedTaskIds.stream().map(id -> id.toString()).collect(Collectors.toList());

        List<FilterClause> filterClauses = new ArrayList<>();
        filterClauses.add(new FilterClause("objId", FilterClause.Operator.IN, linkedTaskIdIns));
        filterClauses.add(new FilterClause("taskType", FilterClause.Operator.EQUALS, ITask.TaskType.LinkedTaskKickoffTask.toString()));

        return new FilterParams(true, filterClauses);
    }

    /**
     * All three clauses must match: kickoff tasks of one schedule on one site, with both ids
     * written as decimal strings.
     */
    FilterParams getFilterParamsForKickoffTasksOnSchedule(int siteId, int scheduleId){
        List<FilterClause> filterClauses = new ArrayList<>();
        filterClauses.add(new FilterClause("scheduleId",  Operator.EQUALS, Integer.toString(scheduleId)));
        filterClauses.add(new FilterClause("siteId",  Operator.EQUALS, Integer.toString(siteId)));
        filterClauses.add(new FilterClause("taskType",  Operator.EQUALS, TaskType.LinkedTaskKickoffTask.toString()));
        return new FilterParams(true, filterClauses);
    }

    /**
     * Looks up the child job recorded for a background job id; the result is returned exactly as
     * the DAO gives it.
     */
    LinkedTaskChildJobEntity findChildJobIfExistsForBackgroundJobId(int backgroundJobId) {
        LinkedTaskChildJobEntity childJob = m_linkedTaskChildJobDao.findByBackgroundJobId(backgroundJobId);
        return childJob;
    }

    /**
     * Repeat calls do nothing: a child job that already has a finish code is logged and left
     * alone. Otherwise the background job's finish code is mapped and its completion time copied
     * before persisting. If the mapping throws, the child job is not persisted.
     */
    public void recordChildJobCompletion(IAuthenticatedUser svcProcessUser, LinkedTaskChildJobEntity childJob) {
        if (childJob.getFinishCode() != null) {
            m_logger.warn("Already found finished child job {} with status {} Returning early.", childJob,
                    childJob.getFinishCode());
            return;
        }
        IBackgroundJob bgJob = m_backgroundJobService.findById(svcProcessUser, childJob.getBackgroundJobId());
        FinishCode finishCode = getFinishCodeForJob(bgJob);
        childJob.setFinishCode(finishCode);
        childJob.setCompletedAt(bgJob.getCompletedAt());

        m_linkedTaskChildJobDao.persist(childJob);
    }

    /**
     * The parent job is always closed as Failure, whether or not a child job is given. For a child
     * job, a failed background job lookup is only logged; the child is still marked Failure, with
     * the current time as its completion time in that case.
     */
    void recordFailureForUnexpectedException(IAuthenticatedUser svcProcessUser,
                                             LinkedTaskJobEntity parentJob, LinkedTaskChildJobEntity childJob) {
        Integer childJobId = childJob == null ? null : childJob.getId();
        Integer siteId = childJob == null ? null : childJob.getSiteId();
        int parentJobId = parentJob.getId();
        m_logger.error("Error in linked task job processing, marking parent job: {} child job: {} on site: {} as completed.",
                parentJobId, childJobId, siteId);

        IBackgroundJob bgJob = null;
        completeLinkedTaskJob(parentJob, FinishCode.Failure);
        if (childJob != null) {
            try {
                bgJob = m_backgroundJobService.findById(svcProcessUser, childJob.getBackgroundJobId());
            } catch (Exception e) {
                m_logger.error("No background job found for child job job {}", childJobId, e);
            }
            childJob.setFinishCode(FinishCode.Failure);
            childJob.setCompletedAt(bgJob == null ? new Date() : bgJob.getCompletedAt());
            m_linkedTaskChildJobDao.persist(childJob);
        }
    }

    /**
     * Called after a step's child job has finished. Closing the parent here reads the finish code
     * of the last completed child job, so that child job must already have been recorded;
     * otherwise completeLinkedTaskJob throws IllegalStateException.
     */
    LinkedTaskJobEntity continueOrCompleteLinkedTask(IAuthenticatedUser user, LinkedTaskEntity linkedTask,
                                                     LinkedTaskStepEntity step, LinkedTaskJobEntity parentJob,
                                                     LinkedTaskChildJobEntity childJob) {
        m_logger.info("Continuing or completing linked task id: {} linked task step id: {} step number: {} parent job id: {} " +
                        "child job job id: {} for user {} on site {}",
                linkedTask.getId(), step.getId(), step.getStepNumber(), parentJob.getId(),
                childJob.getId(), user.getUserId(), user.getSiteId());

        // Stops on the last step, or on a step flagged to stop downstream whose child job did not
        // succeed; any other case moves on.
        if (isLastStep(linkedTask, step) || shouldStopDownstreamProcessing(step, childJob)) {
            completeLinkedTaskJob(parentJob);
        } else {
            startNextValidStepOrComplete(user, linkedTask, step, parentJob);
        }
        return parentJob;
    }

    private void startNextValidStepOrComplete(IAuthenticatedUser user, LinkedTaskEntity linkedTask,
                                              LinkedTaskStepEntity step, LinkedTaskJobEntity parentJob) {
        // getNextStepForLinkedTask throws rather than returning null when no step numbered one
        // higher exists.
        LinkedTaskStepEntity nextStep = getNextStepForLinkedTask(linkedTask, step);
        startValidStepOrComplete(user, linkedTask, nextStep, parentJob);
    }

    /**
     * Tries steps in order from nextStep until one starts. A step whose content is missing, or
     * whose start throws, is skipped, unless it is the last step or flagged to stop downstream, in
     * which case the parent job is closed as Failure. Example with four steps: if step 2's content
     * is gone and it is not flagged, the loop moves to step 3, counter 1, and stops once step 3
     * starts.
     */
    void startValidStepOrComplete(IAuthenticatedUser user, LinkedTaskEntity linkedTask,
                                  LinkedTaskStepEntity nextStep, LinkedTaskJobEntity parentJob) {
        int limit = linkedTask.getSteps().size();
        int counter = 0;
        while (true) {
            // A precondition failure skips the start attempt entirely and falls through to the
            // skip-or-fail decision below.
            if (stepPreconditionsSatisfied(user, nextStep)) {
                try {
                    startLinkedTaskStep(user, linkedTask, nextStep, parentJob);
                    break;
                } catch (Exception e) {
                    m_logger.error("Exception starting linked task step: {}. Skipping step number {}. Original exception: ",
                            nextStep.getId(), nextStep.getStepNumber(), e);
                }
            }
            // Skipping is not allowed past the last step or past a step that must stop downstream,
            // so the run ends as Failure here.
            if (isLastStep(linkedTask, nextStep) || nextStep.getStopDownstreamOnFailure()) {
                m_logger.warn("Completing the Linked task job {} for linked task {}.", parentJob.getId(), linkedTask.getId());
                completeLinkedTaskJob(parentJob, FinishCode.Failure);
                break;
            }

            m_logger.warn("Skipping step number: {} for linked task {}", nextStep.getStepNumber(), linkedTask.getId());
            nextStep = getNextStepForLinkedTask(linkedTask, nextStep);
            // The counter bounds the loop at the number of steps; reaching it means every step was
            // skipped and the method throws instead of looping again.
            counter ++;
            if (counter == limit) {
                throw new IllegalStateException("Terminating loop to find next valid step, limit of " + counter +
                        " loop iterations reached.");
            }

            if (nextStep == null || counter >= limit ) {
                break;
            }
        }
    }

    /**
     * Returns false both when the step's content no longer exists and when checking for it throws,
     * so either case leads to the step being skipped rather than aborting the run.
     */
    private boolean stepPreconditionsSatisfied(IAuthenticatedUser user, LinkedTaskStepEntity nextStep) {
        try {
            if (!m_linkedTaskContentServiceFactory.getContentService(nextStep.getContentType())
                    .contentExists(user, nextStep.getContentId())) {
                m_logger.warn(
                        "The next step's content id: {} on step number: {} for linked task id: {} " +
                                "doesn't exist, we have anticipated a task failure.",
                        nextStep.getContentId(), nextStep.getStepNumber(), nextStep.getLinkedTask().getId());
                return false;
            }
        } catch (Exception e) {
            m_logger.error("Exception checking preconditions for step number {}: Exception: ",
                    nextStep.getStepNumber(), e);
            return false;
        }
        return true;
    }

    /**
     * Maps SUCCESS, CANCEL and ERROR onto the linked task codes. Any other code throws
     * IllegalArgumentException, and a null code makes the enum switch throw NullPointerException.
     */
    FinishCode getFinishCodeForJob(IBackgroundJob job) {
        FinishCode finishCode;
        switch (job.getFinishCode()) {
            case SUCCESS:
                finishCode = FinishCode.Success;
                break;
            case CANCEL:
                finishCode = FinishCode.Cancelled;
                break;
            case ERROR:
                finishCode = FinishCode.Failure;
                break;
            default:
                throw new IllegalArgumentException("Unrecognized background job finish code: " + job.getFinishCode());
        }
        return finishCode;
    }

    /**
     * True only for a step flagged to stop downstream whose child job did not end in Success, so a
     * Cancelled child job also stops the chain.
     */
    @VisibleForTesting
    boolean shouldStopDownstreamProcessing(LinkedTaskStepEntity step, LinkedTaskChildJobEntity childJob) {
        return step.getStopDownstreamOnFailure() && childJob.getFinishCode() != FinishCode.Success;
    }

    /**
     * Finds the step numbered one higher than the given one. With three steps, step 2 yields step
     * 3. Step 3 passes the guard but has no successor, so NotFoundException is thrown. A step
     * number 5 fails the guard with IllegalArgumentException.
     */
    LinkedTaskStepEntity getNextStepForLinkedTask(LinkedTaskEntity linkedTask, LinkedTaskStepEntity step) {

        if (step.getStepNumber() > linkedTask.getSteps().size()) {
            throw new IllegalArgumentException("LinkedTaskService.getNextStepForLinkedTask Linked task step " + step.getId() +
                    " with step number " + step.getStepNumber() + " is greater than or equal to total steps for linked task "
                    + linkedTask.getId() + " with " + linkedTask.getSteps().size() + " steps.");
        }

        Optional<LinkedTaskStepEntity> stepOptional = linkedTask.getSteps().stream()
                .filter(s -> s.getStepNumber() == step.getStepNumber() + 1).findFirst();
        if (stepOptional.isPresent()) {
            return stepOptional.get();
        }

        throw new NotFoundException(CommonErrorCode.LINKED_TASK_STEP_NOT_FOUND,
                                    "No next step found for linked task " + linkedTask.getId() + " step id " + step.getId() +
                                            " step number " + step.getStepNumber());
    }

    /**
     * A parent job's outcome is the finish code of its most recently completed child job; with no
     * completed child job it throws.
     */
    private FinishCode getFinishCodeForLinkedTaskJob(LinkedTaskJobEntity parentJob) {
        Preconditions.checkNotNull(parentJob);
        int linkedTaskId = parentJob.getLinkedTaskId();
        int parentJobId = parentJob.getId();

        LinkedTaskChildJobEntity lastChildJob = m_linkedTaskChildJobDao.findLastCompletedChildJobForParentJob(parentJobId);
        if (lastChildJob == null) {
            throw new IllegalStateException("Could not find any completed child job for parent job " + parentJobId +
                                    " of linked task " + linkedTaskId);
        }

        FinishCode finishCode = lastChildJob.getFinishCode();
        m_logger.info("Setting finish code {} for linked task {} job {} child job {}",
                      finishCode, linkedTaskId, parentJob.getId(), lastChildJob.getId());

        return finishCode;
    }

    /**
     * Closes the run with the outcome of its last completed child job.
     */
    public void completeLinkedTaskJob(LinkedTaskJobEntity parentJob) {

        FinishCode finishCode = getFinishCodeForLinkedTaskJob(parentJob);
        completeLinkedTaskJob(parentJob, finishCode);
    }

    /**
     * Stamps the completion time as now and logs the run time in whole seconds; TimeUnit.convert
     * truncates, so 125400 ms is logged as 125. The parent job's creation time must be set, or the
     * duration calculation throws.
     */
    private void completeLinkedTaskJob(LinkedTaskJobEntity parentJob, FinishCode finishCode) {
        parentJob.setFinishCode(finishCode);
        parentJob.setCompletedAt(new Date());
        m_linkedTaskJobDao.persist(parentJob);
        m_logger.info("Completed linked task id {}, DurationSeconds:{}, FinishedCode:{}",
                parentJob.getLinkedTaskId(),
                TimeUnit.SECONDS.convert(parentJob.getCompletedAt().getTime() - parentJob.getCreatedAt().getTime(), TimeUnit.MILLISECONDS),
                finishCode);
    }

    /**
     * A step is the last one when its number equals the step count; with steps 1 to 3, only step 3
     * is last.
     */
    boolean isLastStep(LinkedTaskEntity linkedTask, LinkedTaskStepEntity step) {
        return step.getStepNumber() == linkedTask.getSteps().size();
    }

    /**
     * A missing linked task or step number is only logged. Otherwise every step numbered above the
     * failed one goes to its content service under the site's service process user; a failure at
     * step 2 of 4 hands over steps 3 and 4.
     */
    void handleFailedLinkedTaskJob(LinkedTaskEntity linkedTask, Integer failedStepNumber) {
        if (linkedTask == null || failedStepNumber == null) {
            m_logger.info("Failure found for linked task, but either linked task or step is missing");
        } else {
            IAuthenticatedUser svcProcesUser = m_authorizationService.getAuthenticatedServiceProcessUser(linkedTask.getSiteId());

            List<LinkedTaskStepEntity> stepsToHandle = linkedTask.getSteps().stream()
                    .filter(s -> s.getStepNumber() > failedStepNumber)
                    .collect(Collectors.toList());

            for (LinkedTaskStepEntity step: stepsToHandle){
                m_linkedTaskContentServiceFactory.getContentService(step.getContentType())
                        .handleDownstreamFailedStep(svcProcesUser, step);
            }
        }
    }

    /**
     * Returns the child jobs the DAO finds for the given parent job id.
     */
    public List<LinkedTaskChildJobEntity> getChildrenJobsForLinkedTaskJob(int linkedTaskJobId){
        return m_linkedTaskChildJobDao.findForLinkedTaskJobId(linkedTaskJobId);
    }

}
