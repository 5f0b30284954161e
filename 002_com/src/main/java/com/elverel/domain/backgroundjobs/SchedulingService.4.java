package com.elverel.domain.backgroundjobs;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.model.workgroup.SerialCollection;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ISerialCollectionDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service to provider scheduling functionality.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" },
        justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {
    /** Access to the authorization service */
    private final IAuthorizationService m_authorizationService;

    /** Domain service for working with background jobs */
    private final IBackgroundJobService m_backgroundJobService;

    /** Access to the data for tasks */
    private final ITaskDao m_taskDao;

    /** Access to the data for schedules */
    private final IScheduleDao m_scheduleDao;

    /** Access to the data for serial collections */
    private final ISerialCollectionDao m_serialCollectionDao;

    /** Access to app config */
    private final IAppConfig m_app;

    /** Access to the system user service */
    private final ISystemUserService m_systemUserService;

    /** Access to the site settings service */
    private final ISiteSettingsService m_siteSettingsService;

    /** Service for working with i18n features. */
    private final IInternationalizationService m_i18nService;

    /** Service for feature enabling and disabling. */
    private final IFeatureActivationService m_featureActivationService;

    private static final Logger S_LOGGER;

    /**
     * When set, serial collection ids are mapped per site (see calculateSerialCollectionId),
     * so that serial collections of different sites never intersect.
     */
    private final boolean m_restrictSerialCollectionsToSiteLevel;

    private static final Map<com.elverel.model.workgroup.Task.ObjectType, ContentType> OBJECTTOCONTENT;

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ITask findTaskBySiteIdAndLuidIncludingInactive(int siteId, String taskLuid) {
        com.elverel.model.workgroup.Task task = m_taskDao.findTaskBySiteIdAndLuidIncludingInactive(
                siteId, taskLuid);
        if (task == null) {
            return null;
        }
        return new Task(task);
    }

    public IBackgroundJob getBackgroundJobById(IAuthenticatedUser user, int jobId) {
        return m_backgroundJobService.findById(user, jobId);
    }

    public Map<Integer, IBackgroundJob> getBackgroundJobsByIds(IAuthenticatedUser user, Collection<Integer> jobIds) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }

        return m_backgroundJobService.findByIds(jobIds);
    }

    public Integer calculateSerialCollectionId(Integer scheduleSerialCollectionId, long siteId) {
        if (scheduleSerialCollectionId == null) {
            return null;
        }

        long returnId;
        if (m_restrictSerialCollectionsToSiteLevel) {
            // Cantor pairing of the collection id and the site id, so that ids of
            // different sites never collide.
            returnId = (scheduleSerialCollectionId + siteId) * (scheduleSerialCollectionId + siteId + 1L) / 2L
                    + siteId;
        } else {
            returnId = scheduleSerialCollectionId;
        }

        return (int)returnId;
    }

    /**
     * Builds the parameters of a background job that runs the given extract task now.
     *
     * @return the job parameters, or null if a published connection task has no arguments
     */
    private BackgroundJobParams createBackgroundJobForExtract(IAuthenticatedUser loggedInUser,
        com.elverel.model.workgroup.Task task,
        Integer taskPriority,
        String title,
        ExtractTaskArguments args) {
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(task.getType().getBackgroundJobType());

        builder.withPriority(taskPriority);
        com.elverel.model.workgroup.Task.ObjectType taskObjectType = task.getObjectType();
        Preconditions.checkArgument(taskObjectType == com.elverel.model.workgroup.Task.ObjectType.Workbook
            || taskObjectType == com.elverel.model.workgroup.Task.ObjectType.Datasource
            || taskObjectType == com.elverel.model.workgroup.Task.ObjectType.PublishedConnection);

        com.elverel.model.workgroup.Schedule schedule = task.getSchedule();
        builder.withTitle(title);
        builder.withSubtitle(task.getObjectType().toString());

        Integer jobSiteId = task.getSiteId();
        Integer serialCollectionId;
        if (schedule != null && schedule.getSerialCollectionId() != null) {
            serialCollectionId = calculateSerialCollectionId(schedule.getSerialCollectionId(), jobSiteId);
        } else {
            serialCollectionId = PublishedContentJobSerialIdGenerator.generate(jobSiteId, OBJECTTOCONTENT.get(taskObjectType), task.getObjectId());
        }

        if (serialCollectionId != null) {
            builder.withSerialCollectionId(serialCollectionId);
        }

        if (jobSiteId != null) {
            builder.withSiteId(jobSiteId);
        }

        if (taskObjectType == com.elverel.model.workgroup.Task.ObjectType.PublishedConnection) {
            if (task.getArgs() == null) {
                S_LOGGER.error("Missing arguments for pconn");
                return null;
            }

            builder.withArgs(task.getArgs().toArray());
        } else {
            builder.withArgs(args.toArguments().toArray());
        }

        LocalizationInfo preferredLocale = m_systemUserService.getPreferredLocalizationInfoForSystemUser(
                loggedInUser.getUser().getSystemUser().getSystemUserId());

        LocalizationInfo effectiveLocale = m_i18nService.getEffectiveLocalizationInfo(preferredLocale,
                LocalizationInfo.NOT_DEFINED);

        builder.withLanguageCode(effectiveLocale.getLanguageCode());
        builder.withLocaleCode(effectiveLocale.getLocaleCode());

        // Correlate the job with the task it runs for
        builder.withCorrelationId(task.getId());

        // Have the job reference the task on which it was requested
        builder.withTaskId(task.getId());
        builder.withCreatorId(args.getUserId());
        builder.withRunNow(true);

        return builder.build();
    }

    /**
     * Checks if the current site is able to have flows scheduled
     * @param user the user who is trying to schedule something
     */
    private void ensureSiteCanScheduleFlows(IAuthenticatedUser user) {
        if (m_featureActivationService.isFeatureActive("MaestroFlowEditingServerV1")) {
            int siteId = user.getSiteId();
            if (!m_siteSettingsService.isSchedulingFlowsEnabled(user, siteId)) {
                throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
            }
        }
    }

    /**
     * Throws if data acceleration scheduling is turned off by the adaptive data acceleration prototype feature.
     */
    private void ensureSiteCanScheduleAcceleration() {
        if (m_app.getProperty("features.AdaptiveDataAccelerationPrototype", Boolean.class).orElse(false)) {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Data acceleration scheduing is not supported for feature adaptiveDataAccelerationPrototype, schedule will be automatically created based on data freshness policy");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISchedule createSchedule(IAuthenticatedUser user, ScheduleAttributes scheduleAttributes) {
        if (scheduleAttributes.containsFlowTasks()) {
            ensureSiteCanScheduleFlows(user);
        }
        if (scheduleAttributes.containsFlowTypeTasks()) {
            ensureSiteCanScheduleAcceleration();
        }

        com.elverel.model.workgroup.Schedule schedule = createScheduleEntity(user, scheduleAttributes);
        return new Schedule(schedule);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setScheduleName(
            IAuthenticatedUser user,
            int scheduleId,
            String name) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByIdForUser(user, scheduleId);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule with id " + Integer.toString(scheduleId) + " was not found.");
        }
        schedule.setName(name);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateSchedule(
            IAuthenticatedUser user,
            int id,
            ScheduleAttributes scheduleAttributes) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByIdForUser(user, id);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule with id " + Integer.toString(id) + " was not found.");
        }
        checkScheduleAttributes(scheduleAttributes);

        if (scheduleAttributes.containsFlowTasks()) {
            ensureSiteCanScheduleFlows(user);
        }
        if (scheduleAttributes.containsFlowTypeTasks()) {
            ensureSiteCanScheduleAcceleration();
        }
        schedule.setName(getTrimmedName(scheduleAttributes.getName()));
        schedule.setPriority(scheduleAttributes.getPriority());
        schedule.setTimeZoneId(scheduleAttributes.getTimeZoneId());
        ScheduleFrequency scheduleFrequency = scheduleAttributes.getFrequency();
        schedule.setScheduleType(scheduleFrequency.getScheduleType());
        schedule.setStartAtMinute(scheduleFrequency.getStartTime());
        updateScheduleTime(scheduleAttributes, schedule);

        Integer existingSerialCollectionId = schedule.getSerialCollectionId();
        if (scheduleAttributes.isParallel() && existingSerialCollectionId != null) {
            schedule.setSerialCollectionId(null);
        } else if (!scheduleAttributes.isParallel()) {
            if (existingSerialCollectionId == null) {
                SerialCollection serialCollection = new SerialCollection();
                m_serialCollectionDao.persist(serialCollection);
                schedule.setSerialCollectionId(serialCollection.getId());
            }
        }
        setLinkedTaskEnabledOnSchedule(user, schedule, scheduleAttributes);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setScheduleActiveState(
            IAuthenticatedUser user,
            int scheduleId,
            boolean isActive) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByIdForUser(user, scheduleId);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule with id " + Integer.toString(scheduleId) + " was not found.");
        }
        schedule.setActive(isActive);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteSchedule(
            IAuthenticatedUser user,
            int scheduleId) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByIdForUser(user, scheduleId);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule with id " + Integer.toString(scheduleId) + " was not found.");
        }

        deleteTasksLinkedToSchedule(schedule);

        m_scheduleDao.remove(schedule);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteExtractTask(
            IAuthenticatedUser user,
            Integer taskId) {
        com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);
        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND,
                    "Task with ID " + taskId + " not found.");
        }

        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByIdForUser(user, task.getScheduleId().intValue());
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule associated with task id " + taskId + " is not found.");
        }

        m_taskDao.remove(task);
    }

    /**
     * Filter the parameters to ensure that the current user has access to facets of tasks. If the
     * current user is not a system admin or site admin for the target site, exception is thrown.
     */
    @VisibleForTesting
    protected TaskFilterParams validateUserPermissionsForTasksOnSite(
            IAuthenticatedUser user,
            TaskFilterParams filterParams) {
        Preconditions.checkNotNull(filterParams);

        // System administrators can see everything. Site administrators can see everything for their
        // site.
        if (!user.isSystemAdmin()) {
            Integer siteId = filterParams.getSiteId();

            // If a non-system administrator is not requesting tasks for their site, then they are not
            // allowed to see all info about the tasks.
            if (!user.isSiteAdmin() || (siteId != null && user.getSiteId() != siteId)) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Current user does not have permissions to see tasks on a schedule.");
            }

            filterParams = new TaskFilterParams.TaskFilterParamsBuilder(filterParams)
                    .setSiteId(user.getSiteId())
                    .build();
        }

        return filterParams;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteTaskUsingParams(IAuthenticatedUser authUser, TaskFilterParams filterParams) {
        filterParams = validateUserPermissionsForTasksOnSite(authUser, filterParams);
        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findTasks(filterParams, true);

        if (!tasks.isEmpty()) {
            m_taskDao.removeAll(tasks);
        }
    }

    public List<ITask> findTasks(IAuthenticatedUser user, TaskFilterParams filterParams) {
        filterParams = validateUserPermissionsForTasksOnSite(user, filterParams);

        if (filterParams.getScheduleId() != null) {
            com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(filterParams.getScheduleId());
            if (schedule == null) {
                throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                        "Schedule was not found.");
            }
        }

        boolean includeFlowTasks = m_app.getBool("features.MaestroServerV1");
        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findTasks(filterParams, includeFlowTasks);

        return tasks.stream().map(Task::new).collect(Collectors.toList());
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setScheduleForExtractTask(IAuthenticatedUser user, int taskId, int scheduleId,
            ITask.TaskType targetTaskType) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permissions to set schedule for Site");
        }
        com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);
        if (task == null || !isTaskOnUserSite(user, task)) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task was not found.");
        }
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByIdForUser(user, scheduleId);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule was not found.");
        }
        if (targetTaskType != null && !targetTaskType.equals(task.getType())) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "refreshType <"+ targetTaskType +"> does not match Task <"+ task.getId() + "> refreshType <" + task.getType() + "> ");
        }
        task.setScheduleId(Integer.valueOf(schedule.getId()));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setPConnArgsForExtractTask(IAuthenticatedUser user, int taskId, List<Object> args, ITask.TaskType taskType) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permissions to set schedule for Site");
        }

        com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);
        if (task == null || !isTaskOnUserSite(user, task)) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task was not found.");
        }
        if (taskType != null && !taskType.equals(task.getType())) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "refreshType <"+ taskType +"> does not match Task <"+ task.getId() + "> refreshType <" + task.getType() + "> ");
        }

        task.setArgs(args);
    }

    /**
     * @return whether the task belongs to the user's site, or the user is a system administrator
     */
    private static boolean isTaskOnUserSite(IAuthenticatedUser user, com.elverel.model.workgroup.Task task) {
        if (user.isSystemAdmin()) {
            return true;
        }
        Integer taskSiteId = task.getSiteId();
        return taskSiteId != null && taskSiteId.intValue() == user.getSiteId();
    }

    /**
     * @return whether the linked task feature flag is enabled
     */
    private boolean isLinkedTasksFeatureFlagEnabled() {
        return m_featureActivationService.isFeatureActive("LinkedTaskSchedulingEnabled");
    }

    /**
     * Checks if linked tasks flag enabled on the site
     * @return true if is enabled
     */
    private boolean isLinkedTasksEnabled(int siteId) {
        return m_siteSettingsService.isLinkedTaskSchedulingEnabled(siteId);
    }

    private com.elverel.model.workgroup.Schedule createScheduleEntity(IAuthenticatedUser loggedInUser,
                                                                              ScheduleAttributes scheduleAttributes) {
        checkScheduleAttributes(scheduleAttributes);

        com.elverel.model.workgroup.Schedule schedule = new com.elverel.model.workgroup.Schedule();

        schedule.setName(getTrimmedName(scheduleAttributes.getName()));
        if (scheduleAttributes.isActive() != null) {
            schedule.setActive(scheduleAttributes.isActive());
        } else {
            schedule.setActive(true);
        }
        schedule.setHidden(scheduleAttributes.isHidden());
        schedule.setPriority(scheduleAttributes.getPriority());
        schedule.setTimeZoneId(scheduleAttributes.getTimeZoneId());
        schedule.setDefinedBy(scheduleAttributes.getDefinedBy());
        schedule.setActionable(scheduleAttributes.isActionable());

        ScheduleFrequency scheduleFrequency = scheduleAttributes.getFrequency();
        schedule.setScheduleType(scheduleFrequency.getScheduleType());
        schedule.setScheduledAction(scheduleAttributes.getAction());
        schedule.setStartAtMinute(scheduleFrequency.getStartTime());
        updateScheduleTime(scheduleAttributes, schedule);

        if (!scheduleAttributes.isParallel()) {
            SerialCollection serialCollection = new SerialCollection();
            m_serialCollectionDao.persist(serialCollection);
            schedule.setSerialCollectionId(serialCollection.getId());
        }

        setLinkedTaskEnabledOnSchedule(loggedInUser, schedule, scheduleAttributes);
        // Self-service schedules are looked up and reused instead of always being persisted anew.
        if (schedule.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) {
            schedule = m_scheduleDao.findOrCreateSelfServiceSchedule(schedule);
        } else {
            m_scheduleDao.persist(schedule);
        }
        return schedule;
    }
}
