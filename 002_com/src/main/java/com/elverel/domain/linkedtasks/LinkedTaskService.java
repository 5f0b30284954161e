/*
 * Manages linked tasks: ordered lists of up to 20 steps, each pointing at content and a scheduler
 * task, started by one kickoff task that sits on a user-chosen schedule. Create and update turn
 * step parameters into step entities. They create or reuse one hidden, non-actionable schedule
 * that holds the step tasks, and they hand per-content-type work to services from
 * LinkedTaskContentServiceFactory. Runs start in startLinkedTaskInternal, which takes a
 * per-linked-task lock and creates a job. Background-job completion messages then move that job
 * forward step by step through LinkedTaskSchedulingHelper, under the same lock. Most public entry
 * points first check the site or server linked-task setting; scheduler writes run as the site's
 * service process user, while audits record the calling user's id.
 */
package com.elverel.domain.linkedtasks;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleAttributesBuilder;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.entity.LinkedTaskActionEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskChildJobEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskTriggerEntity;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskChildJobDaoJpa;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskDaoJpa;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskJobDaoJpa;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskStepDaoJpa;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskTriggerDaoJpa;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalLinkedTaskService")
public class LinkedTaskService implements ILinkedTaskService {
    protected Logger m_logger = LoggerFactory.getLogger(LinkedTaskService.class);
    /**
     * First key of the lock taken in lockOnLinkedTaskForJobUpdate; site id and linked task id are
     * added to it, so runs on different linked tasks do not block each other.
     */
    private static final String LINKED_TASK_JOB_LOCK = "LinkedTaskJob";
    /**
     * Upper bound checked by verifyStepCountAndSequential on both create and update; a request
     * with 21 steps is rejected before any permission check or task creation.
     */
    private static final int LINKED_TASK_STEP_LIMIT = 20;

    private final IFeatureFlagService m_featureFlagService;
    /**
     * Assigned from the same constructor argument as m_linkedTaskDao, so both fields refer to one
     * DAO instance and methods use the two names interchangeably.
     */
    private final LinkedTaskDaoJpa m_linkedTaskDaoJpa;
    private final ISchedulingService m_schedulingService;
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final LinkedTaskDaoJpa m_linkedTaskDao;
    private final LinkedTaskStepDaoJpa m_linkedTaskStepDao;
    private final LinkedTaskTriggerDaoJpa m_linkedTaskTriggerDao;
    private final LinkedTaskJobDaoJpa m_linkedTaskJobDao;
    private final LinkedTaskChildJobDaoJpa m_linkedTaskChildJobDao;
    private final ILockService m_lockService;
    private final LinkedTaskSchedulingHelper m_linkedTaskSchedulingHelper;
    private final LinkedTaskPermissionsManager m_linkedTaskPermissionsManager;
    private final ISiteService m_siteService;
    private final ITimeZoneService m_timeZoneService;
    private final LinkedTaskContentServiceFactory m_linkedTaskContentServiceFactory;
    private final IAuditService m_auditService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IGlobalSettingService m_globalSettingService;
    private final IAdminService m_adminService;

    @Autowired
    public LinkedTaskService(IAppConfig app,
                             IFeatureFlagService featureFlagService,
                             ISchedulingService schedulingService,
                             IAuthorizationService authorizationService,
                             LinkedTaskDaoJpa linkedTaskDao,
                             LinkedTaskStepDaoJpa linkedTaskStepDao,
                             LinkedTaskTriggerDaoJpa linkedTaskTriggerDao,
                             LinkedTaskJobDaoJpa linkedTaskJobDao,
                             LinkedTaskChildJobDaoJpa linkedTaskChildJobDao,
                             ILockService lockService,
                             LinkedTaskSchedulingHelper linkedTaskSchedulingHelper,
                             LinkedTaskPermissionsManager linkedTaskPermissionsManager,
                             ISiteService siteService,
                             ITimeZoneService timeZoneService,
                             LinkedTaskContentServiceFactory linkedTaskContentServiceFactory,
                             IAuditService auditService,
                             ISiteSettingsService siteSettingsService,
                             IGlobalSettingService globalSettingService,
                             IAdminService adminService) {
        m_app = app;
        m_featureFlagService = featureFlagService;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_linkedTaskDao = linkedTaskDao;
        m_linkedTaskStepDao = linkedTaskStepDao;
        m_linkedTaskTriggerDao = linkedTaskTriggerDao;
        m_linkedTaskJobDao = linkedTaskJobDao;
        m_linkedTaskDaoJpa = linkedTaskDao;
        m_linkedTaskChildJobDao = linkedTaskChildJobDao;
        m_lockService = lockService;
        m_linkedTaskSchedulingHelper = linkedTaskSchedulingHelper;
        m_linkedTaskPermissionsManager = linkedTaskPermissionsManager;
        m_siteService = siteService;
        m_timeZoneService = timeZoneService;
        m_linkedTaskContentServiceFactory = linkedTaskContentServiceFactory;
        m_auditService = auditService;
        m_siteSettingsService = siteSettingsService;
        m_globalSettingService = globalSettingService;
        m_adminService = adminService;

    }

    /**
     * Validates the feature setting, the step list and create permission, then builds the linked
     * task with its steps and finally creates the kickoff task on the chosen schedule. Any
     * exception rolls back the whole transaction, including step tasks and the hidden schedule
     * created earlier in the call.
     */
    @Transactional(rollbackFor = Exception.class)
    public int createLinkedTask(IAuthenticatedUser user, int scheduleId, List<LinkedTaskStepParams> linkedTasksParamsList) {
        verifyLinkedTaskSchedulingEnabled(user);
        verifyStepCountAndSequential(linkedTasksParamsList);
        m_linkedTaskPermissionsManager.verifyCreatePermissions(user, user.getSiteId());

        // The user's schedule is only read here; its priority is copied to the hidden schedule and
        // its id becomes the kickoff task's schedule.
        ISchedule linkedTaskSchedule = m_schedulingService.findScheduleById(scheduleId);
        verifyScheduleEnabledForLinkedTasks(linkedTaskSchedule);

        int siteId = user.getSiteId();

        final LinkedTaskEntity linkedTaskEntity = new LinkedTaskEntity();
        linkedTaskEntity.setCreatorId(user.getUserId());
        linkedTaskEntity.setSiteId(siteId);
        final List<LinkedTaskStepEntity> steps = new ArrayList<>();

        // Created before the loop because every step task is created on this one hidden schedule,
        // so the user's schedule holds only the kickoff task.
        final int nonActionableScheduleId = createNonActionableSchedule(user, linkedTaskSchedule);

        for (LinkedTaskStepParams linkedTaskStepParams : linkedTasksParamsList) {
            // Steps are processed in request order, which verifyStepCountAndSequential has already
            // fixed as 1..n.
            createAndAddNewStepToList(user, linkedTaskEntity, steps, nonActionableScheduleId, linkedTaskStepParams);
        }

        linkedTaskEntity.setSteps(steps);
        // Persisting assigns the id that the kickoff task needs as its target, so the kickoff task
        // cannot be created before this call.
        m_linkedTaskDao.persist(linkedTaskEntity);

        // Uses findOrCreateTask, so the kickoff task has task type LinkedTaskKickoffTask, target
        // type LinkedTask and the new linked task id as its target; later lookups find it by that
        // target.
        createLinkedTaskKickOffTask(linkedTaskEntity.getId(), user, scheduleId);

        return linkedTaskEntity.getId();
    }

    /**
     * Guards every call that attaches a linked task to a schedule; a schedule that is not flagged
     * for linked tasks fails with IllegalArgumentException before anything is written.
     */
    private void verifyScheduleEnabledForLinkedTasks(ISchedule schedule) {
        if (!schedule.isEnabledForLinkedTasks()) {
            throw new IllegalArgumentException(String.format("The schedule id %s is not enabled for linked tasks", schedule.getId()));
        }
    }

    /**
     * Shared by create and update: checks the caller's schedule permission on the step's content,
     * builds the step entity, creates its scheduler task on the hidden schedule, appends the step
     * to the given list and adds a data quality warning when requested. Returns the step so update
     * can persist it on its own.
     */
    private LinkedTaskStepEntity createAndAddNewStepToList(IAuthenticatedUser user,
                                                           LinkedTaskEntity linkedTaskEntity,
                                                           List<LinkedTaskStepEntity> steps,
                                                           int nonActionableScheduleId,
                                                           LinkedTaskStepParams linkedTaskStepParams) {
        final int siteId = user.getSiteId();
        // Runs before createTaskForStep, so a step whose content the user cannot schedule throws
        // before its task exists.
        m_linkedTaskPermissionsManager.verifySchedulePermissions(user, siteId, linkedTaskStepParams.getContentType(), linkedTaskStepParams.getContentId());

        LinkedTaskStepEntity stepEntity = convertToLinkedTaskStepEntity(siteId,
                linkedTaskStepParams.getStepNumber(),
                linkedTaskEntity,
                linkedTaskStepParams);

        int taskId = createTaskForStep(user, linkedTaskStepParams, nonActionableScheduleId);
        stepEntity.setTaskId(taskId);

        steps.add(stepEntity);
        addDataQualityWarnings(user, linkedTaskStepParams);
        return stepEntity;
    }

    /**
     * Reconciles stored steps with the requested list. Params with no step id become new steps.
     * Params with an id update the matching stored step. Stored steps whose id is not named in the
     * request are deleted, along with their tasks unless a remaining step still uses the task.
     * Also moves the kickoff task if the schedule changed.
     */
    @Transactional(rollbackFor = Exception.class)
    public int updateLinkedTask(IAuthenticatedUser user, int scheduleId, int linkedTaskId, List<LinkedTaskStepParams> linkedTasksParamsList) {
        verifyLinkedTaskSchedulingEnabled(user);
        verifyStepCountAndSequential(linkedTasksParamsList);

        ISchedule linkedTaskSchedule = m_schedulingService.findScheduleById(scheduleId);
        verifyScheduleEnabledForLinkedTasks(linkedTaskSchedule);

        m_logger.info("Updating linked task id {}", linkedTaskId);

        m_linkedTaskPermissionsManager.verifyCreatePermissions(user, user.getSiteId());

        // Site-scoped lookup, so an id from another site gives NotFoundException rather than
        // exposing that linked task.
        LinkedTaskEntity linkedTaskEntity = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);

        updateKickOffSchedule(user, scheduleId, linkedTaskId);

        List<LinkedTaskStepEntity> currentSteps = linkedTaskEntity.getSteps();
        // Keyed by step id; updateStep removes each entry it handles, so whatever is left after
        // the loop is exactly the set of steps the request dropped.
        Map<Integer, LinkedTaskStepEntity> outstandingStepEntities = currentSteps.stream()
                .collect(Collectors.toMap(a -> a.getId(), a -> a));
        // Reuses the hidden schedule already holding the existing step tasks, so new steps land on
        // the same schedule as old ones.
        int nonActionableScheduleId = findOrCreateNonActionableScheduleId(user, currentSteps, linkedTaskSchedule);

        for (LinkedTaskStepParams linkedTaskStepParams : linkedTasksParamsList) {
            if (linkedTaskStepParams.getLinkedTaskStepId() == null) {
                m_logger.info("Adding new step number: {}, LinkedTaskId: {}", linkedTaskStepParams.getStepNumber(), linkedTaskId);
                // Appends to the entity's own step list, so the new step is visible to the
                // shared-task check in later updateStep calls and is kept by
                // deleteOutstandingSteps.
                LinkedTaskStepEntity stepEntity = createAndAddNewStepToList(user, linkedTaskEntity, currentSteps, nonActionableScheduleId, linkedTaskStepParams);
                m_linkedTaskStepDao.persist(stepEntity);
            } else {
                m_logger.info("Updating existing step number: {}, stepId: {}, LinkedTaskId: {}", linkedTaskStepParams.getStepNumber(), linkedTaskStepParams.getLinkedTaskStepId(), linkedTaskId);
                updateStep(user, outstandingStepEntities, nonActionableScheduleId, linkedTaskStepParams, currentSteps);
            }
        }

        // Must run after the loop; before then the map still holds steps that are about to be
        // updated.
        deleteOutstandingSteps(user, currentSteps, outstandingStepEntities);

        return linkedTaskEntity.getId();
    }

    // Moves the linked task's kickoff task to the given schedule if it differs
    private void updateKickOffSchedule(IAuthenticatedUser user, int scheduleId, int linkedTaskId) {
        ITask kickoffTask = getKickoffTaskByLinkedTaskId(user, linkedTaskId);
        updateScheduleForKickOffTask(user, scheduleId, linkedTaskId, kickoffTask);
    }

    /**
     * Only touches the scheduler when the kickoff task's schedule differs from the requested one.
     * The update runs as the site's service process user and keeps the task's priority and target,
     * and the audit entry is recorded under the calling user's id.
     */
    private void updateScheduleForKickOffTask(IAuthenticatedUser user, int scheduleId, int linkedTaskId, ITask kickoffTask) {
        if (kickoffTask.getScheduleId() != scheduleId) {
            m_logger.info("Updating schedule from {} to {} for linked task id {}", kickoffTask.getScheduleId(), scheduleId, linkedTaskId);
            m_schedulingService.updateTask(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                    kickoffTask.getId(),
                    scheduleId,
                    kickoffTask.getPriority(),
                    kickoffTask.getTargetType(),
                    kickoffTask.getTargetId());
            m_auditService.auditUpdateLinkedTask(user.getUserId(), kickoffTask);
        } else {
            m_logger.info("No schedule update necessary for linked task id {}", linkedTaskId);
        }
    }

    /**
     * Moves only the kickoff task; the step tasks stay on their hidden schedule. Requires edit
     * rights on the content of every step through verifyUserCanEditAllStepTasks.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateLinkedTaskSchedule(IAuthenticatedUser user, int linkedTaskId, int scheduleId) {
        verifyLinkedTaskSchedulingEnabled(user);

        ISchedule linkedTaskSchedule = m_schedulingService.findScheduleById(scheduleId);
        verifyScheduleEnabledForLinkedTasks(linkedTaskSchedule);

        verifyUserCanEditAllStepTasks(user, linkedTaskId);

        ITask kickOffTask = getKickoffTaskByLinkedTaskId(user, linkedTaskId);

        updateScheduleForKickOffTask(user, scheduleId, linkedTaskId, kickOffTask);
    }

    /**
     * Sets the same priority on the kickoff task and on every step task that has one. Each change
     * is audited: the kickoff task through the audit service, and each step task through its
     * content type's service.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateLinkedTaskPriority(IAuthenticatedUser user, int linkedTaskId, int priority) {
        verifyLinkedTaskSchedulingEnabled(user);

        verifyUserCanEditAllStepTasks(user, linkedTaskId);

        m_logger.info("Updating Linked Task ID {} priority to: {}", linkedTaskId, priority);
        ITask kickOffTask = getKickoffTaskByLinkedTaskId(user, linkedTaskId);

        // All scheduler updates here run as the service process user; only the audit calls carry
        // the calling user.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        LinkedTaskEntity linkedTaskEntity = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);
        m_schedulingService.updateTask(svcProcessUser,
                kickOffTask.getId(),
                kickOffTask.getScheduleId(),
                priority,
                kickOffTask.getTargetType(),
                kickOffTask.getTargetId());

        m_auditService.auditUpdateLinkedTask(user.getUserId(), kickOffTask);

        for (LinkedTaskStepEntity stepEntity : linkedTaskEntity.getSteps()) {
            Integer taskId = stepEntity.getTaskId();
            // Steps with no task are skipped, since there is nothing in the scheduler to
            // reprioritise.
            if (taskId != null) {
                m_logger.info("Updating Task ID {} under Linked Task ID {} priority to: {}", taskId, linkedTaskId, priority);
                ITask stepTask = m_schedulingService.findTaskById(taskId);
                m_schedulingService.updateTask(svcProcessUser, stepTask.getId(),
                        stepTask.getScheduleId(),
                        priority,
                        stepTask.getTargetType(),
                        stepTask.getTargetId());
                m_linkedTaskContentServiceFactory.getContentService(stepEntity.getContentType()).auditUpdateTask(user, stepTask);
            }
        }
    }

    /**
     * Expects exactly one kickoff task for the linked task. More than one gives
     * IllegalStateException. No match surfaces from getKickoffTasksForLinkedTasks as
     * NotFoundException and is rethrown here as IllegalStateException, because a stored linked
     * task without a kickoff task is treated as an inconsistent state rather than a missing
     * resource.
     */
    private ITask getKickoffTaskByLinkedTaskId(IAuthenticatedUser user, int linkedTaskId) {
        ITask kickoffTask;
        try {
            // Goes through the public overload, so the site linked-task setting is checked again
            // on this path.
            List<ITask> result = getKickoffTasksForLinkedTasks(user, Arrays.asList(linkedTaskId));
            if (result.size() > 1) {
                throw new IllegalStateException("Found more than one KickOff task associated with the linked task id" + linkedTaskId);
            }
            kickoffTask = result.get(0);
        } catch (NotFoundException ex) {
            throw new IllegalStateException("Unable to find kickoff task associated with linked task id " + linkedTaskId, ex);
        }
        return kickoffTask;
    }

    /**
     * Removes dropped steps from the entity's list after checking schedule permission on each
     * one's content. A dropped step's task is then deleted only if no remaining step points at the
     * same task id. For example, if dropped step A and kept step B both use task 42, task 42
     * stays.
     */
    private void deleteOutstandingSteps(IAuthenticatedUser user, List<LinkedTaskStepEntity> currentSteps, Map<Integer, LinkedTaskStepEntity> outstandingStepEntities) {
        for (LinkedTaskStepEntity linkedTaskStepEntity : outstandingStepEntities.values()) {
            m_linkedTaskPermissionsManager.verifySchedulePermissions(user, user.getSiteId(), linkedTaskStepEntity.getContentType(),
                    linkedTaskStepEntity.getContentId());
            currentSteps.remove(linkedTaskStepEntity);
        }

        // Built only after the removals above, so it holds the task ids of surviving steps alone.
        HashSet<Integer> tasksToKeep =
                currentSteps
                        .stream()
                        .filter(a -> a.getTaskId() != null)
                        .map(a -> a.getTaskId())
                        .collect(Collectors.toCollection(HashSet::new));

        for (LinkedTaskStepEntity linkedTaskStepEntity : outstandingStepEntities.values()) {
            if (!tasksToKeep.contains(linkedTaskStepEntity.getTaskId())) {
                m_logger.info("Removing existing step number {} with id {} for linked task id {}",
                        linkedTaskStepEntity.getStepNumber(),
                        linkedTaskStepEntity.getId(),
                        linkedTaskStepEntity.getLinkedTask().getId());
                // A dropped step with no task has nothing to delete in the scheduler.
                if (linkedTaskStepEntity.getTaskId() != null) {
                    m_linkedTaskContentServiceFactory.getContentService(linkedTaskStepEntity.getContentType())
                            .deleteTask(user, linkedTaskStepEntity.getTaskId());
                }
            }
        }
    }

    /**
     * Applies one request entry to its stored step. It checks that the step exists and its new
     * content still exists, checks schedule permission on both the old and new content, and copies
     * the new fields. It then either updates the step's task in place or, when another step shares
     * that task, gives this step a new task of its own.
     */
    private void updateStep(final IAuthenticatedUser user,
                            final Map<Integer, LinkedTaskStepEntity> outstandingStepEntities,
                            final int nonActionableScheduleId,
                            final LinkedTaskStepParams linkedTaskStepParams,
                            final List<LinkedTaskStepEntity> currentSteps) {

        // Removing here marks the step as kept for deleteOutstandingSteps. A null result means the
        // id is not a step of this linked task, or it was already named earlier in the same
        // request.
        LinkedTaskStepEntity updatedEntity = outstandingStepEntities.remove(linkedTaskStepParams.getLinkedTaskStepId());
        if (updatedEntity == null) {
            throw new IllegalArgumentException(String.format("The linked task step id %s does not exist",
                    linkedTaskStepParams.getLinkedTaskStepId()));
        }

        if (!m_linkedTaskContentServiceFactory
                .getContentService(linkedTaskStepParams.getContentType())
                .contentExists(user, linkedTaskStepParams.getContentId())) {
            throw new IllegalStateException(String.format("The content for step number %s no longer exists",
                    linkedTaskStepParams.getContentId()));
        }

        // Both checks are needed: the user must be allowed to schedule the content being replaced
        // as well as the content being put in.
        m_linkedTaskPermissionsManager.verifySchedulePermissions(user, user.getSiteId(), updatedEntity.getContentType(), updatedEntity.getContentId());
        m_linkedTaskPermissionsManager.verifySchedulePermissions(user, user.getSiteId(), linkedTaskStepParams.getContentType(), linkedTaskStepParams.getContentId());

        updatedEntity.setStepNumber(linkedTaskStepParams.getStepNumber());
        updatedEntity.setContentId(linkedTaskStepParams.getContentId());
        updatedEntity.setContentType(linkedTaskStepParams.getContentType());

        // Actions are replaced only when the request carries action params; a null value leaves
        // the stored actions unchanged.
        if (linkedTaskStepParams.getLinkedTaskActionParams() != null) {
            final LinkedTaskActionEntity updatedActionEntity = convertActionParamToActionEntity(updatedEntity, user.getSiteId(), linkedTaskStepParams.getLinkedTaskActionParams());
            updatedEntity.getActions().clear();
            updatedEntity.getActions().add(updatedActionEntity);
        }

        updatedEntity.setStopDownstreamOnFailure(linkedTaskStepParams.getStopDownstreamOnFailure());

        // Another persisted step with a different id holds the same task id, so updating that task
        // in place would also change the other step. New steps with no id yet are excluded by the
        // id test.
        if (currentSteps.stream().anyMatch(a -> a.getTaskId() != null
                && a.getTaskId().equals(updatedEntity.getTaskId()) && (a.getId() != null && !a.getId().equals(updatedEntity.getId())))) {
            int newTaskId = createTaskForStep(user, linkedTaskStepParams, nonActionableScheduleId);
            m_logger.info("The task was shared with other steps, ContentId: {}, Previous TaskId:{}, New TaskId: {}, StepId: {}, LinkedTaskId: {}",
                    linkedTaskStepParams.getContentId(),
                    updatedEntity.getTaskId(),
                    newTaskId,
                    linkedTaskStepParams.getLinkedTaskStepId(),
                    updatedEntity.getLinkedTask().getId());
            updatedEntity.setTaskId(newTaskId);
        } else {
            // Task not shared: its parameters, email and subscription settings are updated in
            // place on the hidden schedule.
            m_linkedTaskContentServiceFactory.getContentService(linkedTaskStepParams.getContentType()).updateTask(user,
                    linkedTaskStepParams.getTaskParams(),
                    updatedEntity.getTaskId(),
                    nonActionableScheduleId,
                    linkedTaskStepParams.getSendEmailWhenDone(),
                    linkedTaskStepParams.getSubscriptionParams());
            m_logger.info("Updating taskId: {}, ContentId: {}, StepId: {}, LinkedTaskId: {}",
                    updatedEntity.getTaskId(),
                    linkedTaskStepParams.getContentId(),
                    linkedTaskStepParams.getLinkedTaskStepId(),
                    updatedEntity.getLinkedTask().getId());
        }

        // Only adds a warning when asked to; a request without the flag does not remove an
        // existing warning.
        if (linkedTaskStepParams.getDQWParams().getShouldIncludeDQW().orElse(false)) {
            addDataQualityWarnings(user, linkedTaskStepParams);
        }
    }

    /**
     * Returns the schedule of the first step that has a task, on the premise that all step tasks
     * of a linked task share one hidden schedule. If no step has a task, for example when every
     * stored step lacks one, a new hidden schedule is created. A stored task id with no matching
     * task is an IllegalStateException.
     */
    private int findOrCreateNonActionableScheduleId(IAuthenticatedUser user, Collection<LinkedTaskStepEntity> currentSteps, ISchedule linkedTaskSchedule) {
        Integer nonActionableScheduleId = null;

        Optional<LinkedTaskStepEntity> optionalStep = currentSteps.stream().filter(a -> a.getTaskId() != null).findFirst();
        if (optionalStep.isPresent()) {
            Integer associatedTaskId = optionalStep.get().getTaskId();
            ITask firstSavedTask = m_schedulingService.findTaskById(associatedTaskId);
            if (firstSavedTask == null) {
                throw new IllegalStateException(String.format("The associated task for the existing step %s was not found", associatedTaskId));
            }
            nonActionableScheduleId = firstSavedTask.getScheduleId();
        }
        if (nonActionableScheduleId == null) {
            nonActionableScheduleId = createNonActionableSchedule(user, linkedTaskSchedule);
        }
        return nonActionableScheduleId;
    }

    /**
     * Requires 1 to LINKED_TASK_STEP_LIMIT entries whose step numbers run 1, 2, 3 … in list order.
     * For example, [1, 2, 4] fails on the third entry with "3 and 4", and [2, 1] fails on the
     * first with "1 and 2".
     */
    private void verifyStepCountAndSequential(List<LinkedTaskStepParams> linkedTasksParamsList) {
        if (linkedTasksParamsList == null || linkedTasksParamsList.size() == 0) {
            throw new IllegalArgumentException("The steps argument cannot be null or empty");
        }
        int numberOfSteps = linkedTasksParamsList.size();

        if (numberOfSteps > LINKED_TASK_STEP_LIMIT) {
            throw new UnsupportedOperationException(
                    "There is a limit of " + LINKED_TASK_STEP_LIMIT + " linked task steps, received " + numberOfSteps + " steps."
            );
        }

        // Starting from 0 forces the first step number to be 1.
        int currentStep = 0;
        for (LinkedTaskStepParams linkedTaskParams : linkedTasksParamsList) {
            int nextStep = linkedTaskParams.getStepNumber();
            if (currentStep + 1 != nextStep) {
                throw new IllegalArgumentException(String.format("The linked task step numbers %s and %s are not in the expected sequence",
                        currentStep + 1,
                        nextStep));
            }
            currentStep = nextStep;
        }
    }

    /**
     * The content type picks which content service builds the task; the task goes on the hidden
     * schedule instead of the user's schedule.
     */
    private int createTaskForStep(IAuthenticatedUser user, LinkedTaskStepParams linkedTaskStepParams, int nonActionableScheduleId) {
        return m_linkedTaskContentServiceFactory.getContentService(linkedTaskStepParams.getContentType()).createTask(user,
                linkedTaskStepParams.getTaskParams(),
                linkedTaskStepParams.getSendEmailWhenDone(),
                linkedTaskStepParams.getSubscriptionParams(),
                nonActionableScheduleId);
    }

    /**
     * Creates the schedule that holds step tasks: inactive, hidden, non-actionable, SYSTEM action
     * and DAILY type, with the user schedule's priority. The random UUID suffix keeps names unique
     * when one user schedule backs several linked tasks.
     */
    private int createNonActionableSchedule(IAuthenticatedUser user, ISchedule linkedTaskSchedule) {
        ScheduleAttributes scheduleAttributes = new ScheduleAttributesBuilder()
                .withName("LinkedTask_" + UUID.randomUUID().toString())
                .withActive(false)
                .withHidden(true)
                .withActionable(false)
                .withAction(ISchedule.ScheduledAction.SYSTEM)
                .withType(IScheduleRecurrence.ScheduleType.DAILY)
                .withPriority(linkedTaskSchedule.getPriority())
                .build();

        return m_schedulingService.createSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                scheduleAttributes).getId();
    }

    /**
     * An empty flag counts as false; the warning's visibility and message come from the same DQW
     * params and go to the step's content.
     */
    private void addDataQualityWarnings(IAuthenticatedUser user, LinkedTaskStepParams linkedTaskStepParams) {
        final DQWParams dqwParams = linkedTaskStepParams.getDQWParams();
        if (!linkedTaskStepParams.getDQWParams().getShouldIncludeDQW().orElse(false)) {
            return;  // stop here if we don't have a DQW
        }
        m_linkedTaskContentServiceFactory.getContentService(linkedTaskStepParams.getContentType()).addDataQualityWarning(
                user, linkedTaskStepParams.getContentId(), dqwParams.getShouldEnableDQWHighVisibility(), dqwParams.getDQWMessage());
    }

    /**
     * findOrCreateTask returns an existing matching task instead of adding a second one; the
     * creation is audited under the calling user.
     */
    private void createLinkedTaskKickOffTask(int linkedTaskId, IAuthenticatedUser user, int scheduleId) {

        ITask kickOffTask = m_schedulingService.findOrCreateTask(m_authorizationService.getAuthenticatedServiceProcessUser(
                user.getSiteId()),
                user.getSiteId(),
                scheduleId,
                ITask.TaskType.LinkedTaskKickoffTask,
                ITask.TargetType.LinkedTask,
                linkedTaskId,
                null,
                null,
                user.getUserId());
        m_auditService.auditCreateUserTask(user.getUserId(), kickOffTask.getId());
    }

    /**
     * Builds an unsaved step entity from request params. At most one action is attached, and it
     * points back at the step so both sides of the relation are set before persisting.
     */
    private LinkedTaskStepEntity convertToLinkedTaskStepEntity(int siteId, int stepNumber,
                                                               LinkedTaskEntity linkedTaskEntity,
                                                               LinkedTaskStepParams linkedTaskStepParams) {
        LinkedTaskStepEntity stepEntity = new LinkedTaskStepEntity();

        stepEntity.setSiteId(siteId);
        stepEntity.setContentType(linkedTaskStepParams.getContentType());
        stepEntity.setContentId(linkedTaskStepParams.getContentId());
        stepEntity.setStopDownstreamOnFailure(linkedTaskStepParams.getStopDownstreamOnFailure());
        stepEntity.setStepNumber(stepNumber);
        stepEntity.setLinkedTask(linkedTaskEntity);

        LinkedTaskActionParams actionParams = linkedTaskStepParams.getLinkedTaskActionParams();
        if (actionParams != null) {
            final LinkedTaskActionEntity actionEntity = convertActionParamToActionEntity(stepEntity, siteId, actionParams);
            List<LinkedTaskActionEntity> actions = com.google.common.collect.Lists.newArrayList(actionEntity);

            stepEntity.setActions(actions);
        }
        return stepEntity;
    }

    /**
     * Copies action type, run condition and content type, and stamps the site id and owning step
     * onto the new action entity.
     */
    private LinkedTaskActionEntity convertActionParamToActionEntity(LinkedTaskStepEntity stepEntity, int siteId, LinkedTaskActionParams actionParams) {
        final LinkedTaskActionEntity actionEntity = new LinkedTaskActionEntity();
        actionEntity.setActionType(actionParams.getActionType());
        actionEntity.setRunCondition(actionParams.getRunCondition());
        actionEntity.setContentType(actionParams.getContentType());

        actionEntity.setLinkedTaskStep(stepEntity);
        actionEntity.setSiteId(siteId);
        return actionEntity;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ILinkedTaskJob startLinkedTaskForUser(IAuthenticatedUser svcProcessUser, int userId, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(svcProcessUser);
        LinkedTaskEntity linkedTask = findByIdOrThrow(linkedTaskId);
        m_linkedTaskPermissionsManager.verifyServiceProcessUser(svcProcessUser, linkedTask.getSiteId());
        IAuthenticatedUser user =
                m_authorizationService.impersonateUser(svcProcessUser, userId);
        if (user.getSiteId() != linkedTask.getSiteId()) {
            throw new PermissionDeniedException(CommonErrorCode.INVALID_SITE,
                    "Linked task " + linkedTask.getId() + " on site " + linkedTask.getSiteId()
                            + " called by user on site " + user.getSiteId());
        }
        return startLinkedTaskInternal(user, linkedTask);
    }

    /**
     * Manual run started inside this request's transaction. Compare runLinkedTask, which only
     * enqueues a kickoff background job.
     */
    @Transactional(rollbackFor = Exception.class)
    public ILinkedTaskJob runLinkedTaskNow(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        verifyRunNowEnabledForUser(user);
        LinkedTaskEntity linkedTask = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);
        return startLinkedTaskInternal(user, linkedTask);
    }

    /**
     * The site-scoped lookup runs first only as an access check; the step is then found by linked
     * task id and step number. A missing step or a missing task both give NotFoundException.
     */
    @Transactional(rollbackFor = Exception.class)
    public ITask getStepTaskForLinkedTask(IAuthenticatedUser user, int linkedTaskId, int stepNumber) {
        verifyLinkedTaskSchedulingEnabled(user);
        findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);
        LinkedTaskStepEntity step = m_linkedTaskStepDao.findStepForLinkedTask(linkedTaskId, stepNumber);
        if (step == null) {
            throw new NotFoundException();
        }
        ITask task = m_schedulingService.findTaskById(step.getTaskId());
        if (task == null) {
            throw new NotFoundException();
        }
        return task;
    }

    /**
     * Checks run permission, then under the per-linked-task lock either returns the job already in
     * progress or creates a new job and starts step 1. A failure while starting step 1 is recorded
     * on the new job and logged instead of thrown, so the caller still gets the job back and the
     * transaction is not rolled back.
     */
    private ILinkedTaskJob startLinkedTaskInternal(IAuthenticatedUser user, LinkedTaskEntity linkedTask) {

        m_linkedTaskPermissionsManager.verifyRunPermissionsForLinkedTask(user, linkedTask);

        if (linkedTask == null) {
            throw new IllegalArgumentException(
                    "Linked task must not be null for startLinkedTaskInternal"
            );
        }
        int linkedTaskId = linkedTask.getId();
        m_logger.info("Starting linked task {} for user {} on site {}", linkedTaskId,
                user.getUserId(), linkedTask.getSiteId());

        // Taken before the in-progress lookup, so two concurrent starts for one linked task cannot
        // both see no job and each create one.
        lockOnLinkedTaskForJobUpdate(linkedTask);

        LinkedTaskJobEntity inProgressLinkedTaskJob = m_linkedTaskJobDao.findInProgressByLinkedTaskId(
                linkedTaskId
        );
        // Starting a linked task that is already running is not an error; the caller receives the
        // existing job.
        if (inProgressLinkedTaskJob != null) {
            m_logger.info(
                    "LinkedTaskJob {} already queued for linked task {}",
                    inProgressLinkedTaskJob.getId(),
                    linkedTaskId
            );
            return new LinkedTaskJobImpl(inProgressLinkedTaskJob);
        }

        LinkedTaskJobEntity linkedTaskJob = m_linkedTaskSchedulingHelper.createLinkedTaskJobForTask(
                user,
                linkedTask
        );

        try {
            // Step 1 always exists after a valid create, because verifyStepCountAndSequential
            // required numbering from 1; a missing step throws NotFoundException, which the catch
            // below records.
            LinkedTaskStepEntity linkedTaskStep = findStepForLinkedTask(linkedTask, 1);

            m_linkedTaskSchedulingHelper.startValidStepOrComplete(
                    user,
                    linkedTask,
                    linkedTaskStep,
                    linkedTaskJob
            );
        } catch (Exception e) {
            // Starting the first step failed; record the failure on the new job.
            IAuthenticatedUser svcProcessUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            // The failure is recorded by the service process user because the impersonated user
            // may not be able to change job state; null means no child job is involved.
            m_linkedTaskSchedulingHelper.recordFailureForUnexpectedException(
                    svcProcessUser,
                    linkedTaskJob,
                    null
            );
            m_logger.error("Original exception: ", e);
        }

        return new LinkedTaskJobImpl(linkedTaskJob);
    }

    @Transactional(rollbackFor = Exception.class)
    /*
        Blocks on a lock keyed by the linked task's site id and id.
     */
    private void lockOnLinkedTaskForJobUpdate(LinkedTaskEntity linkedTask) {
        m_lockService.lockOnStringsWithBlocking(
                LINKED_TASK_JOB_LOCK,
                Integer.toString(linkedTask.getSiteId()),
                Integer.toString(linkedTask.getId())
        );
    }

    /**
     * Thin delegate to the helper; it adds no feature or permission checks of its own.
     */
    @Override
    public IBackgroundJob enqueueKickoffBackgroundJob(IAuthenticatedUser svcProcessUser,
                                                      ITask task,
                                                      int linkedTaskId
    ) {
        return m_linkedTaskSchedulingHelper.enqueueKickoffBackgroundJob(
                svcProcessUser,
                task,
                linkedTaskId
        );
    }

    /**
     * Looks up a step by entity and number, raising LINKED_TASK_STEP_NOT_FOUND with both numbers
     * in the message when the step is absent.
     */
    private LinkedTaskStepEntity findStepForLinkedTask(LinkedTaskEntity linkedTask, int stepNumber) {
        LinkedTaskStepEntity linkedTaskStep = m_linkedTaskStepDao.findStepForLinkedTask(
                linkedTask,
                stepNumber
        );
        if (linkedTaskStep == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_STEP_NOT_FOUND,
                    "Could not find linked task step number " + stepNumber + " for linked task " +
                            linkedTask.getId());
        }
        return linkedTaskStep;
    }

    /**
     * Returns only the Flow steps of one linked task, enriched with flow data. Other content types
     * are filtered out of the loaded step list before the flow service sees it.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getFlowLinkedTaskSteps(IAuthenticatedUser user, int linkedTaskId) {

        verifyLinkedTaskSchedulingEnabled(user);

        LinkedTaskEntity linkedTaskEntity = m_linkedTaskDaoJpa.findBySiteIdAndId(user.getSiteId(), linkedTaskId);
        if (linkedTaskEntity == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_NOT_FOUND, "Linked task entity with id " + linkedTaskId + " could not be found.");
        }
        if (linkedTaskEntity.getSteps() == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_STEP_NOT_FOUND, "Linked task entity step for linked task with id " + linkedTaskId + " could not be found.");
        }

        linkedTaskEntity.getSteps().removeIf(step -> step.getContentType() != ILinkedTaskStep.ContentType.Flow);

        return m_linkedTaskContentServiceFactory.getLinkedTaskFlowService().getLinkedTaskStepsWithFlowData(user, linkedTaskEntity.getSteps());
    }

    /**
     * Prefers the kickoff task. When none exists it falls back to the task of the linked task's
     * trigger, and it throws NotFoundException only when both are absent.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ITask getLinkedTaskKickoffOrTriggerTask(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);

        ITask result = getKickOffTaskOrNull(user, linkedTaskId);
        if (result == null) {
            m_logger.info(
                    "LinkedTaskKickoffTask for Linked task id {} could not be found.",
                    linkedTaskId
            );

            // Fall back to the trigger task of the linked task.
            LinkedTaskTriggerEntity linkedTaskTriggerEntity =
                    m_linkedTaskTriggerDao.findByLinkedTaskId(linkedTaskId);
            if (linkedTaskTriggerEntity == null) {
                throw new NotFoundException(
                        CommonErrorCode.TASK_NOT_FOUND,
                        "Neither kickoff task nor trigger task found for linked task " + linkedTaskId
                );
            }
            return m_schedulingService.findTaskById(linkedTaskTriggerEntity.getTaskId());
        }
        return result;
    }

    /**
     * Unlike getKickoffTasksForLinkedTasks, zero matches return null so callers can fall back.
     * More than one match is logged and thrown as IllegalStateException.
     */
    private ITask getKickOffTaskOrNull(IAuthenticatedUser user, int linkedTaskId) {
        PageOfItems<ITask> pageOfLinkedTaskItems =
                m_schedulingService.getTasks(
                        m_authorizationService.getAuthenticatedServiceProcessUser(
                                user.getSiteId()
                        ),
                        m_linkedTaskSchedulingHelper.getFilterParamsForLinkedTasks(
                                Arrays.asList(linkedTaskId)
                        ),
                        new ArrayList<>(),
                        new PagingParams()
        );
                /*
                    If there is no kickoff task, then there may be a linked task trigger task
                    we should return.
                 */
        if (0 == pageOfLinkedTaskItems.totalCount) {
            return null;
        }

        if (pageOfLinkedTaskItems.totalCount > 1) {
            m_logger.error(
                    "Linked task id {} has {} tasks associated with it, expected 1.",
                    linkedTaskId,
                    pageOfLinkedTaskItems.totalCount
            );
            throw new IllegalStateException(
                    "Kickoff task not found for linked task id " + linkedTaskId
            );
        }

        return pageOfLinkedTaskItems.itemsInPage.get(0);
    }

    /**
     * Packs the GUI time zone, the schedule with its task count and the AdminSelfServiceSchedules
     * flag into ScheduleData. A schedule id missing from the lookup result gives
     * NotFoundException.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ScheduleData getLinkedTaskScheduleData(IAuthenticatedUser user, Integer scheduleId) {
        verifyLinkedTaskSchedulingEnabled(user);

        boolean adminSelfServiceSchedulesEnabled =
                FeatureFlags.isFeatureFlagSet(
                        m_app,
                        "features.AdminSelfServiceSchedules"
                );
        TimeZone timeZone = m_timeZoneService.getGUITimeZone();

        Map<Integer, IScheduleWithTaskCount> idToScheduleMap =
                m_schedulingService.getSchedulesWithTaskCountsByIds(
                        Collections.singleton(scheduleId)
        );
        if (idToScheduleMap.isEmpty() || !idToScheduleMap.containsKey(scheduleId)) {
            throw new NotFoundException(
                    CommonErrorCode.SCHEDULE_NOT_FOUND,
                    "Schedule id " + scheduleId + " could not be found."
            );
        }

        return new ScheduleData(
                timeZone,
                idToScheduleMap.get(scheduleId),
                adminSelfServiceSchedulesEnabled
        );
    }

    /**
     * Looks the site up by the given siteId as the caller's service process user; linkedTaskId is
     * used only in the not-found message.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ISite getLinkedTaskSite(IAuthenticatedUser user, Integer siteId, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);

        List<ISite> sites = m_siteService.getSitesByIds(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                Collections.singleton(siteId)
        );
        if (sites.isEmpty()) {
            throw new NotFoundException(
                    CommonErrorCode.SITE_NOT_FOUND,
                    "Site for Linked task  id " + linkedTaskId + " could not be found."
            );
        }
        return sites.get(0);
    }

    /**
     * Site-setting gated variant; returns null when the linked task has no finished job.
     */
    public ILinkedTaskJob getLastFinishedLinkedTaskJob(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        return getLastFinishedLinkedTaskJob(linkedTaskId);
    }

    /**
     * Server-wide variant for system admins and service process users, gated by the server setting
     * instead of the site one.
     */
    public ILinkedTaskJob getLastFinishedLinkedTaskJobForServer(IAuthenticatedUser user,
                                                                int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabledForServerForServerAdminOrServiceProcessUser(user);
        return getLastFinishedLinkedTaskJob(linkedTaskId);
    }

    private ILinkedTaskJob getLastFinishedLinkedTaskJob(int linkedTaskId) {
        LinkedTaskJobEntity linkedTaskJobEntity =
                m_linkedTaskJobDao.findLastFinishedByLinkedTaskId(linkedTaskId);
        return linkedTaskJobEntity == null ? null : new LinkedTaskJobImpl(linkedTaskJobEntity);
    }

    /**
     * Only the service process user may read a job by id, checked against its own site; an unknown
     * id gives LINKED_TASK_JOB_NOT_FOUND.
     */
    public ILinkedTaskJob findLinkedTaskJobById(IAuthenticatedUser svcProcessUser,
                                                int linkedTaskJobId) {
        m_linkedTaskPermissionsManager.verifyServiceProcessUser(svcProcessUser,
                svcProcessUser.getSiteId());
        verifyLinkedTaskSchedulingEnabled(svcProcessUser);
        LinkedTaskJobEntity linkedTaskJob =
                m_linkedTaskJobDao.findById(linkedTaskJobId);
        if (linkedTaskJob == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_JOB_NOT_FOUND);
        }
        return new LinkedTaskJobImpl(linkedTaskJob);
    }

    /**
     * A site with linked tasks turned off gets UnsupportedOperationException, the same as an
     * unimplemented feature.
     */
    private void verifyLinkedTaskSchedulingEnabled(IAuthenticatedUser user) {
        if (!isLinkedTaskSchedulingEnabled(user.getSiteId())) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * Checks the role before the server setting, so an ordinary user is refused with a permission
     * error even when the server has linked tasks turned off.
     */
    private void verifyLinkedTaskSchedulingEnabledForServerForServerAdminOrServiceProcessUser(
            IAuthenticatedUser user
    ) {
        if (!user.isServiceProcessUser() && !user.isSystemAdmin()) {
            m_logger.info(
                    "User {} does not have sufficient permissions to see server settings.",
                    user.getUserId()
            );
            throw new PermissionDeniedException(CommonErrorCode.INSUFFICIENT_ROLE_PRIVILEGES);
        }
        if (!isLinkedTaskSchedulingEnabledForServer()) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }


    /**
     * Not site-scoped; used on service-process paths where the site is checked afterwards against
     * the loaded entity.
     */
    private LinkedTaskEntity findByIdOrThrow(int linkedTaskId) {
        LinkedTaskEntity linkedTask = m_linkedTaskDao.findById(linkedTaskId);
        if (linkedTask == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_NOT_FOUND,
                    "Linked Task with ID " + linkedTaskId + " could not be found.");
        }
        return linkedTask;
    }

    /**
     * Site-scoped lookup used by user-facing methods, so ids from other sites look the same as ids
     * that do not exist.
     */
    private LinkedTaskEntity findBySiteIdAndIdOrThrow(int siteId, int linkedTaskId) {
        LinkedTaskEntity linkedTask = m_linkedTaskDaoJpa.findBySiteIdAndId(siteId, linkedTaskId);
        if (linkedTask == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_NOT_FOUND,
                    "Linked Task with ID " + linkedTaskId + " could not be found.");
        }
        return linkedTask;
    }

    /**
     * Called when a background job finishes. The state change runs in the transactional part; only
     * after it returns does handleLinkedTaskJobAfterCompletedStep react to a job that ended in
     * failure.
     */
    public void continueLinkedTaskIfExistsForBackgroundJob(IAuthenticatedUser svcProcessUser,
                                                           int taskId,
                                                           int backgroundJobId
    ) {
        LinkedTaskJobEntity updatedJob =
                continueLinkedTaskIfExistsForBackgroundJobTransactional(
                        svcProcessUser,
                        taskId,
                        backgroundJobId);

        handleLinkedTaskJobAfterCompletedStep(updatedJob);
    }

    /**
     * Acts only on a job that is completed with FinishCode.Failure; null, still-running or
     * successful jobs are ignored. The helper receives the linked task and the step id where the
     * job stopped.
     */
    private void handleLinkedTaskJobAfterCompletedStep(LinkedTaskJobEntity updatedJob) {
        if (updatedJob != null && updatedJob.getCompletedAt() != null) {
            if (updatedJob.getFinishCode() == FinishCode.Failure) {
                LinkedTaskEntity linkedTask =
                        m_linkedTaskDao.findById(updatedJob.getLinkedTaskId());
                m_linkedTaskSchedulingHelper.handleFailedLinkedTaskJob(
                        linkedTask,
                        updatedJob.getCurrentStepId()
                );
            }
        }
    }


    /**
     * Maps the finished background job to a linked task child job and, when it belongs to the
     * currently running job, records the child's completion and lets the helper queue the next
     * step or complete the job. Returns the updated parent job, or null when there is nothing to
     * continue. Unexpected errors after the lock are recorded as a job failure rather than thrown.
     */
    @Transactional(rollbackFor = Exception.class)
    private LinkedTaskJobEntity continueLinkedTaskIfExistsForBackgroundJobTransactional(
            IAuthenticatedUser svcProcessUser,
            int taskId,
            int backgroundJobId
    ) {
        verifyLinkedTaskSchedulingEnabled(svcProcessUser);

        LinkedTaskChildJobEntity childJob =
                m_linkedTaskSchedulingHelper.findChildJobIfExistsForBackgroundJobId(
                        backgroundJobId
                );
        // Most background jobs are not linked task steps, so a missing child job is logged at
        // debug level and ignored.
        if (childJob == null) {
            m_logger.debug(
                    "No linked task step found for taskId {} background job id {}",
                    taskId,
                    backgroundJobId
            );
            return null;
        }

        int linkedTaskId = childJob.getLinkedTaskId();
        LinkedTaskEntity linkedTask = m_linkedTaskDao.findById(linkedTaskId);

        // The linked task was deleted while the step ran; the parent job is closed as a failure so
        // it does not stay in progress.
        if (linkedTask == null) {
            m_logger.error(
                    "Linked task {} not found for child job {}. Marking parent job as complete.",
                    childJob.getLinkedTaskId(),
                    childJob.getId()
            );
            m_linkedTaskSchedulingHelper.recordFailureForUnexpectedException(
                    svcProcessUser,
                    m_linkedTaskJobDao.findById(childJob.getLinkedTaskJobId()),
                    childJob
            );
            return null;
        }

        m_linkedTaskPermissionsManager.verifyServiceProcessUser(
                svcProcessUser,
                linkedTask.getSiteId()
        );

        m_logger.info(
                "Linked task {} found for taskId {} background job id {}",
                linkedTaskId,
                taskId,
                backgroundJobId
        );

        // Same lock as startLinkedTaskInternal, so a step completion and a new start cannot
        // interleave on one linked task.
        lockOnLinkedTaskForJobUpdate(linkedTask);

        LinkedTaskJobEntity parentJob =
                m_linkedTaskJobDao.findInProgressByLinkedTaskId(linkedTaskId);

        // No in-progress job means the run already ended, for example after a failure, so the next
        // step is not queued.
        if (parentJob == null) {
            m_logger.info("No currently executing job for linked task {} not queueing next step.",
                    linkedTaskId
            );
            return null;
        }

        try {

            // Guards against a message from an older run arriving while a newer run is in
            // progress.
            if (childJob.getLinkedTaskJobId() != parentJob.getId()) {
                throw new IllegalStateException(
                        "Linked task child job " +
                                childJob.getLinkedTaskId() +
                                " has parent job id " +
                                childJob.getLinkedTaskJobId() +
                                " which does not match expected parent job id " +
                                parentJob.getId()
                );
            }

            LinkedTaskStepEntity step =
                    m_linkedTaskStepDao.findById(childJob.getLinkedTaskStepId());
            // Guards against a message whose step has since been given a different task, for
            // example by updateStep replacing a shared task.
            if (step.getTaskId() != taskId) {
                throw new IllegalStateException(
                        String.format(
                                "Step id %s number %s has task id %s, but expected task id %s " +
                                        "for child job %s background job %s",
                                step.getId(),
                                step.getStepNumber(),
                                step.getTaskId(),
                                taskId,
                                childJob.getId(),
                                backgroundJobId
                        )
                );
            }
            int userId = parentJob.getUserId();

            // Returning null here leaves the parent job as it is and skips the failure handling in
            // the caller.
            if (duplicateMessageReceived(svcProcessUser, step, parentJob, childJob)) {
                m_logger.warn(
                        "Duplicate message received for linked task {} job {}" +
                                " child job {} step number {}." +
                                "Returning early.",
                        linkedTask.getId(), parentJob.getId(), childJob.getId(),
                        step.getStepNumber()
                );
                return null;
            }
            m_linkedTaskSchedulingHelper.recordChildJobCompletion(svcProcessUser, childJob);

            // Later steps run as the user who started the job, so the continuation gets that
            // user's permissions rather than the service process user's.
            IAuthenticatedUser user =
                    m_authorizationService.impersonateUser(svcProcessUser, userId);

            parentJob = m_linkedTaskSchedulingHelper.continueOrCompleteLinkedTask(
                    user,
                    linkedTask,
                    step,
                    parentJob,
                    childJob
            );

            return parentJob;
        } catch (Exception e) {
            m_linkedTaskSchedulingHelper.recordFailureForUnexpectedException(
                    svcProcessUser,
                    parentJob,
                    null
            );
            m_logger.error("Exception: ", e);
        }
        return parentJob;
    }

    /**
     * Treats a message as already handled when its child job has a finish code, or when its step
     * number is below the parent job's current step id. For example, a parent on step 3 receiving
     * a message for step 2 records that child as complete and reports a duplicate.
     */
    private boolean duplicateMessageReceived(
            IAuthenticatedUser svcProcessUser,
            LinkedTaskStepEntity step,
            LinkedTaskJobEntity parentJob,
            LinkedTaskChildJobEntity childJob
    ) {
        if (childJob.getFinishCode() != null) {
            m_logger.warn(
                    "Already completed child job found for background job id {}",
                    childJob.getBackgroundJobId()
            );
            return true;
        }

        if (step.getStepNumber() < parentJob.getCurrentStepId()) {
            m_linkedTaskSchedulingHelper.recordChildJobCompletion(svcProcessUser, childJob);
            m_logger.warn(
                    "Linked task id {} parent job {} is on step {} " +
                            "but message received for step {}.",
                    step.getLinkedTask().getId(),
                    parentJob.getId(),
                    parentJob.getCurrentStepId(),
                    step.getStepNumber()
            );
            return true;
        }

        return false;
    }

    /**
     * Finds the steps of any linked task that use the given content; the lookup is by content id
     * and type only, with no site filter.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForContentId(
            IAuthenticatedUser user,
            Integer contentId,
            ILinkedTaskStep.ContentType contentType
    ) {
        verifyLinkedTaskSchedulingEnabled(user);
        List<LinkedTaskStepEntity> linkedTaskStepEntities =
                m_linkedTaskStepDao.findByContentIdAndContentType(contentId, contentType);
        return linkedTaskStepEntities
                .stream()
                .map(x -> new LinkedTaskStepImpl(x, null))
                .collect(Collectors.toList());
    }

    /**
     * Same lookup as getLinkedTaskStepsForContentId, but the steps are passed through the flow
     * service to add flow data.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForFlowIdWithFlowData(
            IAuthenticatedUser user, Integer contentId, ILinkedTaskStep.ContentType contentType
    ) {
        verifyLinkedTaskSchedulingEnabled(user);
        List<LinkedTaskStepEntity> linkedTaskStepEntities =
                m_linkedTaskStepDao.findByContentIdAndContentType(contentId, contentType);
        return m_linkedTaskContentServiceFactory
                .getLinkedTaskFlowService()
                .getLinkedTaskStepsWithFlowData(user, linkedTaskStepEntities);
    }

    /**
     * Site-setting gated wrapper over the shared content lookup.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForFlowId(
            IAuthenticatedUser user,
            Integer contentId,
            ILinkedTaskStep.ContentType contentType
    ) {
        verifyLinkedTaskSchedulingEnabled(user);
        return getLinkedTaskStepsForFlowId(contentId, contentType);
    }

    /**
     * Server-setting and role gated wrapper over the same lookup.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForFlowIdForServer(
            IAuthenticatedUser user,
            Integer contentId,
            ILinkedTaskStep.ContentType contentType
    ) {
        verifyLinkedTaskSchedulingEnabledForServerForServerAdminOrServiceProcessUser(user);
        return getLinkedTaskStepsForFlowId(contentId, contentType);
    }

    /**
     * Wraps each matching step entity as LinkedTaskStepImpl with no extra data.
     */
    private List<ILinkedTaskStep> getLinkedTaskStepsForFlowId(
            Integer contentId,
            ILinkedTaskStep.ContentType contentType
    ) {
        List<LinkedTaskStepEntity> linkedTaskStepEntities =
                m_linkedTaskStepDao.findByContentIdAndContentType(contentId, contentType);
        return linkedTaskStepEntities
                .stream()
                .map(s -> new LinkedTaskStepImpl(s, null))
                .collect(Collectors.toList());
    }

    /**
     * Site-scoped: ids belonging to other sites are silently left out of the result.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIds(
            IAuthenticatedUser user, Collection<Integer> linkedTaskIds
    ) {
        verifyLinkedTaskSchedulingEnabled(user);
        List<LinkedTaskEntity> linkedTaskEntities =
                m_linkedTaskDao.findBySiteIdAndIds(user.getSiteId(), linkedTaskIds);
        return getLinkedTaskStepsForLinkedTaskIds(linkedTaskEntities);
    }

    /**
     * Not site-scoped; server admins and service process users get steps for any of the given ids.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIdsForServer(
            IAuthenticatedUser user, Collection<Integer> linkedTaskIds
    ) {
        verifyLinkedTaskSchedulingEnabledForServerForServerAdminOrServiceProcessUser(user);
        List<LinkedTaskEntity> linkedTaskEntities =
                m_linkedTaskDao.findByIds(linkedTaskIds);
        return getLinkedTaskStepsForLinkedTaskIds(linkedTaskEntities);
    }

    /**
     * Flattens the steps of all given linked tasks into one list, keeping each linked task's own
     * step order.
     */
    private List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIds(
            List<LinkedTaskEntity> linkedTaskEntities
    ) {
        return linkedTaskEntities
                .stream()
                .map(x -> x.getSteps())
                .flatMap(x -> x.stream())
                .map(step -> new LinkedTaskStepImpl(step, null))
                .collect(Collectors.toList());
    }

    /**
     * Same site-scoped step collection as getLinkedTaskStepsForLinkedTaskIds, enriched by the flow
     * service.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIdsWithFlowData(
            IAuthenticatedUser user, Collection<Integer> linkedTaskIds
    ) {
        verifyLinkedTaskSchedulingEnabled(user);

        List<LinkedTaskEntity> linkedTaskEntities =
                m_linkedTaskDao.findBySiteIdAndIds(user.getSiteId(), linkedTaskIds);

        List<LinkedTaskStepEntity> linkedTaskStepEntities =
                linkedTaskEntities.stream()
                        .map(x -> x.getSteps())
                        .flatMap(x -> x.stream())
                        .collect(Collectors.toList());

        return m_linkedTaskContentServiceFactory
                .getLinkedTaskFlowService()
                .getLinkedTaskStepsWithFlowData(user, linkedTaskStepEntities);
    }

    /**
     * Several steps can share one task (see updateStep), so only the first step returned for the
     * task id is used; no match gives an empty Optional.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Optional<ILinkedTaskStep> getLinkedTaskStepForTaskId(
            IAuthenticatedUser user, Integer taskId
    ) {
        verifyLinkedTaskSchedulingEnabled(user);
        List<LinkedTaskStepEntity> steps = m_linkedTaskStepDao.findByTaskId(taskId);

        LinkedTaskStepEntity step = null;
        if (steps.size() > 0) {
            step = steps.get(0);
        }

        if (step == null) {
            return Optional.empty();
        }
        return Optional.of(new LinkedTaskStepImpl(step, null));
    }

    /**
     * Site-scoped; ids from other sites or ids that do not exist are dropped from the result
     * instead of raising an error.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ILinkedTask> getLinkedTasks(IAuthenticatedUser user, Collection<Integer> linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        List<LinkedTaskEntity> linkedTaskEntities = m_linkedTaskDaoJpa.findBySiteIdAndIds(user.getSiteId(), linkedTaskId);
        return linkedTaskEntities
                .stream()
                .map(x -> new LinkedTaskImpl(x))
                .collect(Collectors.toList());
    }

    /**
     * Site-setting gated; throws NotFoundException when none of the ids has a kickoff task.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ITask> getKickoffTasksForLinkedTasks(
            IAuthenticatedUser user,
            Collection<Integer> linkedTaskIds
    ) {
        verifyLinkedTaskSchedulingEnabled(user);
        return getKickoffTasksForLinkedTasks(user.getSiteId(), linkedTaskIds);
    }

    /**
     * Server-gated variant; the service process user still comes from the caller's site id.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ITask> getKickoffTasksForLinkedTasksForServer(
            IAuthenticatedUser user,
            Collection<Integer> linkedTaskIds
    ) {
        verifyLinkedTaskSchedulingEnabledForServerForServerAdminOrServiceProcessUser(user);
        return getKickoffTasksForLinkedTasks(user.getSiteId(), linkedTaskIds);
    }

    /**
     * An empty id collection returns an empty list without querying. Otherwise the kickoff-task
     * filter is run as the site's service process user, and zero results give NotFoundException
     * naming the ids, for example "No kickoff task found for linked tasks 4,7".
     */
    private List<ITask> getKickoffTasksForLinkedTasks(
            int siteId,
            Collection<Integer> linkedTaskIds
    ) {
        if (linkedTaskIds.isEmpty()) {
            return new ArrayList<>();
        }
        PageOfItems<ITask> pageOfTaskItems =
                m_schedulingService.getTasks(
                        m_authorizationService.getAuthenticatedServiceProcessUser(
                                siteId
                        ),
                        m_linkedTaskSchedulingHelper.getFilterParamsForLinkedTasks(
                                new ArrayList<>(linkedTaskIds)
                        ),
                        new ArrayList<>(),
                        new PagingParams()
        );
        if (0 == pageOfTaskItems.totalCount) {
            throw new NotFoundException(
                    CommonErrorCode.TASK_NOT_FOUND,
                    "No kickoff task found for linked tasks " + linkedTaskIds
                            .stream()
                            .map(x -> String.valueOf(x))
                            .collect(Collectors.joining(","))
            );
        }
        // Returns the first page only, under default PagingParams.
        return pageOfTaskItems.itemsInPage;
    }

    /**
     * Maps each linked task id to the schedule of its kickoff task; the kickoff task's target id
     * is the linked task id. Collectors.toMap throws IllegalStateException if two kickoff tasks
     * share a target, and a schedule that cannot be loaded maps to null.
     */
    public Map<Integer, ISchedule> getSchedulesForLinkedTasks(
            IAuthenticatedUser svcUser,
            Collection<Integer> linkedTaskIds
    ) {
        Map<Integer, ISchedule> linkedTaskIdToSchedule = new HashMap<>();
        Map<Integer, ITask> linkedTaskIdToKickoffTask =
                getKickoffTasksForLinkedTasks(svcUser, linkedTaskIds)
                        .stream()
                        .collect(Collectors.toMap(ITask::getTargetId, Function.identity()));

        // Collected as a set, so linked tasks sharing one schedule cause only one schedule lookup.
        Set<Integer> scheduleIds =
                linkedTaskIdToKickoffTask
                        .values()
                        .stream()
                        .map(ITask::getScheduleId)
                        .collect(Collectors.toSet());

        Map<Integer, ISchedule> schedulesById =
                m_schedulingService.getSchedulesForIds(svcUser, scheduleIds)
                        .stream()
                        .collect(Collectors.toMap(ISchedule::getId, Function.identity()));

        for (Map.Entry<Integer, ITask> entry : linkedTaskIdToKickoffTask.entrySet()) {
            int linkedTaskId = entry.getKey();
            ITask task = entry.getValue();
            ISchedule schedule = schedulesById.get(task.getScheduleId());
            linkedTaskIdToSchedule.put(linkedTaskId, schedule);
        }
        return linkedTaskIdToSchedule;
    }

    /**
     * Combines the user's allowed actions across all step contents: an action is true only if
     * every step that reports it allows it. For example, step 1 with EDIT true and step 2 with
     * EDIT false yields EDIT false. RUN_LINKED_TASK is forced false when run-now is off for the
     * user.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<ContentAction, Boolean> getUserActions(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        LinkedTaskEntity linkedTaskEntity = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);

        Map<ContentAction, Boolean> userActionsResult = new HashMap<>();
        final boolean runNowEnabled = isRunNowEnabledForUser(user);
        for (LinkedTaskStepEntity stepEntity : linkedTaskEntity.getSteps()) {
            ILinkedTaskContentService.LinkedTaskContentUserActions contentUserActions =
                    m_linkedTaskContentServiceFactory.getContentService(stepEntity.getContentType()).getUserActions(user,
                            stepEntity.getContentId());
            // getOrDefault with TRUE makes the first step's value pass through unchanged, and
            // later steps can only turn it false.
            for (ContentAction action : contentUserActions.getMap().keySet()) {
                userActionsResult.put(
                        action, userActionsResult.getOrDefault(action, Boolean.TRUE) &&
                                contentUserActions.getMap().get(action)
                );
            }
            // Set inside the step loop, so a linked task with no steps gets no RUN_LINKED_TASK
            // entry at all.
            if (!runNowEnabled) {
                userActionsResult.put(ContentAction.RUN_LINKED_TASK, Boolean.FALSE);
            }
        }
        return userActionsResult;
    }

    /**
     * Requires delete rights on every step's content. It deletes each step task through its
     * content service, then the hidden schedule, then the kickoff task, then the linked task row.
     * All of this is one transaction, so a failure in any part rolls the rest back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteLinkedTask(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        verifyUserCanDeleteAllStepTasks(user, linkedTaskId);

        m_logger.info("Deleting Linked task id {}", linkedTaskId);
        LinkedTaskEntity linkedTaskEntity = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        ITask kickoffTask = getKickoffTaskByLinkedTaskId(user, linkedTaskId);

        Integer nonActionableScheduleId = null;
        for (LinkedTaskStepEntity stepEntity : linkedTaskEntity.getSteps()) {
            m_logger.info("Deleting step number {} with id {} for linked task id {} with task id {} ",
                    stepEntity.getStepNumber(), stepEntity.getId(),
                    linkedTaskId, stepEntity.getTaskId());
            if (stepEntity.getTaskId() != null) {
                // Read before the delete so its schedule id is still available once the task is
                // gone.
                ITask task = m_schedulingService.findTaskById(stepEntity.getTaskId());
                m_linkedTaskContentServiceFactory.getContentService(stepEntity.getContentType())
                        .deleteTask(user, stepEntity.getTaskId());
                // Just need to grab the first one.
                nonActionableScheduleId = nonActionableScheduleId == null ? task.getScheduleId(): nonActionableScheduleId;
            }
        }
        // Only the schedule of the first step task is deleted, so this relies on all step tasks
        // sharing one hidden schedule; with no step tasks there is no schedule to delete.
        if (nonActionableScheduleId != null) {
            m_schedulingService.deleteSchedule(serviceProcessUser, nonActionableScheduleId);
        }
        // Deletes the kickoff tasks by the same target filter used to find them, not by task id.
        m_schedulingService.deleteTasks(serviceProcessUser, m_linkedTaskSchedulingHelper.getFilterParamsForLinkedTasks(ImmutableList.of(kickoffTask.getTargetId())));

        m_linkedTaskDao.deleteById(linkedTaskId);

    }

    /**
     * Uses the combined result of getUserActions, so the user needs DELETE_LINKED_TASK on every
     * step's content.
     */
    private void verifyUserCanDeleteAllStepTasks(IAuthenticatedUser user, int linkedTaskId) {
        if (!checkUserPermissionsOnAllStepTasks(user, linkedTaskId, ContentAction.DELETE_LINKED_TASK)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user doesn't have enough permissions to delete the linked task id " + linkedTaskId
            );
        }
    }

    /**
     * Same combined check as the delete variant, for EDIT_LINKED_TASK.
     */
    private void verifyUserCanEditAllStepTasks(IAuthenticatedUser user, int linkedTaskId) {
        if (!checkUserPermissionsOnAllStepTasks(user, linkedTaskId, ContentAction.EDIT_LINKED_TASK)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user doesn't have enough permissions to edit the linked task id " + linkedTaskId
            );
        }
    }

    /**
     * An action missing from the combined map counts as not allowed, so a linked task with no
     * steps fails both checks.
     */
    private boolean checkUserPermissionsOnAllStepTasks(IAuthenticatedUser user, int linkedTaskId, ContentAction contentAction) {
        Map<ContentAction, Boolean> userActions = getUserActions(user, linkedTaskId);
        return userActions.getOrDefault(contentAction, false);
    }

    /**
     * Checks the setting, site, run-now and run permission, then only enqueues a kickoff
     * background job for the linked task as the service process user, passing the caller's user id
     * and a true flag. The run itself starts later, outside this request.
     */
    @Transactional(rollbackFor = Exception.class)
    public void runLinkedTask(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        LinkedTaskEntity linkedTask = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);
        verifyRunNowEnabledForUser(user);
        m_linkedTaskPermissionsManager.verifyRunPermissionsForLinkedTask(user, linkedTask);

        ITask kickOffTask = getKickoffTaskByLinkedTaskId(user, linkedTaskId);

        m_linkedTaskSchedulingHelper.enqueueKickoffBackgroundJob(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                kickOffTask,
                linkedTaskId,
                user.getUserId(),
                true
        );
    }

    /**
     * Run-now is a per-user site setting, separate from whether linked tasks are enabled at all.
     */
    private boolean isRunNowEnabledForUser(IAuthenticatedUser user) {
        return m_siteSettingsService.isLinkedTaskRunNowEnabled(user);
    }

    /**
     * Turns a disabled run-now into ForbiddenOperationException with SITE_RUN_NOW_DISABLED, which
     * is distinct from the UnsupportedOperationException used for disabled linked tasks.
     */
    private void verifyRunNowEnabledForUser(IAuthenticatedUser user) {
        if (!isRunNowEnabledForUser(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
    }

    /**
     * Groups the linked task's step task ids by content type and asks each content type's service
     * once to resume its steps. For example, two Flow steps with tasks 10 and 12 lead to a single
     * call with [10, 12].
     */
    @Transactional(rollbackFor = Exception.class)
    public void resumeLinkedTask(IAuthenticatedUser user, int linkedTaskId) {
        verifyLinkedTaskSchedulingEnabled(user);
        LinkedTaskEntity linkedTask = findBySiteIdAndIdOrThrow(user.getSiteId(), linkedTaskId);
        m_linkedTaskPermissionsManager.verifyRunPermissionsForLinkedTask(user, linkedTask);
        HashMap<ILinkedTaskStep.ContentType, List<Integer>> stepContentTypeMap = new HashMap<>();

        for (LinkedTaskStepEntity stepEntity : linkedTask.getSteps()) {
            ILinkedTaskStep.ContentType contentType = stepEntity.getContentType();
            if (!stepContentTypeMap.containsKey(contentType)) {
                stepContentTypeMap.put(contentType, Lists.newArrayList(stepEntity.getTaskId()));
            } else {
                stepContentTypeMap.get(contentType).add(stepEntity.getTaskId());
            }
        }

        for (Map.Entry<ILinkedTaskStep.ContentType, List<Integer>> contentEntry : stepContentTypeMap.entrySet()) {
            m_linkedTaskContentServiceFactory.getContentService(contentEntry.getKey()).resumeLinkedTasksSteps(user, contentEntry.getValue());
        }
    }

    /**
     * Reads the per-site setting; this is the check behind verifyLinkedTaskSchedulingEnabled.
     */
    @Override
    public boolean isLinkedTaskSchedulingEnabled(int siteId) {
        return m_siteSettingsService.isLinkedTaskSchedulingEnabled(siteId);
    }

    /**
     * Server-wide setting read from the admin service, used by the ForServer variants.
     */
    public boolean isLinkedTaskSchedulingEnabledForServer() {
        return m_adminService.isLinkedTaskSchedulingEnabledOnServer();
    }

    /**
     * Public form of the private run-now check, with the same result.
     */
    @Override
    public boolean isLinkedTaskRunNowEnabledForUser(IAuthenticatedUser user) {
        return isRunNowEnabledForUser(user);
    }

    /**
     * Checks whether the LinkedTaskSchedulingEnabled feature flag is set.
     *
     * @return true if the feature flag is enabled
     */
    public boolean isLinkedTaskFeatureFlagEnabled() {
        return m_featureFlagService.isEnabled("LinkedTaskSchedulingEnabled", null);
    }

    /**
     * Deletes every linked task whose kickoff task sits on the given schedule, each through
     * deleteLinkedTask with its full permission checks. It returns quietly when the site has
     * linked tasks off or the schedule has no kickoff tasks.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteLinkedTasksForSchedule(IAuthenticatedUser user, int scheduleId) {
        int siteId = user.getSiteId();
        if (!isLinkedTaskSchedulingEnabled(siteId)) {
            return;
        }

        PageOfItems<ITask> kickoffTaskPage = m_schedulingService.getTasks(
                m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                m_linkedTaskSchedulingHelper.getFilterParamsForKickoffTasksOnSchedule(siteId, scheduleId),
                new ArrayList<>(),
                new PagingParams()
        );

        if (kickoffTaskPage.totalCount == 0) {
            return;
        }

        m_logger.info("Deleting {} linked tasks from schedule {}", kickoffTaskPage.totalCount, scheduleId);

        // The kickoff task's target id is the linked task id, so these are the linked tasks to
        // delete.
        List<Integer> linkedTaskIds = kickoffTaskPage.itemsInPage.stream()
                .map(kickoffTask -> kickoffTask.getTargetId())
                .collect(Collectors.toList());

        for (int linkedTaskId : linkedTaskIds) {
            // A permission failure on any one linked task throws and rolls back the deletions
            // already done in this call.
            deleteLinkedTask(user, linkedTaskId);
        }
    }


    /**
     * Changes a server-wide linked-task setting and pushes the same value to every site. The call
     * returns without changing anything when the feature flag is off, when saas.enabled is set, or
     * when the caller is neither a system admin nor a service process user.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateServerSetting(
            IAuthenticatedUser user,
            GlobalSetting.Setting setting,
            Boolean value
    ) {
        if (!isLinkedTaskFeatureFlagEnabled()) {
            m_logger.info("LinkedTaskSchedulingEnabled FF OFF, not updating settings."
            );
            return;
        }
        boolean isOnline = m_app.getBool("saas.enabled");
        if (isOnline) {
            m_logger.info(
                    "Linked Task updateServerSetting called from online, returning early."
            );
            return;
        }
        if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            m_logger.warn("User must be server admin to update server setting.");
            return;
        }

        // Sites are only rewritten when the value actually changes, so repeating a call with the
        // same value is a no-op.
        boolean originalValue = m_globalSettingService.getBoolean(setting);
        if (originalValue != value) {
            IAuthenticatedUser svcProcessUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser();

            // Fetches sites from index 0 with a maximum of Integer.MAX_VALUE, so the update covers
            // every site the service process user can see.
            List<ISite> sites =
                    m_siteService.getSites(
                            svcProcessUser,
                            0,
                            Integer.MAX_VALUE
                    );

            List<Integer> siteIds =
                    sites.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());

            m_logger.info("Updating {} for site ids {} to {}", setting, siteIds, value);

            if (setting.equals(GlobalSetting.Setting.LINKED_TASKS_ENABLED)) {
                setLinkedTasksEnabledGlobalAndSiteSetting(user, siteIds, value);
                // Turning linked tasks off also turns run-now off, but only if run-now is
                // currently on.
                if (!value &&
                        m_globalSettingService.getBoolean(GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED)
                ) {
                    m_logger.info("{} set to off, turning off {} for site IDs {}", setting, GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED, siteIds);
                    setRunNowGlobalAndSiteSetting(user, siteIds, false);
                }
            } else if (setting.equals(GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED)) {
                // Run-now is changed only while linked tasks are enabled; enabling it while linked
                // tasks are off is logged and skipped, leaving the global value as it was.
                if (m_globalSettingService.getBoolean(GlobalSetting.Setting.LINKED_TASKS_ENABLED)) {
                    setRunNowGlobalAndSiteSetting(user, siteIds, value);
                } else {
                    m_logger.info("Linked tasks disabled, not updated {} for site ids {}", setting, siteIds);
                }
            } else {
                m_logger.warn("Unrecognized server setting for linked tasks: " + setting);
            }
        } else {
            m_logger.info("Received setting {} of {}, but it is already set to that value. Not updating sites.", setting, value);
        }
    }

    /**
     * Writes the global run-now value first, then the same value to each listed site.
     */
    private void setRunNowGlobalAndSiteSetting(
            IAuthenticatedUser user,
            List<Integer> siteIds,
            boolean value
    ) {
        m_globalSettingService.setBoolean(
                user,
                GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED,
                value
        );
        m_siteSettingsService.setLinkedTaskRunNowEnabled(
                user,
                siteIds,
                value
        );
    }

    /**
     * Writes the global linked-tasks value first, then the same value to each listed site.
     */
    private void setLinkedTasksEnabledGlobalAndSiteSetting(
            IAuthenticatedUser user,
            List<Integer> siteIds,
            boolean value
    ) {
        m_globalSettingService.setBoolean(
                user,
                GlobalSetting.Setting.LINKED_TASKS_ENABLED,
                value
        );

        m_siteSettingsService.setLinkedTaskSchedulingEnabled(
                user,
                siteIds,
                value
        );
    }

    /**
     * Parses the LUID string before the lookup, then finds the linked task within the caller's
     * site only; a LUID with no match on that site gives NotFoundException.
     */
    public ILinkedTask findByLuid(IAuthenticatedUser user, String luidString) {
        final int siteId = user.getSiteId();

        UUID luid = LUIDValidator.parseLuid(luidString);

        final LinkedTaskEntity linkedTaskEntity = m_linkedTaskDao.findBySiteIdAndLuid(siteId, luid);

        if (linkedTaskEntity == null) {
            throw new NotFoundException(CommonErrorCode.LINKED_TASK_NOT_FOUND, String.format("The linked task luid %s was not found", luid));
        }

        return new LinkedTaskImpl(linkedTaskEntity);
    }

    /**
     * One page of the caller's site's linked tasks, starting at startIndex with at most maxItems
     * entries.
     */
    public List<ILinkedTask> getLinkedTasksForUser(IAuthenticatedUser user, int startIndex, int maxItems) {
        final int siteId = user.getSiteId();

        final List<LinkedTaskEntity> linkedTasks = m_linkedTaskDao.findBySitePaged(siteId, startIndex, maxItems);

        return linkedTasks.stream().map(LinkedTaskImpl::new).collect(Collectors.toList());
    }

    /**
     * Returns a map from every step id of the given linked tasks to its task, or to null when the
     * user cannot read that step's content. Read permissions are gathered per content type in one
     * call per type, and only readable steps' tasks are fetched.
     */
    public Map<Integer, ITask> getStepIdToViewableTaskForLinkedTaskIds(IAuthenticatedUser user, Collection<Integer> linkedTaskIds) {
        Set<Integer> allStepTaskIds = new HashSet<>();

        // Not site-scoped; the per-step read permissions below decide what the caller sees.
        List<LinkedTaskEntity> linkedTasks = m_linkedTaskDao.findByIds(linkedTaskIds);

        List<LinkedTaskStepEntity> allSteps = new ArrayList<>();
        Map<Integer, Boolean> stepIdToReadPermission = new HashMap<>();

        for (final LinkedTaskEntity linkedTask : linkedTasks) {
            allStepTaskIds.addAll(linkedTask.getSteps().stream().map(LinkedTaskStepEntity::getTaskId).collect(Collectors.toSet()));
            allSteps.addAll(linkedTask.getSteps());
        }

        for (final ILinkedTaskStep.ContentType contentType : ILinkedTaskStep.ContentType.values()) {
            final ILinkedTaskContentService contentService = m_linkedTaskContentServiceFactory.getContentService(contentType);
            final List<LinkedTaskStepEntity> steps = allSteps.stream().filter(step -> step.getContentType() == contentType).collect(Collectors.toList());

            final Set<Integer> contentIds = steps.stream().map(LinkedTaskStepEntity::getContentId).collect(Collectors.toSet());

            // Content types with no steps here are skipped, so no permission call is made for
            // them.
            if (!contentIds.isEmpty()) {
                stepIdToReadPermission.putAll(contentService.getReadPermissionsForStepIds(user, steps));
            }
        }

        final Set<Integer> allowedStepTaskIds = new HashSet<>();
        for (final LinkedTaskEntity linkedTask : linkedTasks) {
            for (final LinkedTaskStepEntity step : linkedTask.getSteps()) {
                // A step missing from the permission map counts as not readable, since
                // Boolean.TRUE.equals is false for null.
                if (Boolean.TRUE.equals(stepIdToReadPermission.get(step.getId()))) {
                    allowedStepTaskIds.add(step.getTaskId());
                }
            }
        }

        final Map<Integer, ITask> stepTasks = m_schedulingService.findTasksById(allowedStepTaskIds);

        final Map<Integer, ITask> stepIdToTaskId = new HashMap<>();
        // Every step gets an entry; a step whose task was not fetched, or does not exist, maps to
        // null.
        for (final LinkedTaskStepEntity step : allSteps) {
            stepIdToTaskId.put(step.getId(), stepTasks.get(step.getTaskId()));
        }

        return stepIdToTaskId;
    }


}
