package com.elverel.domain.backgroundjobs;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ISerialCollectionDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Creation is deferred behind a proxy because WorkerRegistry, a constructor argument here, reaches
 * workers that in turn depend on this service; eager creation would close that cycle.
 */
@UseDelayedInstantiationProxy(justification="WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" }, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {
    // Join point setup must run before the other static initializers.
    static {
        ajc$preClinit();
    }

    private static final String AUTO_SCHEDULE_CONFIG = "vizportal.auto_schedule_type";

    private static final String FIELD_DELIMITER = "<";

    // Public so callers outside this class can size task pages to the same upper bound.
    public static final int MAX_TASKS_PAGE = 100000;

    private final IAuditService m_auditService;
    private final IAuthorizationService m_authorizationService;
    private final IBackgroundJobDao m_backgroundJobDao;
    private final IBackgroundJobService m_backgroundJobService;
    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;
    private final ISerialCollectionDao m_serialCollectionDao;
    private final IAppConfig m_app;
    private final WorkerRegistry m_workerRegistry;
    private final IWorkerIdentityService m_workerIdentityService;
    private final ITimeZoneService m_timeZoneService;
    private final ISystemUserService m_systemUserService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IInternationalizationService m_i18nService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IUserService m_userService;

    private final Random m_random;
    private IScheduleRecurrence.ScheduleType m_autoScheduleType;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IFeatureActivationService m_featureActivationService;
    private final ILocationService m_locationService;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(SchedulingService.class);

    private final boolean m_restrictSerialCollectionsToSiteLevel;

    @VisibleForTesting
    static final String MAESTRO_SERVER_V1 = "features.MaestroServerV1";

    static final String MAX_PAGE_SIZE = "vizportal.max_page_size";

    static final String BACKGROUNDER_EXTRA_TIMEOUT_IN_SECONDS = "backgrounder.extra_timeout_in_seconds";

    static final String BACKGROUNDER_QUERY_LIMIT = "backgrounder.querylimit";

    static final String DEFAULT_RUN_NOW_PRIORITY = "backgrounder.default_run_now_priority";

    static final String ADMIN_SCHEDULES_USE_CRON_STRINGS = "backgrounder.admin_schedules_use_cron_strings";

    // Same set object as ITask.REFRESH_TASK_TYPES, not a copy, so the two can never differ.
    static final Set<ITask.TaskType> EXTRACT_TASK_TYPES = ITask.REFRESH_TASK_TYPES;
    // Mutable HashSets: final only fixes the reference, so callers must not add or remove types.
    static final Set<ITask.TaskType> FLOW_TASK_TYPES = Sets.newHashSet(ITask.TaskType.RunFlowTask, ITask.TaskType.LinkedTaskKickoffTask);
    static final Set<ITask.TaskType> SUBSCRIPTION_TASK_TYPES = Sets.newHashSet(ITask.TaskType.SingleSubscriptionTask);
    static final Set<ITask.TaskType> AD_SYNC_TASK_TYPES = Sets.newHashSet(ITask.TaskType.SyncActiveDirectoryGroupTask, ITask.TaskType.EnqueueActiveDirectoryGroupsSyncTask);
    static final Set<ITask.TaskType> MATERIALIZE_VIEWS_TASK_TYPES = Sets.newHashSet(ITask.TaskType.MaterializeViewsTask);
    // EnumSet because these are enum job types; membership checks need no hashing.
    static final EnumSet<BackgroundJobType> FLOW_ENCRYPTION_JOB_TYPES = EnumSet.of(
        BackgroundJobType.EncryptFlows,
        BackgroundJobType.DecryptFlows,
        BackgroundJobType.RekeyFlows
    );

    private static final int MAX_NAME_LENGTH = 255;
    // 24 * 60 = 1440 minutes.
    private static final int TWENTYFOUR_HOURS_IN_MINUTES = 24 * 60;
    // 12 * 60 = 720 minutes.
    private static final int TWELVE_HOURS_IN_MINUTES = 12 * 60;

    private static final int PRIORITY_MIN = 1;
    private static final int PRIORITY_MAX = 100;

    private static final int MINUTES_MIN = 15;

    // Collectors.toMap throws IllegalStateException on a duplicate key, so each ObjectType may
    // appear once. A mistyped entry fails with ClassCastException when the class loads. Only
    // Workbook, Datasource and PublishedConnection are mapped; get returns null for any other
    // object type.
    private static final Map<com.elverel.model.workgroup.Task.ObjectType, ContentType> OBJECTTOCONTENT  = Stream.of(
        new Object[][]{{com.elverel.model.workgroup.Task.ObjectType.Workbook, ContentType.WORKBOOK},{com.elverel.model.workgroup.Task.ObjectType.Datasource, ContentType.DATASOURCE},{com.elverel.model.workgroup.Task.ObjectType.PublishedConnection,ContentType.VIRTUALCONNECTION}}
    ).collect(Collectors.toMap(data-> { return (com.elverel.model.workgroup.Task.ObjectType) data[0]; }, data-> { return (ContentType) data[1]; }));

    // Same rules as OBJECTTOCONTENT: unique keys, casts checked at class load, null for unmapped
    // object types. Keep both tables covering the same three keys.
    private static final Map<com.elverel.model.workgroup.Task.ObjectType, ITask.TargetType> OBJECTTOTARGET  = Stream.of(
        new Object[][]{{com.elverel.model.workgroup.Task.ObjectType.Workbook, ITask.TargetType.Workbook},{com.elverel.model.workgroup.Task.ObjectType.Datasource, ITask.TargetType.Datasource},{com.elverel.model.workgroup.Task.ObjectType.PublishedConnection,ITask.TargetType.PublishedConnection}}
    ).collect(Collectors.toMap(data-> { return (com.elverel.model.workgroup.Task.ObjectType) data[0]; }, data-> { return (ITask.TargetType) data[1]; }));

    // Set up by ajc$preClinit in the static block; each advised method passes its own entry to
    // Factory.makeJP.
    private static JoinPoint$StaticPart ajc$tjp_0;
    private static JoinPoint$StaticPart ajc$tjp_1;
    private static JoinPoint$StaticPart ajc$tjp_2;
    private static JoinPoint$StaticPart ajc$tjp_3;
    private static JoinPoint$StaticPart ajc$tjp_4;
    private static JoinPoint$StaticPart ajc$tjp_5;
    private static JoinPoint$StaticPart ajc$tjp_6;
    private static JoinPoint$StaticPart ajc$tjp_7;
    private static JoinPoint$StaticPart ajc$tjp_8;
    private static JoinPoint$StaticPart ajc$tjp_9;
    private static JoinPoint$StaticPart ajc$tjp_10;
    private static JoinPoint$StaticPart ajc$tjp_11;
    private static JoinPoint$StaticPart ajc$tjp_12;
    private static JoinPoint$StaticPart ajc$tjp_13;
    private static JoinPoint$StaticPart ajc$tjp_14;
    private static JoinPoint$StaticPart ajc$tjp_15;
    private static JoinPoint$StaticPart ajc$tjp_16;
    private static JoinPoint$StaticPart ajc$tjp_17;
    private static JoinPoint$StaticPart ajc$tjp_18;
    private static JoinPoint$StaticPart ajc$tjp_19;
    private static JoinPoint$StaticPart ajc$tjp_20;
    private static JoinPoint$StaticPart ajc$tjp_21;
    private static JoinPoint$StaticPart ajc$tjp_22;
    private static JoinPoint$StaticPart ajc$tjp_23;
    private static JoinPoint$StaticPart ajc$tjp_24;
    private static JoinPoint$StaticPart ajc$tjp_25;
    private static JoinPoint$StaticPart ajc$tjp_26;
    private static JoinPoint$StaticPart ajc$tjp_27;
    private static JoinPoint$StaticPart ajc$tjp_28;
    private static JoinPoint$StaticPart ajc$tjp_29;
    private static JoinPoint$StaticPart ajc$tjp_30;
    private static JoinPoint$StaticPart ajc$tjp_31;
    private static JoinPoint$StaticPart ajc$tjp_32;
    private static JoinPoint$StaticPart ajc$tjp_33;
    private static JoinPoint$StaticPart ajc$tjp_34;
    private static JoinPoint$StaticPart ajc$tjp_35;
    private static JoinPoint$StaticPart ajc$tjp_36;
    private static JoinPoint$StaticPart ajc$tjp_37;
    private static JoinPoint$StaticPart ajc$tjp_38;
    private static JoinPoint$StaticPart ajc$tjp_39;
    private static JoinPoint$StaticPart ajc$tjp_40;
    private static JoinPoint$StaticPart ajc$tjp_41;
    private static JoinPoint$StaticPart ajc$tjp_42;
    private static JoinPoint$StaticPart ajc$tjp_43;
    private static JoinPoint$StaticPart ajc$tjp_44;
    private static JoinPoint$StaticPart ajc$tjp_45;
    private static JoinPoint$StaticPart ajc$tjp_46;
    private static JoinPoint$StaticPart ajc$tjp_47;
    private static JoinPoint$StaticPart ajc$tjp_48;
    private static JoinPoint$StaticPart ajc$tjp_49;
    private static JoinPoint$StaticPart ajc$tjp_50;
    private static JoinPoint$StaticPart ajc$tjp_51;
    private static JoinPoint$StaticPart ajc$tjp_52;
    private static JoinPoint$StaticPart ajc$tjp_53;
    private static JoinPoint$StaticPart ajc$tjp_54;
    private static JoinPoint$StaticPart ajc$tjp_55;
    private static JoinPoint$StaticPart ajc$tjp_56;
    private static JoinPoint$StaticPart ajc$tjp_57;
    private static JoinPoint$StaticPart ajc$tjp_58;
    private static JoinPoint$StaticPart ajc$tjp_59;
    private static JoinPoint$StaticPart ajc$tjp_60;
    private static JoinPoint$StaticPart ajc$tjp_61;
    private static JoinPoint$StaticPart ajc$tjp_62;
    private static JoinPoint$StaticPart ajc$tjp_63;
    private static JoinPoint$StaticPart ajc$tjp_64;
    private static JoinPoint$StaticPart ajc$tjp_65;
    private static JoinPoint$StaticPart ajc$tjp_66;
    private static JoinPoint$StaticPart ajc$tjp_67;
    private static JoinPoint$StaticPart ajc$tjp_68;
    private static JoinPoint$StaticPart ajc$tjp_69;
    private static JoinPoint$StaticPart ajc$tjp_70;
    private static JoinPoint$StaticPart ajc$tjp_71;
    private static JoinPoint$StaticPart ajc$tjp_72;
    private static JoinPoint$StaticPart ajc$tjp_73;
    private static JoinPoint$StaticPart ajc$tjp_74;

    @Autowired
    public SchedulingService(
            IWorkerIdentityService workerIdentityService,
            ITimeZoneService timeZoneService,
            IBackgroundJobDao backgroundJobDao,
            ITaskDao taskDao,
            IScheduleDao scheduleDao,
            ISerialCollectionDao serialCollectionDao,
            IAppConfig app,
            IAuditService auditService,
            IAuthorizationService authorizationService,
            IBackgroundJobService backgroundJobService,
            WorkerRegistry workerRegistry,
            ISystemUserService systemUserService,
            ISiteSettingsService siteSettingsService,
            IInternationalizationService i18nService,
            IPersistenceContextDao persistenceContextDao,
            IFeatureActivationService featureActivationService,
            ILocationService locationService,
            ICrossSiteQueryHandler crossSiteQueryHandler,
            IUserService userService) {
        m_workerIdentityService = workerIdentityService;
        m_timeZoneService = timeZoneService;
        m_backgroundJobDao = backgroundJobDao;
        m_taskDao = taskDao;
        m_scheduleDao = scheduleDao;
        m_serialCollectionDao = serialCollectionDao;
        m_app = app;
        m_auditService = auditService;
        m_authorizationService = authorizationService;
        m_backgroundJobService = backgroundJobService;
        m_workerRegistry = workerRegistry;
        m_systemUserService = systemUserService;
        m_siteSettingsService = siteSettingsService;
        m_i18nService = i18nService;
        // Read once at construction, so a later change to this setting has no effect on an
        // existing instance.
        m_restrictSerialCollectionsToSiteLevel = m_app.getBool("backgrounder.restrict_serial_collections_to_site_level");
        m_persistenceContextDao = persistenceContextDao;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;

        m_random = new Random();
        // Not final and starts as null; nothing in the constructor reads AUTO_SCHEDULE_CONFIG, so
        // readers must handle the unset case.
        m_autoScheduleType = null;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_userService = userService;
    }

    public Integer queueJobForTarget(IAuthenticatedUser user, ITask.TaskType taskType, int targetId) {

        // The permission check runs before any task is built, so other callers fail with
        // PermissionDeniedException and queue nothing.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may queue a " +
                    "job for a specific target.");
        }

        // The model Task and the domain Task share a simple name. The model one is built here and
        // then wrapped, so it is fully qualified.
        com.elverel.model.workgroup.Task task = new com.elverel.model.workgroup.Task();
        task.setType(taskType);
        task.setObjectId(targetId);
        // The site comes from the calling user, not from the target, so the task is scoped to the
        // caller's site.
        task.setSiteId(user.getSiteId());

        BackgroundJobType jobTypeForTask = taskType.getBackgroundJobType();
        // The worker is picked by the background job type that the task type maps to, not by the
        // task type itself.
        AbstractWorker worker = m_workerRegistry.getWorker(jobTypeForTask);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(task,Boolean.TRUE));
        // Returns null rather than an id when the worker yields no job; callers must handle a null
        // Integer.
        return (job == null) ? null : job.getId();
    }

    // The transaction logger aspect runs the method body through the woven closure.
    @Transactional(rollbackFor = {  Exception.class  }, propagation = Propagation.REQUIRED)
    public void deleteTasksByObject(final IAuthenticatedUser user, ITask.TargetType targetType, IContentItem resource) {
        // The closure gets this, then the arguments in declaration order, then the join point.
        // Keep that layout in step with the parameter list if parameters are added or reordered.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { user, targetType, resource });
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure3(new Object[] { this, user, targetType, resource, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    // Same transaction and rollback rules as deleteTasksByObject; the whole body runs inside the
    // aspect's closure.
    @Transactional(rollbackFor = {  Exception.class  }, propagation = Propagation.REQUIRED)
    public void deleteTasksBySite(final IAuthenticatedUser user, int siteId) {
        // The int is boxed because join point arguments and closure state are both Object arrays.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, user, Conversions.intObject(siteId));
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure7(new Object[] { this, user, Conversions.intObject(siteId), joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    // noRollbackFor Exception means a failed lookup does not mark the transaction rollback-only.
    // With REQUIRED this also leaves an enclosing caller's transaction able to commit.
    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public ISchedule findScheduleById(int scheduleId) {
        // Casting to Object picks the makeJP overload that takes a single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, (Object) this, (Object) this, (Object) Conversions.intObject(scheduleId));
        // The aspect returns Object, so the result is cast back to the declared return type.
        return (ISchedule) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure11(new Object[] { this, Conversions.intObject(scheduleId), joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public ISchedule findScheduleByLuid(String scheduleLuid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, scheduleLuid);
        return (ISchedule) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure15(new Object[] { this, scheduleLuid, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public ISchedule findScheduleByName(String scheduleName) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, scheduleName);
        return (ISchedule) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure19(new Object[] { this, scheduleName, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    // Unchecked because the generic map type cannot survive the Object return from the aspect.
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public Map<Integer, IScheduleWithTaskCount> getSchedulesWithTaskCountsByIds(Set<Integer> scheduleIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, scheduleIds);
        return (Map<Integer, IScheduleWithTaskCount>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure23(new Object[] { this, scheduleIds, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public List<ITask> getSiteTasks(IAuthenticatedUser user) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, user);
        return (List<ITask>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure27(new Object[] { this, user, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public List<ITask> getTasksBySiteAndType(IAuthenticatedUser user, Set<ITask.TaskType> types) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, user, types);
        return (List<ITask>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new SchedulingService$AjcClosure31(new Object[] { this, user, types, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

}
