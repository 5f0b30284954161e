/*
 * Coordinates schedules, their tasks and the background jobs that run them: public methods check
 * the caller's role and site, load or change Schedule and Task entities through the DAOs, and
 * audit many of the changes. Run-now extract paths build a Task entity, fill ExtractTaskArguments,
 * turn both into BackgroundJobParams and hand them to the background job service. Flow, linked and
 * targeted runs instead wrap the entity in a domain Task and pass it to the worker registered for
 * the job type. Schedule writes validate name, priority and recurrence, recompute the next run
 * time and attach or drop a serial collection by parallel mode.
 */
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
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.google.common.collect.Maps;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.model.workgroup.Task.ObjectType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import com.google.common.collect.Lists;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.model.workgroup.extracts.StartersExtractTaskArguments;
import com.elverel.model.workgroup.ScheduleWithTaskCounts;
import com.elverel.domain.shared.SharedParameterValidator;
import java.util.UUID;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.apache.commons.lang.StringUtils;
import com.google.common.base.Preconditions;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.model.workgroup.SerialCollection;
import java.util.Collection;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidScheduleNameException;
import com.elverel.domain.exceptions.ScheduleNameExistsException;
import com.elverel.domain.exceptions.InvalidSchedulePriorityException;
import com.elverel.model.workgroup.util.ScheduleRunNextAtUpdater;
import com.elverel.utils.UnicodeUtils;
import java.util.TimeZone;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.elverel.domain.extractdata.ExtractOperationTaskArguments;
import java.util.Arrays;
import java.util.HashSet;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.exceptions.UnknownAutoScheduleType;
import com.elverel.domain.exceptions.NoAutoScheduleFound;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.LinkedList;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.context.annotation.Lazy;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_INVALID_SCHEDULED_ACTION;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_NAME_ALREADY_EXISTS;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_NULL_OR_EMPTY_SCHEDULE_IDS;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;
import com.elverel.domain.user.IUser;

/**
 * The justification string lists the chain WorkerRegistry->Workers->SchedulingService, which
 * matches this class taking a WorkerRegistry in its constructor. The FindBugs suppressions apply
 * to the whole class, so any new method in it is covered by them too.
 */
@UseDelayedInstantiationProxy(justification="WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" })
public class SchedulingService implements ISchedulingService {
    // Holds the same key that getConfiguredAutoScheduleType reads as a literal, so changing one
    // without the other makes them disagree.
    private static final String AUTO_SCHEDULE_CONFIG = "vizportal.auto_schedule_type";

    // Same "<" that getFieldDelimiter returns as a literal; findAllRelatedTasks and delimitFields
    // both rely on that delimiter to split and join starting item ids.
    private static final String FIELD_DELIMITER = "<";

    // Public page limit of 100000 tasks that other classes can read; none of the shown methods of
    // this class refers to it.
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

    // Created once per service instance; getRandomAutoSchedule draws an index in [0, size) from it
    // to pick one of the matching auto schedules.
    private final Random m_random;

    // Cache for the parsed auto schedule type: null until getConfiguredAutoScheduleType first
    // succeeds, then returned without reading config again, so later config edits are not picked
    // up by this instance.
    private IScheduleRecurrence.ScheduleType m_autoScheduleType;

    private final IPersistenceContextDao m_persistenceContextDao;

    private final IFeatureActivationService m_featureActivationService;

    private final ILocationService m_locationService;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(SchedulingService.class);

    // Read once in the constructor; true makes calculateSerialCollectionId pair each schedule
    // collection id with the site id, false passes the collection id through unchanged.
    private final boolean m_restrictSerialCollectionsToSiteLevel;

    // Key of the boolean flag that several methods read as the same literal string to decide
    // whether flow tasks and schedules are included in queries and deletes.
    @VisibleForTesting
    static final String MAESTRO_SERVER_V1 = "features.MaestroServerV1";

    // Key of the configured largest page size; passed to SharedParameterValidator.setPagingParams
    // and used as the default maxItems when no paging params are given.
    static final String MAX_PAGE_SIZE = "vizportal.max_page_size";

    // Key of one of the two timeouts added and tripled to form the run-time warning bound in the
    // task run-time update methods.
    static final String BACKGROUNDER_EXTRA_TIMEOUT_IN_SECONDS = "backgrounder.extra_timeout_in_seconds";

    // Key of the second timeout in that bound; for extra timeout 1800 and query limit 7200 the
    // bound is 3 * 9000 = 27000 seconds.
    static final String BACKGROUNDER_QUERY_LIMIT = "backgrounder.querylimit";

    // Key of the priority given to run-now extract jobs when the caller passes none, and always
    // used by the by-task-id and extra-info run paths.
    static final String DEFAULT_RUN_NOW_PRIORITY = "backgrounder.default_run_now_priority";

    // Key of the flag passed to ScheduleRunNextAtUpdater.computeRunNextAt when a schedule's next
    // run time is recomputed.
    static final String ADMIN_SCHEDULES_USE_CRON_STRINGS = "backgrounder.admin_schedules_use_cron_strings";

    // Extract types used in three places: as the allowed set for EXTRACT schedules, as the type
    // filter for extract task operations, and by doTasksTypesConflict to flag two different
    // extract types on one schedule.
    static final Set<ITask.TaskType> EXTRACT_TASK_TYPES = ITask.REFRESH_TASK_TYPES;

    // Task types that checkScheduleActionMatchTaskType accepts on a FLOW schedule; runFlowTask and
    // runLinkedTask each accept only one of them.
    static final Set<ITask.TaskType> FLOW_TASK_TYPES = Sets.newHashSet(ITask.TaskType.RunFlowTask, ITask.TaskType.LinkedTaskKickoffTask);

    // Only type allowed on a SUBSCRIPTION schedule, and the type createSubscriptionTask and
    // updateScheduleForSingleSubscriptionTask work with.
    static final Set<ITask.TaskType> SUBSCRIPTION_TASK_TYPES = Sets.newHashSet(ITask.TaskType.SingleSubscriptionTask);

    // Types allowed on an AD_SYNC schedule; createActiveDirectorySyncTask creates the enqueue type
    // and checks it against this set.
    static final Set<ITask.TaskType> AD_SYNC_TASK_TYPES = Sets.newHashSet(ITask.TaskType.SyncActiveDirectoryGroupTask, ITask.TaskType.EnqueueActiveDirectoryGroupsSyncTask);

    // Only type allowed on a DATA_ACCELERATION schedule; findOrCreateTask checks the schedule
    // action only for this type.
    static final Set<ITask.TaskType> MATERIALIZE_VIEWS_TASK_TYPES = Sets.newHashSet(ITask.TaskType.MaterializeViewsTask);

    // The only job types queueFlowEncryptionJob accepts; any other BackgroundJobType is rejected
    // with IllegalArgumentException before any job is built.
    static final EnumSet<BackgroundJobType> FLOW_ENCRYPTION_JOB_TYPES = EnumSet.of(
        BackgroundJobType.EncryptFlows,
        BackgroundJobType.DecryptFlows,
        BackgroundJobType.RekeyFlows
    );

    // Limit checked in getTrimmedName against the Unicode character count of the trimmed name, not
    // its UTF-16 length.
    private static final int MAX_NAME_LENGTH = 255;

    // 1440 minutes; valid start and end minutes are 0 to 1439, so a time equal to this value is
    // already rejected.
    private static final int TWENTYFOUR_HOURS_IN_MINUTES = 24 * 60;

    // 720 minutes, the largest accepted recurrence interval for HOURLY schedules.
    private static final int TWELVE_HOURS_IN_MINUTES = 12 * 60;

    // Lower bound of checkPriority, inclusive; used for schedule priorities and for task priority
    // updates.
    private static final int PRIORITY_MIN = 1;

    // Upper bound of checkPriority, inclusive, so 100 passes and 101 is rejected.
    private static final int PRIORITY_MAX = 100;

    // Smallest accepted HOURLY recurrence interval, inclusive: 15 passes, 14 is rejected.
    private static final int MINUTES_MIN = 15;

    // Built from object pairs and cast back per entry; only Workbook, Datasource and
    // PublishedConnection have a content type here, so get on any other object type returns null,
    // which createBackgroundJobForExtract passes to the serial id generator.
    private static final Map<com.elverel.model.workgroup.Task.ObjectType, ContentType> OBJECTTOCONTENT  = Stream.of(
        new Object[][]{{com.elverel.model.workgroup.Task.ObjectType.Workbook, ContentType.WORKBOOK},{com.elverel.model.workgroup.Task.ObjectType.Datasource, ContentType.DATASOURCE},{com.elverel.model.workgroup.Task.ObjectType.PublishedConnection,ContentType.VIRTUALCONNECTION}}
    ).collect(Collectors.toMap(data-> { return (com.elverel.model.workgroup.Task.ObjectType) data[0]; }, data-> { return (ContentType) data[1]; }));

    // Maps the same three entity object types back to ITask.TargetType for
    // updateExtractTaskArguments; an object type outside these three yields a null target type in
    // the extract arguments.
    private static final Map<com.elverel.model.workgroup.Task.ObjectType, ITask.TargetType> OBJECTTOTARGET  = Stream.of(
        new Object[][]{{com.elverel.model.workgroup.Task.ObjectType.Workbook, ITask.TargetType.Workbook},{com.elverel.model.workgroup.Task.ObjectType.Datasource, ITask.TargetType.Datasource},{com.elverel.model.workgroup.Task.ObjectType.PublishedConnection,ITask.TargetType.PublishedConnection}}
    ).collect(Collectors.toMap(data-> { return (com.elverel.model.workgroup.Task.ObjectType) data[0]; }, data-> { return (ITask.TargetType) data[1]; }));

    // The three @Lazy parameters are resolved by Spring on first use rather than at construction,
    // so the constructor must not call them; it only stores references and reads one config flag.
    @Autowired
    public SchedulingService(
            IWorkerIdentityService workerIdentityService,
            ITimeZoneService timeZoneService,
            IBackgroundJobDao backgroundJobDao,
            ITaskDao taskDao,
            IScheduleDao scheduleDao,
            ISerialCollectionDao serialCollectionDao,
            IAppConfig app,
            @Lazy IAuditService auditService,
            IAuthorizationService authorizationService,
            IBackgroundJobService backgroundJobService,
            WorkerRegistry workerRegistry,
            ISystemUserService systemUserService,
            @Lazy ISiteSettingsService siteSettingsService,
            IInternationalizationService i18nService,
            IPersistenceContextDao persistenceContextDao,
            IFeatureActivationService featureActivationService,
            @Lazy ILocationService locationService,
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
        // Read here once; a config change to this key needs a new instance of the service to take
        // effect.
        m_restrictSerialCollectionsToSiteLevel = m_app.getBool("backgrounder.restrict_serial_collections_to_site_level");
        m_persistenceContextDao = persistenceContextDao;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;

        m_random = new Random();
        // Null marks the auto schedule type as not yet resolved; see
        // getConfiguredAutoScheduleType.
        m_autoScheduleType = null;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_userService = userService;
    }

    // Only the service process user may call this. The task entity is built in memory with type,
    // object id and the caller's site and is not persisted here; the worker for the task type's
    // job type queues it and the job's id is returned, or null if the worker returned no job.
    public Integer queueJobForTarget(IAuthenticatedUser user, ITask.TaskType taskType, int targetId) {

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may queue a " +
                    "job for a specific target.");
        }

        // No schedule, priority or luid is set, unlike tasks built through createTaskEntity.
        com.elverel.model.workgroup.Task task = new com.elverel.model.workgroup.Task();
        task.setType(taskType);
        task.setObjectId(targetId);
        task.setSiteId(user.getSiteId());

        BackgroundJobType jobTypeForTask = taskType.getBackgroundJobType();
        AbstractWorker worker = m_workerRegistry.getWorker(jobTypeForTask);
        // Wrapped with the same true second argument that runFlowWithSpec, runFlowTask and
        // runLinkedTask pass when they queue through a worker.
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(task,Boolean.TRUE));
        return (job == null) ? null : job.getId();
    }

    @Transactional(rollbackFor = {  Exception.class  }, propagation = Propagation.REQUIRED)
    public void deleteTasksByObject(final IAuthenticatedUser user, ITask.TargetType targetType, IContentItem resource) {
        m_taskDao.deleteByObject(com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType), resource.getId());
    }

    @Transactional(rollbackFor = {  Exception.class  }, propagation = Propagation.REQUIRED)
    public void deleteTasksBySite(final IAuthenticatedUser user, int siteId) {
        m_taskDao.deleteBySite(siteId);
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public ISchedule findScheduleById(int scheduleId) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        return schedule == null ? null : convertToISchedule(schedule);
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public ISchedule findScheduleByLuid(String scheduleLuid) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByLuid(scheduleLuid);
        return schedule == null ? null : convertToISchedule(schedule);
    }

    @Transactional(readOnly = true, noRollbackFor = { Exception.class },
            propagation = Propagation.REQUIRED)
    public ISchedule findScheduleByName(String scheduleName) {
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByName(scheduleName);
        return schedule == null ? null : convertToISchedule(schedule);
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = false)
    @Override
    public Map<Integer, IScheduleWithTaskCount> getSchedulesWithTaskCountsByIds(final Set<Integer> scheduleIds)
    {
        if (scheduleIds == null || scheduleIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        final List<com.elverel.model.workgroup.Schedule> schedules = m_scheduleDao.findByIds(scheduleIds);
        Map<Integer, IScheduleWithTaskCount> results = Maps.newHashMapWithExpectedSize(schedules.size());

        for (com.elverel.model.workgroup.Schedule schedule: schedules)
        {
            Collection<com.elverel.model.workgroup.Task> tasks = schedule.getTasks();
            // A null task collection gives a null count rather than 0, so callers can tell unknown
            // from empty.
            Integer numberOfTasks = tasks == null ? null : tasks.size();
            results.put(schedule.getId(), new ScheduleWithTaskCount(schedule,  numberOfTasks));
        }
        return results;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = false)
    @Override
    public List<ITask> getSiteTasks(IAuthenticatedUser user)
    {
        List<com.elverel.model.workgroup.Task> taskEntityList;
        if(user.isSystemAdmin() || user.isSiteAdmin())
        {
            taskEntityList = m_taskDao.findBySiteId(user.getSiteId());
        }
        else
        {
            taskEntityList = m_taskDao.findOwnedExtractTasksBySiteIdAndUserId(user.getSiteId(), user.getUserId());
        }
        
        List<ITask> taskList = new ArrayList<ITask>();
        
        for(com.elverel.model.workgroup.Task taskEntity: taskEntityList)
        {
            taskList.add(new com.elverel.domain.backgroundjobs.Task(taskEntity));
        }
        
        return taskList;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = false)
    @Override
    public List<ITask> getTasksBySiteAndType(IAuthenticatedUser user, Set<ITask.TaskType> types) {
        return m_taskDao
            .findBySiteIdAndTypes(user.getSiteId(), types)
            .stream()
            .map(Task::new)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public List<ITask> getDatasourceTasks(final IAuthenticatedUser user, final int datasourceId)
    {
        return getTasks(datasourceId, ObjectType.Datasource);
    }

    /**
     * Gets the tasks associated with an id list that do not include the inactive ones.
     * @param user the authenticated user making the request
     * @param datasourceIds the list of ids
     * @return the tasks grouped by id
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public Map<Integer, List<ITask>> getDatasourceTasks(final IAuthenticatedUser user, final List<Integer> datasourceIds)
    {
        // Each datasource id with at least one active task maps to its tasks; ids without tasks
        // are missing from the map.
        return getTasks(user, ObjectType.Datasource, datasourceIds, false);
    }

    /**
     * Gets the tasks associated with an id list including the inactive ones.
     * @param user the authenticated user making the request
     * @param datasourceIds the list of ids
     * @return the tasks grouped by id
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public Map<Integer, List<ITask>> getDatasourceTasksIncludingInactive(final IAuthenticatedUser user, final List<Integer> datasourceIds)
    {
        // Same grouping as getDatasourceTasks, but inactive tasks are included.
        return getTasks(user, ObjectType.Datasource, datasourceIds, true);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public List<ITask> getWorkbookTasks(final IAuthenticatedUser user, final int workbookId)
    {
        // The user argument is not read; tasks come from findByResourceId for the workbook id.
        return getTasks(workbookId, ObjectType.Workbook);
    }

    /**
     * Gets the tasks associated with a workbook including the inactive ones.
     * @param user the authenticated user making the request
     * @param workbookId the workbook id
     * @return the list of tasks
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public List<ITask> getWorkbookTasksIncludingInactive(final IAuthenticatedUser user, final int workbookId)
    {
        // get returns null when the workbook has no tasks, which the next line turns into a new
        // empty list.
        final List<ITask> tasks = getTasks(user, ObjectType.Workbook, Collections.singletonList(workbookId), true).get(workbookId);
        return tasks != null ? tasks : new ArrayList<ITask>();
    }

    /**
     * Gets the tasks associated with an id list that do not include the inactive ones.
     * @param user the authenticated user making the request
     * @param workbookIds the list of ids
     * @return the tasks grouped by id
     */
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { Exception.class }, readOnly = true)
    public Map<Integer, List<ITask>> getWorkbookTasks(final IAuthenticatedUser user, final List<Integer> workbookIds)
    {
        // Each workbook id with tasks maps to its active tasks; ids without tasks are absent.
        return getTasks(user, ObjectType.Workbook, workbookIds, false);
    }

    /**
     * Gets the tasks associated with a resource.
     * @param user the authenticated user
     * @param resourceType the resource type
     * @param objectIds the id list
     * @param includeInactive If true should return inactive tasks
     * @return the tasks grouped by the id of the object they belong to
     */
    private Map<Integer, List<ITask>> getTasks(final IAuthenticatedUser user, final ObjectType resourceType,
            final List<Integer> objectIds, final boolean includeInactive)
    {
        // Null or empty id lists return a new mutable empty map without running a query.
        if (objectIds == null || objectIds.isEmpty())
        {
            return new HashMap<Integer, List<ITask>>();
        }
        List<com.elverel.model.workgroup.Task> listTaskEntity = null;
        // Only Workbook and Datasource choose a DAO query; each has an active-only and an
        // including-inactive variant chosen by includeInactive.
        if (resourceType == ObjectType.Workbook)
        {
            if (includeInactive)
            {
                listTaskEntity = m_taskDao.findByWorkbooksIncludingInactive(objectIds);
            }
            else
            {
                listTaskEntity = m_taskDao.findByWorkbooks(objectIds);
            }
        }
        else if (resourceType == ObjectType.Datasource)
        {
            if (includeInactive)
            {
                listTaskEntity = m_taskDao.findByDatasourcesIncludingInactive(objectIds);
            }
            else
            {
                listTaskEntity = m_taskDao.findByDatasources(objectIds);
            }
        }
        final Map<Integer, List<ITask>> taskMap = Maps.newHashMap();
        for (final com.elverel.model.workgroup.Task taskEntity : listTaskEntity)
        {
            // Despite its name this holds the task's object id for workbooks as well as
            // datasources; the map is keyed by it, so tasks are grouped by the object they belong
            // to.
            final Integer datasourceId = taskEntity.getObjectId();
            List<ITask> list = taskMap.get(datasourceId);
            // First task for an object creates its list; later tasks for the same object are
            // appended in DAO order.
            if (list == null)
            {
                list = new ArrayList<ITask>();
                taskMap.put(datasourceId, list);
            }
            list.add(new Task(taskEntity));
        }
        return taskMap;
    }

    /**
     * Retrieves a list task models.
     * @param resourceId the object id
     * @param resourceType the object type
     * @return list of task models
     */
    private List<ITask> getTasks(final int resourceId, final ObjectType resourceType)
    {
        // Single-object variant used by the public workbook and datasource lookups; an object
        // without tasks yields an empty list.
        final List<com.elverel.model.workgroup.Task> listTaskEntity = m_taskDao.findByResourceId(resourceId, resourceType);
        final List<ITask> listTask = new ArrayList<ITask>();
        for (final com.elverel.model.workgroup.Task taskEntity : listTaskEntity)
        {
            listTask.add(new Task(taskEntity));
        }
        return listTask;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = true)
    @Override
    public List<ISchedule> findAllNonHiddenSchedules(IAuthenticatedUser user, boolean includeFlowSchedules)
    {
        // Flow schedules are included only when the caller asks for them and the flag under
        // MAESTRO_SERVER_V1's key is on; either false keeps them out. The user argument is not
        // read.
        final boolean includeFlowTasks = includeFlowSchedules && m_app.getBool("features.MaestroServerV1");
        final List<com.elverel.model.workgroup.Schedule> schedules = m_scheduleDao.getAllNonHiddenSchedules(includeFlowTasks);
        return schedules.stream().map(Schedule::new).collect(Collectors.toList());
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void deleteBackgroundJobsBySite(final IAuthenticatedUser authenticatedUser, final int siteId)
    {
        // Deletes tasks by site, the same DAO call deleteTasksBySite makes.
        m_taskDao.deleteBySite(siteId);
    }

    @Transactional(isolation= Isolation.READ_COMMITTED, readOnly = true)
    @Override
    public PageOfItems<IScheduleWithTaskCount> getSchedulesWithTaskCounts(final IAuthenticatedUser user, 
                                                                          final FilterParams filterParams,
                                                                          final List<SortOrderClause> sortOrderClauses,
                                                                          final PagingParams pagingParams,
                                                                          final boolean includeSelfServiceSchedules)
    {
        // Validation of sort and filter happens before any query, so invalid input fails without
        // database work.
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.validateFilterParams(filterParams);
        // Adjusts pagingParams against the configured maximum page size before startIndex and
        // maxItems are read below.
        SharedParameterValidator.setPagingParams(pagingParams,
            this.m_app.getInt("vizportal.max_page_size"));

        // The site id is derived from the filter relative to the caller, so the page is scoped the
        // way FilterParams decides for this user.
        final Integer siteId = filterParams.getSiteId(user);
        // The filter key here is "id", whereas the task list methods read the schedule filter
        // under "scheduleId".
        final Integer scheduleId = filterParams.getIdValue("id");
        final List<ISchedule.ScheduledAction> filterScheduledActions = FilterHelper.getScheduledActionFromFilterParams(filterParams);
        final boolean analyticsEnabled = this.m_app.getBool("features.MaestroServerV1");

        //Query for schedules
        final int pagingStartIndex = (pagingParams.startIndex == null) ? 0 : pagingParams.startIndex;
        final List<ScheduleWithTaskCounts> schedules = m_scheduleDao.getSchedulesWithTaskCounts(
            pagingStartIndex, pagingParams.maxItems,
            sortOrderClauses, siteId, scheduleId, filterScheduledActions, includeSelfServiceSchedules, analyticsEnabled);
        final List<IScheduleWithTaskCount> domainSchedules = schedules.stream()
            .map(ScheduleWithTaskCount::new)
            .collect(Collectors.toList());

        //Count the total number of results before the range was applied to it
        final int totalCount = Math.toIntExact(m_scheduleDao.getSchedulesCount(scheduleId, filterScheduledActions, analyticsEnabled));

        //Determine if more results exist
        final boolean isMoreItems = ((pagingStartIndex + schedules.size()) < totalCount);

        return new PageOfItems<IScheduleWithTaskCount>(domainSchedules, totalCount, isMoreItems);
    }
    
    
    @Transactional(isolation = Isolation.REPEATABLE_READ)
    @Override
    public void setPriorityForExtractTask(IAuthenticatedUser user, int id, int priority)
    {
        if(!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have permissions to change priority for tasks.");
        }
        
        // Example: 0 or 101 throws InvalidSchedulePriorityException; 1 and 100 pass.
        checkPriority(priority);
        
        com.elverel.model.workgroup.Task task;
        // A user who is both site and system admin takes this site-scoped branch, so the update
        // only finds tasks on the caller's own site.
        if(user.isSiteAdmin())
        {
            task = m_taskDao.updateTaskPriorityForSite(user.getSiteId(), id, priority);
        }
        else
        {
            task = m_taskDao.updateTaskPriority(id, priority);
        }
        
        if(task == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }
        
        ITask.TaskType type = task.getType();
        
        if(!EXTRACT_TASK_TYPES.contains(type))
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }
        
        // Only workbook and datasource tasks are audited; extract tasks on other object types are
        // updated without an audit entry.
        if(task.getObjectType() == ObjectType.Workbook)
        {
            m_auditService.auditUpdateWorkbookTask(user.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
        }
        else if(task.getObjectType() == ObjectType.Datasource)
        {
            m_auditService.auditUpdateDatasourceTask(user.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
        }
    }
    
    
    @Transactional(isolation = Isolation.READ_COMMITTED)
    @Override
    public ITask setStateForTask(IAuthenticatedUser user, int id, ITask.TaskState state)
    {
        if(!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have permissions to change state for tasks.");
        }

        if(!isTaskOnUserSite(user, findTaskOrThrowNotFound(id)))
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }

        com.elverel.model.workgroup.Task task = m_taskDao.updateTaskState(id, state);

        // Covers the DAO returning null for the update even though the task was found a moment
        // earlier.
        if(task == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }

        ITask taskResult = new com.elverel.domain.backgroundjobs.Task(task);

        m_auditService.auditUpdateTaskState(user.getUser().getId(), taskResult);

        return taskResult;
    }

    @Transactional(isolation = Isolation.READ_COMMITTED, readOnly = true)
    @Override
    public int getAutoRefreshExtractTasksCount(IAuthenticatedUser user, Integer siteId, Integer datasourceId,
            Integer workbookId)
    {
        // Only administrators and the service process can call this API
        if (!user.isSiteAdmin() && !user.isSystemAdmin() && !user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        return (int) m_taskDao.getAutoRefreshExtractTaskCount(siteId, workbookId, datasourceId);
    }

    /**
     * Get extract tasks; can filter by datasource and workbook.
     */
    @Override
    @Nonnull
    @Transactional
    public PageOfItems<ITask> getExtractTasks(@Nonnull IAuthenticatedUser actualUser,
                                             @Nullable Integer datasourceId,
                                             @Nullable Integer workbookId,
                                             @Nullable FilterParams filterParams,
                                             @Nullable List<SortOrderClause> sortOrderClauses,
                                             @Nullable PagingParams pagingParams)
    {
        // Delegates with a null published connection id, so only the datasource and workbook
        // filters apply.
        return getExtractTasks(actualUser, datasourceId, workbookId, null,
                filterParams, sortOrderClauses,
                pagingParams);
    }

    @Override
    @Transactional
    public PageOfItems<ITask> getExtractTasks(
            @Nonnull IAuthenticatedUser actualUser,
            @Nullable Integer datasourceId,
            @Nullable Integer workbookId,
            @Nullable Integer publishedConnectionId,
            @Nullable FilterParams filterParams,
            @Nullable List<SortOrderClause> sortOrderClauses,
            @Nullable PagingParams pagingParams)
    {
        // Only site admins and service process callers can call this method
        if (!(actualUser.isSiteAdmin() ||
                actualUser.isSystemAdmin() ||
                actualUser.isServiceProcessUser()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // Validate input parameters
        final FilterParams filters = filterParams == null ? FilterParams.EMPTY : filterParams;
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.validateFilterParams(filters);
        // Paging params are validated only when given; otherwise the page starts at 0 and holds up
        // to the configured maximum page size.
        if (pagingParams != null)
        {
            SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt("vizportal.max_page_size"));
        }

        // Get parameters for the query
        Integer siteId = filters.getSiteId(actualUser);
        Integer scheduleId = filters.getIdValue("scheduleId");
        // Example: null pagingParams or a null startIndex both start at row 0.
        int startIndex = (pagingParams == null || pagingParams.startIndex == null) ? 0 : pagingParams.startIndex;
        final Integer maxItems = pagingParams == null ? Integer.valueOf(m_app.getInt("vizportal.max_page_size")) : pagingParams.maxItems;

        // Get the task matching the filter and sort parameters
        List<com.elverel.model.workgroup.Task> tasks;
        // System admins and service process users can view tasks from across all sites
        if(actualUser.isSystemAdmin() || actualUser.isServiceProcessUser())
        {
            // The reason string is handed to the cross-site handler with the DAO call as a
            // supplier, so the query itself is identical to the site-scoped branch.
            tasks = m_crossSiteQueryHandler.makeCrossSiteQuery("Required as a system admin can get extract tasks across sites",
                    () -> m_taskDao.getExtractTasks(
                            startIndex,
                            maxItems,
                            sortOrderClauses,
                            siteId,
                            scheduleId,
                            workbookId,
                            datasourceId,
                            publishedConnectionId));
        }
        else
        {
            tasks = m_taskDao.getExtractTasks(
                    startIndex,
                    maxItems,
                    sortOrderClauses,
                    siteId,
                    scheduleId,
                    workbookId,
                    datasourceId,
                    publishedConnectionId);
        }

        // Create domain objects for the tasks
        List<ITask> domainTasks = new ArrayList<>();
        for (com.elverel.model.workgroup.Task task: tasks)
        {
            domainTasks.add(new Task(task));
        }

        // Get count of tasks
        int taskCount;
        if (actualUser.isSystemAdmin() || actualUser.isServiceProcessUser())
        {
            // The count must use the same cross-site mode as the page query; otherwise morePages
            // would compare a cross-site page with a single-site total.
            taskCount = m_crossSiteQueryHandler.makeCrossSiteQuery("Required as a system admin can get extract tasks count across sites",
                            () -> Math.toIntExact(m_taskDao.getExtractTaskCount(
                                    siteId,
                                    scheduleId,
                                    workbookId,
                                    datasourceId,
                                    publishedConnectionId)));
        }
        else
        {
            taskCount = Math.toIntExact(m_taskDao.getExtractTaskCount(
                            siteId,
                            scheduleId,
                            workbookId,
                            datasourceId,
                            publishedConnectionId));
        }

        // Does the caller need to page to get more results?
        boolean morePages = startIndex + tasks.size() < taskCount;

        return new PageOfItems<>(domainTasks, taskCount, morePages);

    }

    /**
     * Get a list of auto-refresh extract tasks under the passed site, including those that are inactive,
     * optionally filtered by datasource and workbook.
     */
    @Override
    @Transactional
    @Nonnull
    public List<ITask> getAutoRefreshExtractTasksIncludingInactive(@Nonnull IAuthenticatedUser actualUser,
                                             @Nonnull Integer siteId,
                                             @Nullable Integer datasourceId,
                                             @Nullable Integer workbookId)
    {
        // Only site admins and service process callers can call this method
        if (!(actualUser.isSiteAdmin() ||
                actualUser.isSystemAdmin() ||
                actualUser.isServiceProcessUser()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        List<com.elverel.model.workgroup.Task> tasks =
                m_taskDao.getAutoRefreshExtractTasksIncludingInactive(siteId, workbookId, datasourceId);

        List<ITask> domainTasks = new ArrayList<>();
        for (com.elverel.model.workgroup.Task task: tasks)
        {
            domainTasks.add(new Task(task));
        }

        return domainTasks;
    }

    /*
     * Checks that the caller is an admin or the owner, unless the caller is a service process user.
     *
     * Create a single subscription task and associate it to the
     * specified subscription. Returns the id of the created task.
     */
    @Override
    @Transactional
    public int createSubscriptionTask(@Nonnull IAuthenticatedUser authUser,
                                       int subscribedUserId,
                                       int ownerUserId,
                                       int scheduleId,
                                       int siteId,
                                       int subscriptionId,
                                       int creatorId)
    {
        ITask.TaskType desiredTaskType = ITask.TaskType.SingleSubscriptionTask;

        if (!authUser.isServiceProcessUser())
        {
            if (!isAdminOrOwner(authUser, ownerUserId))
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "No permission to create subscription task.");
        }

        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        if (schedule == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
        }

        com.elverel.model.workgroup.Task.ObjectType objectType = null;
        // Passing a null object type with subscriptionId as the object id is how the subscription
        // is tied to the task here.
        com.elverel.model.workgroup.Task task = createTaskEntity(siteId, desiredTaskType, objectType, subscriptionId, schedule, schedule.getPriority(), null);
        task.setCreatorId(creatorId);
        // persist assigns the id that the return statement reads, so it must come before getId.
        m_taskDao.persist(task);
        S_LOGGER.info("Created task for subscription id " + subscriptionId);
        return task.getId();
    }

    /**
     * Creates an extract task without extra arguments.
     */
    @Override
    @Transactional
    public ITask createExtractTask(@Nonnull IAuthenticatedUser actualUser,
                                        int scheduleId,
                                        @Nonnull ITask.TaskType type,
                                        @Nonnull ITask.TargetType targetType,
                                        int targetId,
                                        int siteId)
    {
        // Delegates with null optional arguments, so no published connection argument matching
        // takes place.
        return createExtractTask(actualUser, scheduleId, type, targetType, targetId, siteId, null);
    }

    /**
     * Creates an extract task, or returns the existing task if one already matches.
     */
    @Override
    @Transactional
    public ITask createExtractTask(@Nonnull IAuthenticatedUser actualUser,
                                        int scheduleId,
                                        @Nonnull ITask.TaskType type,
                                        @Nonnull ITask.TargetType targetType,
                                        int targetId,
                                        int siteId,
                                        @Nullable List<Object> optionalArgs)
    {
        // Rejects a null target type before fromTargetType and the personal space check would use
        // it.
        Preconditions.checkNotNull(targetType);

        // Get the object type that's needed by the task entity from the target type that's defined in the task domain.
        com.elverel.model.workgroup.Task.ObjectType objectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType);


        // The container lookup below runs as the site's service process user rather than the
        // caller.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Extract refreshes of datasources and workbooks in a personal space cannot be scheduled.
        if ((targetType == ITask.TargetType.Datasource ||
             targetType == ITask.TargetType.Workbook) &&
            (type == ITask.TaskType.RefreshExtractTask ||
                    type == ITask.TaskType.RefreshExtractViaBridgeTask))
        {
            // getContentTypeFromTargetType is only reached for Datasource or Workbook here, so the
            // content type is always one of those two.
            IContainer container = m_locationService.getContainerForContent(serviceProcessUser, new ContentParams(targetId, getContentTypeFromTargetType(targetType)));
            if (container != null && container.getContainerType() == ContainerType.PERSONAL_SPACE)
            {
                throw new ForbiddenOperationException(SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_PERSONAL_SPACE_CONTENT);
            }
        }

        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        if (schedule == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
        }
        // A schedule whose action does not accept this task type throws before any task lookup or
        // write.
        checkScheduleActionMatchTaskType(schedule, type);
        // Returns an existing task on the same schedule with the same type and target instead of
        // adding a duplicate; may throw if a different extract type already exists there.
        ITask task = findExistingTask(scheduleId, type, targetType, targetId, optionalArgs);
        if(task != null)
        {
            return task;
        }

        // New tasks take the schedule's priority; the creator is the caller's user id and the
        // creation is audited under the caller's user.
        com.elverel.model.workgroup.Task workgroupTask = createTaskEntity(siteId, type, objectType, targetId, schedule, schedule.getPriority(), optionalArgs);
        workgroupTask.setCreatorId(actualUser.getUserId());
        m_taskDao.persist(workgroupTask);
        m_auditService.auditCreateUserTask(actualUser.getUser().getId(), workgroupTask.getId());
        return new Task(workgroupTask);

    }

    // Any target type other than Datasource maps to WORKBOOK, so it must only be called for those
    // two types.
    private ContentType getContentTypeFromTargetType(ITask.TargetType targetType)
    {
        if (targetType == ITask.TargetType.Datasource)
        {
            return ContentType.DATASOURCE;
        }
        else
        {
            return ContentType.WORKBOOK;
        }
    }

    @Override
    @Transactional
    public void createActiveDirectorySyncTask(@Nonnull IAuthenticatedUser authenticatedUser, int scheduleId)
    {
        ITask.TaskType taskType = ITask.TaskType.EnqueueActiveDirectoryGroupsSyncTask;
        // Only service process and system admin users should be updating the Active Directory groups sync schedule.
        if (!authenticatedUser.isServiceProcessUser() && !authenticatedUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        if (schedule == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
        }
        checkScheduleActionMatchTaskType(schedule, taskType);
        // Check if an ActiveDirectory group sync task already exists for the schedule.
        List<com.elverel.model.workgroup.Task> tasksForSchedule = m_taskDao.findBySchedule(schedule);
        // Linear scan over every task on the schedule; any task of the same type counts, whatever
        // its state.
        for (com.elverel.model.workgroup.Task task : tasksForSchedule)
        {
            if (task.getType() == taskType)
            {
                return;
            }
        }
        com.elverel.model.workgroup.Task workgroupTask = createTaskEntity(
                null,
                taskType,
                null,
                null,
                schedule,
                schedule.getPriority(),
                null);
        m_taskDao.persist(workgroupTask);
    }

    /**
     * Runs an extract refresh for a workbook created from a starter template.
     */
    @Override
    @Transactional
    public IBackgroundJob runStartersExtractTask(@Nonnull IAuthenticatedUser user,
                                                 int workbookId,
                                                 String workbookTitle,
                                                 int siteId,
                                                 @Nullable Integer credentialsId)
    {
        StartersExtractTaskArguments args = new StartersExtractTaskArguments();
        args.setCredentialsId(credentialsId);
        return runExtractTask(user, ITask.TaskType.TemplateCreationRefreshExtractTask,
                ITask.TargetType.Workbook, workbookId, workbookTitle, siteId, null, args);
    }

    /**
     * Run an on demand extract task immediately with the default priority
     * @param actualUser User making the request
     * @param taskType An enumeration to indicate the kind of refresh the task performs
     * @param targetType An enumeration to indicate if the extract task is for a datasource or a workbook
     * @param targetId Id of the datasource or workbook the extract task belongs to
     * @param targetName name of the datasource or workbook the extract task belongs to
     * @param siteId id of the site that the datasource or workbook belong to
     */
    public IBackgroundJob runExtractTask(IAuthenticatedUser actualUser, ITask.TaskType taskType, ITask.TargetType targetType,
                                          int targetId, String targetName, int siteId)
    {
        ExtractTaskArguments args = new ExtractTaskArguments();
        return runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, null, args);
    }

    public IBackgroundJob runExtractTask(IAuthenticatedUser actualUser, ITask.TaskType taskType, ITask.TargetType targetType,
                                          int targetId, String targetName, int siteId, List<Object> extractOperationArgs)
    {
        // Same as above but forwards the extract operation arguments, which createTaskEntity
        // stores on the task entity when the list is not empty.
        ExtractTaskArguments args = new ExtractTaskArguments();
        return runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, null, args, extractOperationArgs);
    }

    // Builds a task entity in memory with no schedule and no priority, fills the extract
    // arguments, adds the joined sub ids and the encrypt option, and queues the job at the default
    // run-now priority. Run-now must be enabled on the caller's site.
    public IBackgroundJob runExtractTaskWithExtraInfo(final IAuthenticatedUser actualUser, final ITask.TaskType taskType,
                                 final ITask.TargetType targetType, final int targetId, List<String> subIds, Boolean encrypt, String targetName, final int siteId)
    {
        checkRunNowEnabled(actualUser);
        com.elverel.model.workgroup.Task.ObjectType objectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType);
        final int priority = m_app.getInt("backgrounder.default_run_now_priority");
        // The entity is not persisted here, so the task id put into the arguments is whatever a
        // new entity holds.
        com.elverel.model.workgroup.Task task = createTaskEntity(siteId, taskType, objectType, targetId, null, null, null);
        task.setCreatorId(actualUser.getUserId());

        final ExtractTaskArguments extractArgs = new ExtractTaskArguments();
        updateExtractTaskArguments(extractArgs, task, targetName, actualUser);

        // Example: sub ids ["a","b"] become "a<b"; a null or empty list sets the option to null.
        String subIdOption = (subIds == null || subIds.isEmpty() ? null : StringUtils.join(subIds, getFieldDelimiter()));
        extractArgs.setSubIdsOption(subIdOption);
        extractArgs.setEncryptOption(encrypt);

        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(actualUser, task, priority, targetName, extractArgs));
    }

    @Override
    @Transactional
    public IBackgroundJob runExtractTask(IAuthenticatedUser currentUser, ITask.TaskType taskType,
            ITask.TargetType targetType, int targetId, String title, int siteId, Integer priority,
            String materializedCalcOption)
    {
        ExtractTaskArguments args = new ExtractTaskArguments();
        args.setMaterializedCalcOption(materializedCalcOption);

        return runExtractTask(currentUser, taskType, targetType, targetId, title, siteId, priority, args);
    }

    // Forwards with null extract operation arguments.
    private IBackgroundJob runExtractTask(IAuthenticatedUser actualUser, ITask.TaskType taskType, ITask.TargetType targetType,
                                          int targetId, String targetName, int siteId, Integer priority, ExtractTaskArguments extractTaskArgs)
    {
        return  runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, priority, extractTaskArgs, null);
    }

    private IBackgroundJob runExtractTask(final IAuthenticatedUser actualUser, final ITask.TaskType taskType,
                                         final ITask.TargetType targetType, final int targetId, String targetName, final int siteId,
                                         @Nullable final Integer priority,
                                         final ExtractTaskArguments extractTaskArgs,
                                         @Nullable final List<Object> extractOperationArgs)
    {
        // Fails before any entity is built when run-now is disabled for the caller's site.
        checkRunNowEnabled(actualUser);
        final com.elverel.model.workgroup.Task.ObjectType objectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType);
        final int defaultPriority = m_app.getInt("backgrounder.default_run_now_priority");
        // The entity keeps the priority as passed, possibly null, while the job below gets the
        // default when it is null; example: priority 5 queues at 5, null queues at the configured
        // default.
        final com.elverel.model.workgroup.Task task = createTaskEntity(siteId, taskType, objectType, targetId, null, priority, extractOperationArgs);
        task.setCreatorId(actualUser.getUserId());

        updateExtractTaskArguments(extractTaskArgs, task, targetName, actualUser);

        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(actualUser, task, priority == null ? defaultPriority : priority, targetName, extractTaskArgs));
    }

    @Override
    @Transactional
    public IBackgroundJob runExtractTask(IAuthenticatedUser currentUser, int taskId, String title)
    {
        checkRunNowEnabled(currentUser);

        final int priority = m_app.getInt("backgrounder.default_run_now_priority");
        List<ITask.TaskType> extractsTaskTypes = new ArrayList<>(EXTRACT_TASK_TYPES);
        // CreateExtractsTask is allowed here in addition to the extract types; the copy is made so
        // the shared set is not modified.
        extractsTaskTypes.add(ITask.TaskType.CreateExtractsTask);

        com.elverel.model.workgroup.Task task = findTaskForTaskTypeOperation(currentUser, taskId, extractsTaskTypes);

        ExtractTaskArguments args = new ExtractTaskArguments();
        updateExtractTaskArguments(args, task, title, currentUser);

        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(currentUser, task, priority,
                title, args));
    }

    // Fills in the target, task, site and user of the extract arguments; system admins are resolved to their site user.
    private void updateExtractTaskArguments(ExtractTaskArguments args, com.elverel.model.workgroup.Task task, String targetName, IAuthenticatedUser actualUser)
    {
        // Object types other than Workbook, Datasource and PublishedConnection give a null target
        // type.
        ITask.TargetType targetType = OBJECTTOTARGET.get(task.getObjectType());
        args.setTargetType(targetType);
        args.setTargetId(task.getObjectId());
        args.setTargetName(targetName);
        args.setTaskId(task.getId());

        int userId = actualUser.getUserId();
        // For system admins the site user for the task's site becomes the user id; any failure in
        // that lookup is logged and the caller's own user id is kept.
        if (actualUser.isSystemAdmin())
        {
            try
            {
                userId = m_userService.getSiteUser(actualUser, task.getSiteId(), actualUser.getUser().getSystemUser().getSystemUserId()).getId();
            }
            catch (Exception e)
            {
                S_LOGGER.warn("Error while getting site user. Defaulting to AuthenticatedUser Id", e);
            }
        }

        args.setSiteId(task.getSiteId());
        args.setUserId(userId);
    }

    @Override
    @Transactional
    public IBackgroundJob runFlowWithSpec(IAuthenticatedUser currentUser, int flowRunSpecId)
    {
        checkRunNowEnabled(currentUser);

        // Create a task and add it to the background job queue
        com.elverel.model.workgroup.Task wgTask = createTaskEntity(currentUser.getSiteId(), ITask.TaskType.RunFlowTask,
                com.elverel.model.workgroup.Task.ObjectType.FlowRunSpec, flowRunSpecId, null, null, null);
        wgTask.setCreatorId(currentUser.getUserId());
        AbstractWorker worker = m_workerRegistry.getWorker(BackgroundJobType.RunFlow);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(wgTask, true));

        m_auditService.auditRunFlow(currentUser.getUserId(), flowRunSpecId);

        return job;
    }

    @Override
    @Transactional
    public IBackgroundJob runFlowTask(IAuthenticatedUser currentUser, int taskId)
    {
        checkRunNowEnabled(currentUser);

        com.elverel.model.workgroup.Task task = this.findTaskForTaskTypeOperation(currentUser, taskId,
                Arrays.asList(ITask.TaskType.RunFlowTask));

        BackgroundJobType jobType = task.getType().getBackgroundJobType();
        AbstractWorker worker = m_workerRegistry.getWorker(jobType);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(task, true));

        int flowRunSpecId = task.getObjectId();
        m_auditService.auditRunFlow(currentUser.getUserId(), flowRunSpecId);

        return job;
    }

    @Override
    @Transactional
    public IBackgroundJob runLinkedTask(IAuthenticatedUser currentUser, int taskId)
    {
        if (!isLinkedTasksEnabled(currentUser.getSiteId())) {
            S_LOGGER.info("Attempted to run linked task with linked tasks unavailable, skipping.");
            return null;
        }

        checkRunNowEnabled(currentUser);

        // Only LinkedTaskKickoffTask is accepted; other types or tasks on another site yield task
        // not found. No audit entry is written for this run.
        com.elverel.model.workgroup.Task task = this.findTaskForTaskTypeOperation(currentUser, taskId,
                Arrays.asList(ITask.TaskType.LinkedTaskKickoffTask));

        BackgroundJobType jobType = task.getType().getBackgroundJobType();
        AbstractWorker worker = m_workerRegistry.getWorker(jobType);
        IBackgroundJob job = worker.addTaskToBackgroundJobQueueAndReturnJob(new Task(task, true));

        return job;
    }

    /**
     * Helper method for creating a task. Creates a {@link com.elverel.model.workgroup.Task} entity
     * and updates all of its fields.
     *
     * @param siteId the site id
     * @param taskType the type of task
     * @param targetType the object the task refers to (for extract tasks this indicates whether the target is a workbook or datasource)
     * @param targetId the object id of the object that the task refers to
     * @param schedule the schedule that will run the task, may be null
     * @param priority the priority of the task
     * @param args arguments stored in the task; only set when not empty
     * @return the task itself as a {@link com.elverel.model.workgroup.Task}
     */
    private com.elverel.model.workgroup.Task createTaskEntity(Integer siteId, ITask.TaskType taskType, com.elverel.model.workgroup.Task.ObjectType targetType,
                                                         Integer targetId, com.elverel.model.workgroup.Schedule schedule, Integer priority, List<Object> args)
    {
        com.elverel.model.workgroup.Task task = new com.elverel.model.workgroup.Task();

        task.setSiteId(siteId);
        task.setObjectId(targetId);
        task.setObjectType(targetType);
        task.setPriority(priority);
        // A null schedule leaves the entity's schedule unset, which is how the run-now paths build
        // unscheduled tasks.
        if (schedule != null)
        {
            task.setSchedule(schedule);
        }
        if (args != null && !args.isEmpty()) {
            task.setArgs(args);
        }
        // Each call draws a fresh random UUID, so two tasks built from identical inputs still get
        // different luids.
        task.setLuidUUID(UUID.randomUUID());
        task.setType(taskType);
        // New tasks always start ACTIVE, enabled, with no failures (as the entity's other constructor makes them):
        // the task lookups take active tasks only.
        task.setState(ITask.TaskState.ACTIVE);
        task.setActive(true);
        task.setConsecutiveFailureCount(0);
        return task;
    }

    @Override
    @Transactional
    public void setEnabledStatusForSchedule(IAuthenticatedUser currentUser, int id, boolean isEnabled)
    {
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only Administrators can enable or disable schedules.");
        }

        final com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(id);

        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule with id " + id + " could not be found.");
        }

        schedule.setActive(isEnabled);
        m_auditService.auditSetScheduleEnabledStatus(currentUser.getUser().getId(), new Schedule(schedule), isEnabled);
    }

    @Override
    @Transactional
    public ITask findTaskById(int taskId)
    {
        final com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);

        return new Task(task);
    }

    @Override
    @Transactional
    public ITask gentlyFindTaskById(int taskId)
    {
        final com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);

        return task != null ? new Task(task) : null;
    }

    // Ids with no task are absent from the map; Collectors.toMap throws IllegalStateException if
    // the DAO returns the same task id twice.
    public Map<Integer, ITask> findTasksById(Set<Integer> taskIds)
    {
        return m_taskDao.findByIds(taskIds)
                .stream()
                .collect(Collectors.toMap(com.elverel.model.workgroup.Task::getId, Task::new));
    }

    @Override
    @Transactional
    public ITask findTaskBySiteIdAndLuid(int siteId, String luid)
    {
        @SuppressWarnings("deprecation")
        final com.elverel.model.workgroup.Task task = m_taskDao.findBySiteIdAndLuid(siteId, luid);

        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task was not found.");
        }

        return new Task(task);
    }

    @Override
    @Transactional
    public ITask findTaskBySiteIdAndLuidIncludingInactive(int siteId, String luid)
    {
        final com.elverel.model.workgroup.Task task = m_taskDao.findBySiteIdAndLuidIncludingInactive(siteId, luid);

        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task was not found.");
        }

        return new Task(task);
    }

    // Delegates directly to the background job service with the caller.
    public IBackgroundJob getBackgroundJobById(IAuthenticatedUser user, int jobId) {
        return m_backgroundJobService.findById(user, jobId);
    }

    // Only an authenticated service process user, as judged by the authorization service, may
    // fetch jobs in bulk.
    public Map<Integer, IBackgroundJob> getBackgroundJobsByIds(IAuthenticatedUser user, Collection<Integer> jobIds) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }

        return m_backgroundJobService.findByIds(jobIds);
    }

    // A null collection id yields null, so the caller falls back to another serial id source.
    public Integer calculateSerialCollectionId(Integer scheduleSerialCollectionId, long siteId) {
        if (scheduleSerialCollectionId == null) {
            return null;
        }

        long returnId;
        // Example with restriction on: collection 3, site 2 gives (5 * 6) / 2 + 2 = 17; collection
        // 2, site 3 gives 15 + 3 = 18, so swapping the two never collides. The long result is
        // narrowed to int by the cast.
        if (m_restrictSerialCollectionsToSiteLevel) {
            // Cantor pairing of the collection id and the site id, so that ids of
            // different sites never collide.
            returnId = (scheduleSerialCollectionId + siteId) * (scheduleSerialCollectionId + siteId + 1L) / 2L
                    + siteId;
        } else {
            // With restriction off, the same collection id is shared by jobs of every site.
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
        // The job type comes from the task type, so the task type must map to a background job
        // type.
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(task.getType().getBackgroundJobType());

        builder.withPriority(taskPriority);
        com.elverel.model.workgroup.Task.ObjectType taskObjectType = task.getObjectType();
        // Any other object type throws IllegalArgumentException before parameters are built.
        Preconditions.checkArgument(taskObjectType == com.elverel.model.workgroup.Task.ObjectType.Workbook
            || taskObjectType == com.elverel.model.workgroup.Task.ObjectType.Datasource
            || taskObjectType == com.elverel.model.workgroup.Task.ObjectType.PublishedConnection);

        com.elverel.model.workgroup.Schedule schedule = task.getSchedule();
        builder.withTitle(title);
        builder.withSubtitle(task.getObjectType().toString());

        Integer jobSiteId = task.getSiteId();
        Integer serialCollectionId;
        // A schedule with a serial collection gives the collection-based id; run-now tasks have no
        // schedule and get an id generated from site, content type and object id instead.
        if (schedule != null && schedule.getSerialCollectionId() != null) {
            serialCollectionId = calculateSerialCollectionId(schedule.getSerialCollectionId(), jobSiteId);
        } else {
            serialCollectionId = PublishedContentJobSerialIdGenerator.generate(jobSiteId, OBJECTTOCONTENT.get(taskObjectType), task.getObjectId());
        }

        if (serialCollectionId != null) {
            builder.withSerialCollectionId(serialCollectionId);
        }

        // A null site id leaves the site unset on the job, as for siteless tasks.
        if (jobSiteId != null) {
            builder.withSiteId(jobSiteId);
        }

        // Published connection jobs use the task's stored arguments instead of the
        // ExtractTaskArguments; with no stored arguments an error is logged and null is returned.
        if (taskObjectType == com.elverel.model.workgroup.Task.ObjectType.PublishedConnection) {
            if (task.getArgs() == null) {
                S_LOGGER.error("Missing arguments for pconn");
                return null;
            }

            builder.withArgs(task.getArgs().toArray());
        } else {
            builder.withArgs(args.toArguments().toArray());
        }

        // The job's language and locale follow the caller's system user preference, resolved to an
        // effective locale by the internationalization service.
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
        // The creator is the user id placed in the arguments, which for system admins is the
        // resolved site user.
        builder.withCreatorId(args.getUserId());
        builder.withRunNow(true);

        return builder.build();
    }

    /**
     * Checks if the current site is able to have flows scheduled
     * @param user the user who is trying to schedule something
     */
    private void ensureSiteCanScheduleFlows(IAuthenticatedUser user) {
        // The site setting is only consulted when the named feature is active; with the feature
        // off, flows can be scheduled on any site.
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
        // An absent property counts as false, so scheduling stays allowed unless the property is
        // set to true.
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

    @Override
    @Transactional
    public void setScheduleName(IAuthenticatedUser currentUser, int scheduleId, String scheduleName)
    {
        if (!currentUser.isSystemAdmin()) {
            PermissionDeniedException ex =
                    new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                            "Current user does not have permissions to update schedules");
            ex.withTableauErrorSource(TableauErrorSource.Client);
            throw ex;
        }
        // Blank names throw InvalidScheduleNameException and names over 255 characters after
        // trimming are rejected.
        scheduleName = getTrimmedName(scheduleName);

        if (m_scheduleDao.findByName(scheduleName) != null) {
            throw new ScheduleNameExistsException(SchedulingErrorCode.SCHEDULING_NAME_ALREADY_EXISTS,
                    "Schedule with name " + scheduleName + " already exists, cannot create.");
        }

        final com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        if (schedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    "Schedule " + scheduleId + " could not be found.");
        }

        schedule.setName(scheduleName);
    }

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
    // A name held by this same schedule is allowed, so updating other fields without renaming
    // passes.
    if (existingSchedule != null && existingSchedule.getId().intValue() != scheduleId) {
      throw new ScheduleNameExistsException(SCHEDULING_NAME_ALREADY_EXISTS, "Schedule with name " + name + " already exists, cannot use this name for update.");
    }

    // When the name lookup found a schedule its id equals scheduleId, so it is reused instead of a
    // second lookup.
    com.elverel.model.workgroup.Schedule schedule = existingSchedule == null ? m_scheduleDao.findById(scheduleId) : existingSchedule;
    if (schedule == null) {
      throw new NotFoundException(SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
    }

    // Validation runs after the lookups, so an unknown id is reported before bad attributes.
    checkScheduleAttributes(scheduleAttributes);

    ScheduleFrequency scheduleFrequency = scheduleAttributes.getFrequency();
    schedule.setName(name);
    schedule.setPriority(scheduleAttributes.getPriority());
    schedule.setScheduleType(scheduleFrequency.getScheduleType());
    schedule.setStartAtMinute(scheduleFrequency.getStartTime());
    if (scheduleAttributes.isActive() != null) {
      schedule.setActive(scheduleAttributes.isActive());
    }

    // Throws if linked tasks are requested on a non-parallel schedule while the feature flag is
    // on, before the time and serial collection changes below.
    setLinkedTaskEnabledOnSchedule(authUser, schedule, scheduleAttributes);
    // Also recomputes the next run time from the new frequency.
    updateScheduleTime(scheduleAttributes, schedule);

    // If this schedule is not set to run in parallel mode and has no serial collection yet,
    // we must set it up with its own serial collection
    boolean parallel = scheduleAttributes.isParallel();
    // Switching to serial creates and persists a new collection; a schedule that is already serial
    // keeps its existing collection.
    if (!parallel && schedule.getSerialCollectionId() == null) {
      SerialCollection serialCollection = new SerialCollection();
      m_serialCollectionDao.persist(serialCollection);
      schedule.setSerialCollectionId(serialCollection.getId());
    }
    // But if we are setting this schedule to run in parallel mode and it was originally part of a serial collection,
    // we must remove it from that collection
    else if (parallel && schedule.getSerialCollectionId() != null) {
      // Switching to parallel removes the collection row and clears the id; parallel schedules
      // without a collection are left alone.
      SerialCollection serialCollection = m_serialCollectionDao.findById(schedule.getSerialCollectionId());
      m_serialCollectionDao.remove(serialCollection);
      schedule.setSerialCollectionId(null);
    }

    // Audited after all changes so the audit snapshot shows the new values.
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
    if (schedule == null) {
      throw new NotFoundException(SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
    }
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
    // Tasks are removed before the schedule so no task is left pointing at a deleted schedule.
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

  /**
   * Convenience method for deleting tasks. Note that this does not audit!
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @Override
  public void deleteTaskUsingParams(IAuthenticatedUser authUser, TaskFilterParams filterParams) {
    // Deletes with the validated params, but the debug log prints the params as the caller passed
    // them, so a site admin's log line may show a null site id.
    TaskFilterParams validParams = validateUserPermissionsForTasksOnSite(authUser, filterParams);
    boolean hasFlows = m_app.getBool("features.MaestroServerV1");
 
    S_LOGGER.debug("deleteTaskUsingParams: site_id: {}, taskTypes:{}, obj_id:{}, ids:{}",
        filterParams.getSiteId(),
        filterParams.getTaskTypes(),
        filterParams.getObjectId(), filterParams.getIds());
    // The flag under MAESTRO_SERVER_V1's key is passed so the DAO knows whether flow tasks are in
    // scope; the returned count is only logged.
    int deleted = m_taskDao.deleteTasks(validParams, hasFlows);
    S_LOGGER.info("{} tasks deleted from DB", deleted);
  }

    // After the site scoping, a schedule id filter must name an existing schedule or
    // NotFoundException is thrown before the task query.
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

    // Example: moving a task to a new schedule with a different extract type changes its type; a
    // non-extract type throws ForbiddenOperationException before the schedule is set.
    if (taskType != origTaskType) {
      if (!EXTRACT_TASK_TYPES.contains(taskType)) {
        throw new ForbiddenOperationException(SCHEDULING_INVALID_SCHEDULED_ACTION);
      }

      task.setType(taskType);
    }

    // Checked with the requested type, so a type change and a schedule change are validated
    // together.
    checkScheduleActionMatchTaskType(schedule, taskType);

    com.elverel.model.workgroup.Task.ObjectType origType = task.getObjectType();
    task.setSchedule(schedule);

    if (origType == com.elverel.model.workgroup.Task.ObjectType.Workbook) {
      m_auditService.auditUpdateWorkbookTask(authUser.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
    } else if (origType == com.elverel.model.workgroup.Task.ObjectType.Datasource) {
      m_auditService.auditUpdateDatasourceTask(authUser.getUser().getId(), new com.elverel.domain.backgroundjobs.Task(task));
    }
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

    // Validates attributes, fills a new entity with a random luid, trimmed name, flags and times,
    // attaches a new serial collection unless parallel, and sets the linked task flag.
    // Self-service schedules go through findOrCreateSelfServiceSchedule, which may return a
    // different entity than the one built here.
    private com.elverel.model.workgroup.Schedule createScheduleEntity(IAuthenticatedUser loggedInUser,
                                                                              ScheduleAttributes scheduleAttributes) {
        checkScheduleAttributes(scheduleAttributes);

        com.elverel.model.workgroup.Schedule schedule = new com.elverel.model.workgroup.Schedule();

        // a new schedule gets a fresh random LUID, as a new task does
        schedule.setLuid(UUID.randomUUID().toString());
        schedule.setName(getTrimmedName(scheduleAttributes.getName()));
        if (scheduleAttributes.isActive() != null) {
            schedule.setActive(scheduleAttributes.isActive());
        } else {
            // Active defaults to true when the attributes leave it null.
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

        // The collection is persisted first so its generated id can be stored on the schedule.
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

  private void setLinkedTaskEnabledOnSchedule(
      IAuthenticatedUser user,
      com.elverel.model.workgroup.Schedule schedule,
      ScheduleAttributes scheduleAttributes
  ) {

    // With the global flag off the schedule's linked task field is left untouched and no parallel
    // rule is enforced.
    if (!isLinkedTasksFeatureFlagEnabled()) {
      return;
    }

    boolean linkedTaskVersion2Enabled = scheduleAttributes.isEnabledForLinkedTasks();

    // Example: linked tasks requested on a serial schedule throws IllegalArgumentException; on a
    // parallel schedule the flag is stored.
    if (linkedTaskVersion2Enabled && !scheduleAttributes.isParallel()) {
      throw new IllegalArgumentException("Linked task enabled schedule must be parallel");
    }

    schedule.setEnabledForLinkedTasks(linkedTaskVersion2Enabled);
  }

  private void auditSetLinkedTasksEnabledOnSchedule(
      IAuthenticatedUser user,
      com.elverel.model.workgroup.Schedule schedule,
      ScheduleAttributes scheduleAttributes
  ) {

    // Mirrors the flag gate in setLinkedTaskEnabledOnSchedule, so an audit entry is only written
    // when the field could have been set.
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

  // Copies end minute, interval and day masks from the frequency, then computes the next run time
  // from the schedule as it now stands. It must run after the other fields are set, since
  // computeRunNextAt reads them from the wrapped schedule.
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

    // The current time is taken in the GUI time zone, and the same zone is passed to
    // computeRunNextAt.
    TimeZone tz = m_timeZoneService.getGUITimeZone();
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

  private void checkScheduleAttributes(final ScheduleAttributes scheduleAttributes) {
    Preconditions.checkNotNull(scheduleAttributes);
    // Self-service schedules skip every check below, including priority and name-independent time
    // checks.
    if (scheduleAttributes.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) return;
    ScheduleFrequency scheduleFrequency = scheduleAttributes.getFrequency();
    IScheduleRecurrence.ScheduleType type = scheduleFrequency.getScheduleType();
    checkPriority(scheduleAttributes.getPriority());
    checkStartTime(scheduleFrequency.getStartTime());
    // End time and interval are only required for HOURLY, weekdays only for WEEKLY and a day of
    // month only for MONTHLY.
    checkEndTime(type, scheduleFrequency.getEndTime());
    checkMinutes(type, scheduleFrequency.getRecurrenceMinuteInterval());
    checkDaysOfWeek(type, scheduleFrequency.getRecurrenceDaysOfWeek());
    checkDayOfMonth(type, scheduleFrequency.getDayOfMonth());
  }

  private void checkPriority(int priority) {
    // Example: priority 50 passes; 0 and 101 throw.
    if (priority < PRIORITY_MIN || priority > PRIORITY_MAX) {
      throw new InvalidSchedulePriorityException(
              SchedulingErrorCode.SCHEDULING_PRIORITY_VALUE_INVALID,
              "priority has to be between 1 and 100"
      );
    }
  }

  private void checkStartTime(int time) {
    // Example: 0 and 1439 pass; -1 and 1440 throw.
    if (time < 0 || time >= TWENTYFOUR_HOURS_IN_MINUTES) {
      throw new InvalidParameterException(
              SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID,
              "start time has to be between 0 and 1439"
      );
    }
  }

  private void checkEndTime(IScheduleRecurrence.ScheduleType scheduleType, Integer time) {
    if (scheduleType == IScheduleRecurrence.ScheduleType.HOURLY) {
      // A null end time is rejected only for HOURLY schedules; other types accept any value,
      // including null.
      if (time == null || time < 0
              || time >= TWENTYFOUR_HOURS_IN_MINUTES) {
        throw new InvalidParameterException(
                SchedulingErrorCode.SCHEDULING_END_TIME_VALUE_INVALID,
                "end time has to be between 0 and 1439"
        );
      }
    }
  }

  private void checkMinutes(IScheduleRecurrence.ScheduleType scheduleType, Integer minutes) {
    if (scheduleType == IScheduleRecurrence.ScheduleType.HOURLY) {
      // Example: 15 and 720 pass for HOURLY; 10 or 721 throw.
      if (minutes == null || minutes < MINUTES_MIN
              || minutes > TWELVE_HOURS_IN_MINUTES) {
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
      // An empty set is rejected like null, so WEEKLY needs at least one day.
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
    // Only MONTHLY requires a day of month; other types accept null.
    if (scheduleType == IScheduleRecurrence.ScheduleType.MONTHLY && dayOfMonth == null) {
      throw new InvalidParameterException(
              SchedulingErrorCode.SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_MISSING,
              "recurrence day of month must be present"
      );
    }
  }

  private String getTrimmedName(final String name) {
    // if the name is null, empty string, or made up of
    // whitespace characters then this is an invalid name.
    if (StringUtils.isBlank(name)) {
      throw new InvalidScheduleNameException(
              SchedulingErrorCode.SCHEDULING_NAME_EMPTY,
              "name cannot be empty"
      );
    }

    // Example: "  Nightly  " becomes "Nightly"; surrounding spaces do not count against the 255
    // character limit.
    String trimmedName = name.trim();
    if (UnicodeUtils.getUnicodeCharacterCount(trimmedName) > MAX_NAME_LENGTH) {
      throw new InvalidScheduleNameException(
              SchedulingErrorCode.SCHEDULING_NAME_TOO_LONG,
              "name cannot have more than 255 characters"
      );
    }
    return trimmedName;
  }

  // Site and system admins only. Every task on the named schedule that has a worker is marked
  // run-now and handed to that worker; the returned count includes tasks whose enqueue threw,
  // since it is incremented before the try.
  public int runSchedule(IAuthenticatedUser user, String scheduleName) {
    if (user.isSystemAdmin() || user.isSiteAdmin()) {
      com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findByName(scheduleName);

      if (schedule == null) {
        throw new NotFoundException(
            SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
            "Schedule '" + scheduleName + "' not found."
        );
      }

      // AD sync schedules can be run only by system admins; site admins get
      // PermissionDeniedException.
      if (ISchedule.ScheduledAction.AD_SYNC.equals(schedule.getScheduledAction()) && !user.isSystemAdmin()) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "Only a system admin can run the Active Directory Sync Action"
        );
      }
      // Self-service schedules cannot be run here and throw ForbiddenOperationException.
      if (schedule.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) {
        throw new ForbiddenOperationException(
            SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_SELF_SERVICE_SCHEDULES,
            "Running a Self Service Schedule is not supported."
        );
      }

      int taskCount = 0;
      // System admins get tasks from every site on the schedule; site admins only tasks on their
      // own site.
      for (ITask task : getTasks(user, schedule)) {
        AbstractWorker worker = null;
        BackgroundJobType bgJobType = task.getType().getBackgroundJobType();

        worker = m_workerRegistry.getWorker(bgJobType);

        // The run-now mark is set on the domain task before the worker check, so tasks skipped for
        // lack of a worker are still marked.
        task.setRunNow(true);

        if (worker == null) {
          S_LOGGER.info("There are no defined workers for the job type " + bgJobType.getJobType());
          continue;
        }
        taskCount++;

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

    // The DAO filters by site, defined-by, action types and task types.
    final Collection<com.elverel.model.workgroup.Schedule> scheduleList = m_scheduleDao.getSchedulesInUseBySite(
        siteId,
        definedBy,
        scheduleActionTypes,
        taskTypes
    );
    // Collections2.transform returns a lazy view, so each schedule is wrapped again on every
    // iteration of the result.
    return Collections2.transform(scheduleList, this::convertToISchedule);
  }

  @Transactional(propagation = Propagation.REQUIRED)
  @Override
  public void updateScheduleInUseBySiteToSelfServiceSchedules(int siteId, Map<Integer,Integer> scheduleUpdateMap, Collection<Integer> scheduleActionTypes,
                                                   Collection<String> taskTypes) {
    Preconditions.checkNotNull(scheduleUpdateMap);
    // One DAO update per map entry, keyed by original schedule id with the new schedule id as
    // value; an empty map does nothing.
    scheduleUpdateMap.forEach((originalId, newId) -> m_scheduleDao.updateScheduleInUseBySiteToSelfServiceSchedules(siteId, originalId, newId, scheduleActionTypes, taskTypes));
  }

  @Override
  @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
  public Collection<ISchedule> getSchedulesForIds(IAuthenticatedUser authUser, Set<Integer> scheduleIds) {
    // Null ids throw before the permission check; an empty set passes and returns an empty list
    // without querying.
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
    // Only site or system admins pass; the schedule is then looked up by id and wrapped.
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
    // Only the service process user may change a task's active flag; the DAO sets it by id.
    if (!authUser.isServiceProcessUser()) {
      throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authUser.getUserId() + " is not allowed.");
    }

    m_taskDao.setActiveById(taskId, active);
  }

    @Override
    @Transactional
    public void updateTaskRunTimeSecondsById(final IAuthenticatedUser user, final int taskID, final int taskRunTimeSeconds) {
        Preconditions.checkNotNull(user);

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed.");
        }

        // Example: extra timeout 1800 and query limit 7200 give an upper bound of 27000 seconds.
        final int maxRunTimeUpperBound = 3 * (m_app.getInt("backgrounder.extra_timeout_in_seconds") + m_app.getInt("backgrounder.querylimit"));

        if (taskRunTimeSeconds < 0) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_RUN_TIME_SECONDS_INVALID, "Task run time " + taskRunTimeSeconds + " can't be smaller than 0.");
        }

        if (taskRunTimeSeconds > maxRunTimeUpperBound) {
            S_LOGGER.warn("Task run time: " + taskRunTimeSeconds + " exceeds run time upper bound: " + maxRunTimeUpperBound);
        }

        final int  numOfUpdatedRows = m_taskDao.setRunTimeSecondsById(taskID, taskRunTimeSeconds);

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

        final int maxRunTimeUpperBound = 3 * (m_app.getInt("backgrounder.extra_timeout_in_seconds") + m_app.getInt("backgrounder.querylimit"));

        if (taskRunTimeSeconds < 0) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_RUN_TIME_SECONDS_INVALID, "Task run time " + taskRunTimeSeconds + " can't be smaller than 0.");
        }
        if (taskRunTimeSeconds > maxRunTimeUpperBound) {
            S_LOGGER.warn("Task run time: " + taskRunTimeSeconds + " exceeds run time upper bound: " + maxRunTimeUpperBound);
        }
        if (taskQueueTimeSeconds < 0) {
            throw new InvalidParameterException(SchedulingErrorCode.SCHEDULING_QUEUE_TIME_SECONDS_INVALID, "Task queue time " + taskQueueTimeSeconds + " can't be smaller than 0.");
        }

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

        if (!user.isServiceProcessUser() && !user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed.");
        }

        final com.elverel.model.workgroup.Task task = m_taskDao.findById(taskID);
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

        if (subscriptionIds == null || subscriptionIds.size() == 0) {
            return Collections.emptyList();
        }

        @SuppressWarnings("unchecked")
        final List<Integer> allTaskIds = m_taskDao.getAllTaskIds();
        // List.contains scans all task ids for each input id.
        return subscriptionIds.stream().filter(tskId -> !allTaskIds.contains(tskId)).collect(Collectors.toList());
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

  // The service process user always passes; anyone else must be an admin or own the object.
  private void throwIfNotSystemProcessUserOrAdminOrOwner(IAuthenticatedUser user, int objectOwnerId) {
    if (!user.isServiceProcessUser() && !isAdminOrOwner(user, objectOwnerId)) {
      throw new PermissionDeniedException(
              CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              "User " + user.getUserId() + " is not allowed"
      );
    }
  }


    // Example: a non-admin with user id 7 passes for owner 7 and fails for owner 8.
    private boolean isAdminOrOwner(IAuthenticatedUser user, int resourceOwnerId) {
        return (user.isSystemAdmin() || user.isSiteAdmin())
                || resourceOwnerId == user.getUserId();
    }

    // A missing task, a task on another site for non-system admins, and a type outside taskTypes
    // all throw SCHEDULING_TASK_NOT_FOUND, so callers cannot tell the cases apart.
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
    /*
      * return the existing task, or an ITask representing the newly created task
      */
    @Transactional
    public ITask findOrCreateTask(final IAuthenticatedUser user, final Integer siteId, final Integer scheduleId, final ITask.TaskType taskType, final ITask.TargetType objectType, final Integer objectId, final Integer priorityOverride, final List<Object> parameters, final Integer creatorId) {
        if (taskType == null) {
            throw new IllegalArgumentException("Type required to create a task.");
        }
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && (user.getSiteId() != siteId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed");
        }

        final com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule required to create a task.");
        }

        if (taskType == ITask.TaskType.MaterializeViewsTask) {
            checkScheduleActionMatchTaskType(schedule, taskType);
        }

        // findExistingTask returns null when either object field is null, so the both-or-neither
        // check below still runs for that case.
        ITask task = findExistingTask(scheduleId, taskType, objectType, objectId, parameters);
        if (task != null) {
            return task;
        }

        com.elverel.model.workgroup.Task.ObjectType internalObjectType = null;
        // Example: an object type with a null id throws IllegalArgumentException; both null create
        // a task without an object.
        if ((objectType != null) || (objectId != null)) {
            if ((objectType == null) || (objectId == null)) {
                throw new IllegalArgumentException("Object type and ID must be either both null or both non-null.");
            }
            internalObjectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(objectType);
        }

        // Example: override 10 beats a schedule priority of 50; a null override takes the
        // schedule's 50.
        final int priority = ((priorityOverride != null) ? priorityOverride : schedule.getPriority());
        com.elverel.model.workgroup.Task newTask = createTaskEntity(siteId, taskType, internalObjectType, objectId, schedule, priority, parameters);
        newTask.setCreatorId(creatorId);

        m_taskDao.persist(newTask);

        m_auditService.auditCreateUserTask(user.getUser().getId(), newTask.getId());

        task = new Task(newTask);
        return task;
    }

    // Asks the DAO whether an object of the given type exists; types outside the five cases throw
    // IllegalArgumentException.
    private boolean objectTypeExists(Integer objectId, ITask.TargetType objectType) {
        switch (objectType) {
            case Datasource:
                return m_taskDao.existsDataSourceById(objectId);
            case Flow:
                return m_taskDao.existsFlowById(objectId);
            case PublishedConnection:
                return m_taskDao.existsPublishedConnectionById(objectId);
            case Workbook:
                return m_taskDao.existsWorkbookById(objectId);
            case View:
                return m_taskDao.existsViewById(objectId);
            default:
                throw new IllegalArgumentException("Unknown targetType " + objectType);
        }
    }

    // Returns null unless both object type and id are given. For published connections with
    // arguments, the candidates are narrowed to tasks with the same starting items before schedule
    // and type are matched.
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

    // Compares starting item ids as sets split on "<", so order and repeats are ignored. Example:
    // "a<b" matches a task stored with "b<a<a" but not one with "a".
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

    // Returns the first task on the same schedule with exactly the desired type. Example: asking
    // for one extract type where the schedule holds a different extract type for this object
    // throws SCHEDULING_EXTRACT_TASK_EXISTS_FOR_TARGET, unless an exact match appears in the list,
    // which is returned first.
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

    // Two types conflict only when both are extract types, so non-extract tasks never block a new
    // task.
    private boolean doTasksTypesConflict(final ITask.TaskType taskType1, final ITask.TaskType taskType2) {
        return EXTRACT_TASK_TYPES.contains(taskType1) && EXTRACT_TASK_TYPES.contains(taskType2);
    }

    @Override
    @Transactional
    public void setCreatorIdForTask(final IAuthenticatedUser user, final Integer taskId, final Integer creatorId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed");
        }

        final com.elverel.model.workgroup.Task task = m_taskDao.findById(taskId);
        task.setCreatorId(creatorId);
        return;

    }

    @Override
    @Transactional
    public ISchedule getRandomAutoSchedule(final IAuthenticatedUser user) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not allowed");
        }

        final IScheduleRecurrence.ScheduleType autoScheduleType = getConfiguredAutoScheduleType();

        List<com.elverel.model.workgroup.Schedule> matchingAutoSchedules = m_scheduleDao.getActiveSchedulesWithActionAndType(ISchedule.ScheduledAction.AUTO_REFRESH_EXTRACT, autoScheduleType);
        if ((matchingAutoSchedules == null) || matchingAutoSchedules.isEmpty()) {
            S_LOGGER.error(String.format("No auto schedule found of type: %s", autoScheduleType));
            throw new NoAutoScheduleFound();
        }
        return new Schedule(matchingAutoSchedules.get(m_random.nextInt(matchingAutoSchedules.size())));
    }

    @Override
    @Transactional
    public List findTasksBySchedule(final IAuthenticatedUser authenticatedUser, final int scheduleId) {
        throwIfNotSystemAdminOrServiceProcessUser(authenticatedUser);

        final com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);

        final List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findBySchedule(schedule);
        S_LOGGER.info(String.format("Found %d tasks for schedule %s.", tasks.size(), schedule.getName()));

        return tasks.stream().map(Task::new).collect(Collectors.toList());

    }

    @Override
    @Transactional
    public void updateScheduleForSingleSubscriptionTask(final IAuthenticatedUser authenticatedUser, final int currentScheduleId, final int subscriptionId, final int siteId, final int newScheduleId) {
        throwIfNotSystemAdminOrServiceProcessUser(authenticatedUser);

        final com.elverel.model.workgroup.Schedule newSchedule = m_scheduleDao.findById(newScheduleId);
        if (newSchedule == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + newScheduleId + " could not be found.");
        }
        final ITask.TaskType taskType = ITask.TaskType.SingleSubscriptionTask;
        checkScheduleActionMatchTaskType(newSchedule, taskType);

        // Filters by current schedule, task type, subscription id as object id, and site.
        final TaskFilterParams taskFilterParams = new TaskFilterParams.TaskFilterParamsBuilder(currentScheduleId)
            .addTaskType(taskType)
            .setObjectId(subscriptionId)
            .setSiteId(siteId)
            .build();

        final boolean addRunFlowTasks = m_app.getBool("features.MaestroServerV1");
        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findTasks(taskFilterParams, addRunFlowTasks);

        if (tasks.size() == 1) {
            final com.elverel.model.workgroup.Task task = tasks.get(0);
            ITask.TaskType foundTaskType = task.getType();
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

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public int getNumberOfSubscriptionSchedules(final IAuthenticatedUser user) {
        // System admins and the service process user only; the long count is narrowed with
        // toIntExact, which throws if it overflows an int.
        throwIfNotSystemAdminOrServiceProcessUser(user);

        return Math.toIntExact(m_scheduleDao.getNumberOfSubscriptionSchedules());
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setEnableStatusForAllSchedulesForTask(final IAuthenticatedUser user, final String taskType,
            final Boolean enableStatus) {
        // System admins and the service process user only; the DAO sets the status on every
        // schedule for the given task type.
        throwIfNotSystemAdminOrServiceProcessUser(user);
        m_scheduleDao.setEnableStatusForAllSchedulesForTask(taskType, enableStatus);
    }

    @Override
    @Transactional(propagation = org.springframework.transaction.annotation.Propagation.REQUIRED)
    public void deleteTasksByObjectIdAndScheduledAction(final IAuthenticatedUser user, final ITask.TargetType targetType,
            final Integer objectId, final ISchedule.ScheduledAction action) {
        // Maps the target type and deletes by object id and scheduled action; the user argument is
        // not read.
        m_taskDao.deleteTasksByObjectIdAndScheduledAction(com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType), objectId, action);
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED, readOnly = false)
    public void deleteTasksByObjectIdAndTaskType(IAuthenticatedUser user, ITask.TargetType targetType, Integer objectId, Integer objectOwnerId, ITask.TaskType taskType)
    {
        // Ensure we have a valid user and parameters
        Preconditions.checkNotNull(user);

        // Every argument must be non-null, checked before the permission test.
        Preconditions.checkNotNull(targetType);
        Preconditions.checkNotNull(objectId);
        Preconditions.checkNotNull(objectOwnerId);
        Preconditions.checkNotNull(taskType);

        // The owner id is supplied by the caller, and the check passes for admins, the service
        // process user or that owner.
        throwIfNotSystemProcessUserOrAdminOrOwner(user, objectOwnerId);

        // Delete tasks matching parameters.
        m_taskDao.deleteTasksByObjectAndTaskType(com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType), objectId, taskType);
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED)
    public void updateTaskJobTemplateParameters(IAuthenticatedUser authUser, int taskId, List<Object> args, String title, String subtitle)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        // The task is loaded before any permission check, so a missing id gives not found even for
        // callers without rights.
        com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);

        // The service process user skips both the role and the site checks.
        if (!authUser.isServiceProcessUser())
        {
            if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
            {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + authUser.getUserId() + " does not have permissions to updateTaskJobTemplateParameters.");
            }
            if (!isTaskOnUserSite(authUser, task))
            {
                throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + taskId + " could not be found.");
            }
        }

        S_LOGGER.info(String.format("Updating task %d with args[%s], title[%s], subtitle[%s]",
                taskId, args, title, subtitle));

        // Arguments, title and subtitle are all overwritten, so a null in any of them clears that
        // field.
        task.setArgs(args);
        task.setTitle(title);
        task.setSubtitle(subtitle);
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED)
    public void updateTask(IAuthenticatedUser authUser, int taskId, Integer scheduleId, Integer priority, ITask.TargetType targetType, Integer targetId)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null");

        // Both targetType and targetId must be provided or neither of them
        Preconditions.checkArgument((targetType == null) == (targetId == null));

        if(!(authUser.isServiceProcessUser() || authUser.isSystemAdmin() || authUser.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " does not have permissions to updateTask.");
        }

        com.elverel.model.workgroup.Task task = findTaskOrThrowNotFound(taskId);

        if(task.getSiteId() == null || !task.getSiteId().equals(authUser.getSiteId()))
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Unable to find task with task id " + taskId + " on logged on site " + authUser.getSiteId());
        }

        // update the priority value if requested
        if(priority != null)
        {
            checkPriority(priority);
            task.setPriority(priority);
        }

        // update the schedule if requested
        if(scheduleId != null)
        {
            com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(scheduleId);
            if(schedule == null)
            {
                throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + scheduleId + " could not be found.");
            }
            // Scheduled action must match the task type to link the task to the schedule
            checkScheduleActionMatchTaskType(schedule, task.getType());
            task.setSchedule(schedule);
        }

        // update the Object type and id if requested
        if(targetType != null && targetId != null)
        {
            task.setObjectType(com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType));
            task.setObjectId(targetId);
        }
    }

    // Actions outside the five listed, such as AUTO_REFRESH_EXTRACT, accept any task type.
    // Example: a RunFlowTask on an EXTRACT schedule throws SCHEDULING_ACTION_DID_NOT_MATCH as a
    // NotFoundException.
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
    @Transactional(value = "workgroup", readOnly = true, propagation = Propagation.REQUIRED)
    public List<ITask> findTasksByScheduleIdAndTaskObjectIds(IAuthenticatedUser authUser, final int scheduleId, final List<Integer> taskObjectIds)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null.");
        if(!authUser.isServiceProcessUser() && !authUser.isSystemAdmin() && !authUser.isSiteAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " does not have permisions to findTasksByScheduleIdAndSubscriptionIds.");
        }

        List<com.elverel.model.workgroup.Task> tasks = m_taskDao.findByScheduleIdAndTaskObjectIds(scheduleId, taskObjectIds);
        return tasks.stream().map(Task::new).collect(Collectors.toList());
    }

    @Override
    @Transactional(
        propagation = Propagation.REQUIRED,
        readOnly = true,
        noRollbackFor = Exception.class)
    public PageOfItems<ITask> getTasks(
        final IAuthenticatedUser user,
        final PagingParams pagingParams) {
        // Delegates with empty filters and no sort clauses, so all tasks the DAO allows are paged.
        return getTasks(user, FilterParams.EMPTY, Collections.emptyList(), pagingParams);
    }

    @Override
    @Transactional(
        propagation = Propagation.REQUIRED,
        readOnly = true,
        noRollbackFor = Exception.class)
    public PageOfItems<ITask> getTasks(
        final IAuthenticatedUser user,
        final FilterParams filterParams,
        final List<SortOrderClause> sortOrderClauses,
        final PagingParams pagingParams) {
        // System admins and the service process user only. pagingParams must not be null, since
        // its fields are read directly. The page and the count use the same task type, site,
        // schedule and object id filters.
        throwIfNotSystemAdminOrServiceProcessUser(user);
        final FilterParams filters = filterParams == null ? FilterParams.EMPTY : filterParams;
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt(MAX_PAGE_SIZE));
        final int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
        final Integer siteId = filters.getSiteId(user);
        final Integer scheduleId = filters.getIdValue("scheduleId");
        final ITask.TaskType taskType = taskTypeFilter(filters);
        final List<Integer> objectIds = objectIdsFilter(filters);
        final List<ITask> tasks = m_taskDao.getTasks(startIndex, pagingParams.maxItems, sortOrderClauses, taskType, siteId,
            scheduleId, objectIds).stream().map(Task::new).collect(Collectors.toList());
        final int totalCount = Math.toIntExact(m_taskDao.getTaskCountByTaskType(siteId, scheduleId, taskType, objectIds));
        // Example: start 0, 25 tasks, total 30 gives more pages.
        return new PageOfItems<>(tasks, totalCount, startIndex + tasks.size() < totalCount);
    }

    // The filters the callers set: taskType (a task type name), scheduleId, objId (object ids) and siteId.
    private static ITask.TaskType taskTypeFilter(final FilterParams filters) {
        // The filter holds a TaskType enum name; an unknown name makes valueOf throw
        // IllegalArgumentException.
        final String taskType = filters.getEqualsValue("taskType");
        return taskType == null ? null : ITask.TaskType.valueOf(taskType);
    }

    private static List<Integer> objectIdsFilter(final FilterParams filters) {
        final List<String> objectIds = filters.getInValue("objId");
        // Example: " 3", "4 " become [3, 4]; a non-numeric entry throws NumberFormatException.
        return objectIds == null ? null : objectIds.stream().map(String::trim).map(Integer::valueOf).collect(Collectors.toList());
    }

    @Override
    @Transactional(
        propagation = Propagation.REQUIRED,
        readOnly = true,
        noRollbackFor = Exception.class)
    public PageOfItems<ITask> getRunFlowTasks(
        final IAuthenticatedUser user,
        final FilterParams filterParams,
        final List<SortOrderClause> sortOrderClauses,
        final PagingParams pagingParams,
        final EnumSet<ITask.TaskType> additionalTaskTypes) {
        // Same rules as the paged getTasks, with the caller's additional task types passed to both
        // the page and the count queries.
        throwIfNotSystemAdminOrServiceProcessUser(user);
        final FilterParams filters = filterParams == null ? FilterParams.EMPTY : filterParams;
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt(MAX_PAGE_SIZE));
        final int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
        final Integer siteId = filters.getSiteId(user);
        final Integer scheduleId = filters.getIdValue("scheduleId");
        final List<Integer> objectIds = objectIdsFilter(filters);
        final List<ITask> tasks = m_taskDao.getRunFlowTasks(startIndex, pagingParams.maxItems, sortOrderClauses, siteId,
            scheduleId, objectIds, additionalTaskTypes).stream().map(Task::new).collect(Collectors.toList());
        final int totalCount = Math.toIntExact(m_taskDao.getRunFlowTaskCount(siteId, scheduleId, objectIds, additionalTaskTypes));
        return new PageOfItems<>(tasks, totalCount, startIndex + tasks.size() < totalCount);
    }

    @Override
    @Transactional(
        propagation = Propagation.REQUIRED)
    public void deleteTasks(
        final IAuthenticatedUser user,
        final FilterParams filterParams) {
        // System admins and the service process user only; the same four filters as the paged
        // listing select the tasks to delete.
        throwIfNotSystemAdminOrServiceProcessUser(user);
        final FilterParams filters = filterParams == null ? FilterParams.EMPTY : filterParams;
        m_taskDao.deleteTasks(taskTypeFilter(filters), filters.getSiteId(user), filters.getIdValue("scheduleId"),
            objectIdsFilter(filters));
    }

    @Override
    public void cancelJob(IAuthenticatedUser authUser, UUID jobLuid) {
        // The job API feature flag must be on, the luid non-null and the caller a site or system
        // admin. Exactly one job must match the luid; zero gives not found and several give a
        // runtime error. The per-job site check runs before the cancel.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "background_jobs.api.enabled")) {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "cancel job API is disabled.");
        }
        Preconditions.checkArgument(jobLuid != null, "jobLuid must be a non-empty string");
        if (authUser == null || !(authUser.isSystemAdmin() || authUser.isSiteAdmin())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + (authUser == null ? null : authUser.getUserId()) + " does not have permissions to cancelJob.");
        }
        // A single equality filter on the job luid; the two null arguments leave sort and paging
        // unset.
        Collection<FilterParam> filter = new LinkedList<>();
        filter.add(new FilterParam("luidUUID", "eq", jobLuid));
        List<com.elverel.model.workgroup.BackgroundJob> jobsResult = m_backgroundJobDao.getJobs(filter, null, null);
        if (jobsResult.isEmpty()) {
            throw new NotFoundException(
                    SchedulingErrorCode.SCHEDULING_JOB_NOT_FOUND, "Job with LUID '" + jobLuid + "' could not be found.");
        } else if (jobsResult.size() > 1) {
            String errorMsg = "Found more than one({}) job, that matches {}.";
            throw new TableauRuntimeException(errorMsg, new ServerStatusInfo(new TableauErrorCode(0xA15D4D98),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        com.elverel.model.workgroup.BackgroundJob job = jobsResult.get(0);
        verifyPermissionsToCancelJob(authUser, job);
        m_backgroundJobService.cancelJobById(authUser, job.getId(), null);
    }

    /**
     * Check if authUser can cancel the job
     */
    void verifyPermissionsToCancelJob(IAuthenticatedUser authUser, com.elverel.model.workgroup.BackgroundJob job) {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        Preconditions.checkNotNull(job, "job can't be null");
        String jobLuid = job.getLuid();
        // System admin can cancel any jobs.
        if (authUser.isSystemAdmin()) {
            S_LOGGER.debug("System admin permission check pass for " + jobLuid);
            return;
        }
        Integer jobSiteId = job.getSiteId();
        int authUserSiteId = authUser.getSiteId();
        // Site admin can cancel jobs on his/her site.
        if (authUser.isSiteAdmin() && jobSiteId != null && authUserSiteId == jobSiteId) {
            S_LOGGER.debug("Site[{}] admin permission check pass for {}", jobSiteId, jobLuid);
            return;
        }
        S_LOGGER.debug("Site[{}] permission check fail for {}", authUserSiteId, jobLuid);
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + authUser.getUserId() + " does not have permissions to cancelJob " + jobLuid + ".");
    }

    // Shared lookup that turns a missing id into SCHEDULING_TASK_NOT_FOUND.
    private com.elverel.model.workgroup.Task findTaskOrThrowNotFound(final int id) {
        final com.elverel.model.workgroup.Task task = m_taskDao.findById(id);
        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }
        return task;
    }

    private IScheduleRecurrence.ScheduleType getConfiguredAutoScheduleType() {
        if (m_autoScheduleType != null) {
            return m_autoScheduleType;
        }

        // Only the four lowercase values are accepted; for example "Daily" logs an error and
        // throws UnknownAutoScheduleType, and nothing is cached, so the next call reads config
        // again.
        String type = m_app.getString("vizportal.auto_schedule_type");
        switch (type) {
        case "hourly":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.HOURLY;
            break;
        case "daily":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.DAILY;
            break;
        case "weekly":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.WEEKLY;
            break;
        case "monthly":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.MONTHLY;
            break;
        default:
            S_LOGGER.error(String.format("Unknown schedule type: %s", type));
            throw new UnknownAutoScheduleType();
        }

        return m_autoScheduleType;
    }

    @Override
    public List<Object> countActiveCustomSchedules() {
        // Returns the DAO's rows unchanged.
        return m_scheduleDao.countActiveCustomSchedules();
    }

    @Override
    public List<Object> countOrphanCustomSchedules() {
        // Returns the DAO's rows unchanged.
        return m_scheduleDao.countOrphanCustomSchedules();
    }

    @Override
    public List<Object> countCustomJobsCreatedToday() {
        // Returns the DAO's rows unchanged.
        return m_scheduleDao.countCustomJobsCreatedToday();
    }

    @Override
    public List<Object> countCustomJobsCompletedToday() {
        // Returns the DAO's rows unchanged.
        return m_scheduleDao.countCustomJobsCompletedToday();
    }

    // The caller, arguments and type must be non-null and the type one of the three flow
    // encryption job types. The job runs now on the caller's site at the type's default priority
    // with subtitle "flow".
    public IBackgroundJob queueFlowEncryptionJob(final IAuthenticatedUser authUser, final Object[] args, final BackgroundJobType type, final String title) {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        Preconditions.checkNotNull(args, "args should not be null");
        Preconditions.checkNotNull(type, "type should not be null");
        if (!FLOW_ENCRYPTION_JOB_TYPES.contains(type)) {
            throw new IllegalArgumentException("job type " + type + " is invalid");
        }

        final IBackgroundJob retval;
        final BackgroundJobParams backgroundJobParams;

        backgroundJobParams = BackgroundJobParams.builder(type)
                .withArgs(args)
                .withPriority(type.getDefaultPriority())
                .withTitle(title)
                .withSubtitle("flow")
                .withSiteId(authUser.getSiteId())
                .withRunNow(true)
                .build();

        retval = m_backgroundJobService.queueJob(backgroundJobParams);

        return retval;
    }

    /**
     * The field delimiter string is a <. Used to join multiple strings with a less than sign delimiter.
     * (e.g. Schedule.ecd517c4-3bde-4cf7-ac55-656a098002d5 < Task.506f50d9-c9cb-4c9a-929d-66d52b0d9911)
     */
    @Override
    public String getFieldDelimiter() {
        return "<";
    }

    /**
     * The delimitFields method uses apache.common's StringUtils.join to transform string list items into a single delimited string.
     *
     * @param fields The list of strings to join with the field delimiter.
     * @return Joined list of strings that use the appropriate field delimiter.
     */
    @Override
    public String delimitFields(List<String> fields) {
        return StringUtils.join(fields, getFieldDelimiter());
    }

    private void checkRunNowEnabled(final IAuthenticatedUser user) {
        // Shared guard for the run-now paths; it throws SITE_RUN_NOW_DISABLED before any task
        // entity or job is built.
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
    }

    @Override
    public boolean isSchedulingRefreshAllowedOnPublish(int siteId) {
        // Returns false only when the global feature is active and the site also enables
        // self-service refresh schedules; any other combination allows scheduling on publish.
        final boolean selfServiceScheduleForRefreshEnabledForSite =
                m_siteSettingsService.getSiteSettings(siteId).isSelfServiceScheduleForRefreshEnabled();
        final boolean selfServiceRefreshGloballyEnabled =
                m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh", siteId);
        return !selfServiceRefreshGloballyEnabled || !selfServiceScheduleForRefreshEnabledForSite;
    }

    @Override
    @Transactional(value = "workgroup", propagation = Propagation.REQUIRED)
    public void setEnabledLinkedTaskStatusForSchedule(IAuthenticatedUser user,
                                                      int id,
                                                      boolean enabled)
    {
        // Linked tasks must be enabled on the caller's site before the role check. Only system
        // admins may set the flag, only on FLOW schedules, and each change is audited with the
        // requested value.
        if (!isLinkedTasksEnabled(user.getSiteId()))
        {
            throw new UnsupportedOperationException("Not implemented");
        }

        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only Administrators can enable or disable schedules for linked tasks support.");
        }

        // Look up the schedule
        com.elverel.model.workgroup.Schedule schedule = m_scheduleDao.findById(id);

        if (schedule == null)
        {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, "Schedule with id " + id + " could not be found.");
        }

        if (schedule.getScheduledAction() != ISchedule.ScheduledAction.FLOW)
        {
            throw new UnsupportedOperationException("Linked Tasks Status is only supported in Flow schedules");
        }

        schedule.setEnabledForLinkedTasks(enabled);

        // Audit the linked task status change
        m_auditService.auditSetLinkedTaskEnabledStatus(user.getUser().getId(), new Schedule(schedule), enabled);
    }

    private void lambdaUpdateScheduleInUseBySiteToSelfServiceSchedules(final int siteId,
        final Collection scheduleActionTypes, final Collection taskTypes,  final Integer recordsToBeUpdated, final Integer totalRecords) {
        // Forwards its two Integer arguments into the two schedule id positions that the forEach
        // in updateScheduleInUseBySiteToSelfServiceSchedules fills with original and new ids.
        m_scheduleDao.updateScheduleInUseBySiteToSelfServiceSchedules(siteId, recordsToBeUpdated, totalRecords,
            scheduleActionTypes, taskTypes);
    }

    private Integer lambdaGetExtractTaskCount(final Integer siteId, final Integer linkedTaskId,
        final Integer workbookContentId, final Integer datasourceContentId, final Integer publishedConnectionContentId) {
        // Passes linkedTaskId in the position where getExtractTasks passes the schedule id; the
        // count is narrowed with toIntExact.
        return Math.toIntExact(m_taskDao.getExtractTaskCount(siteId, linkedTaskId, workbookContentId, datasourceContentId, publishedConnectionContentId));

    }

    private List lambdaGetExtractTasks(final int startRow, final PagingParams pagingParams, final List sortOrderClauses,
        final Integer siteId, final Integer linkedTaskId, final Integer workbookContentId,
        final Integer datasourceContentId, final Integer publishedConnectionContentId) {
        // Takes maxItems from pagingParams, so pagingParams must not be null, and passes
        // linkedTaskId in the schedule id position.
        return m_taskDao.getExtractTasks(startRow, pagingParams.maxItems, sortOrderClauses, siteId,
            linkedTaskId, workbookContentId, datasourceContentId, publishedConnectionContentId);
    }
}
