package com.elverel.domain.backgroundjobs;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for scheduling and running background tasks such as data extracts.
 *
 */
@UseDelayedInstantiationProxy(justification="WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value={"LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH"}, justification="TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService
{
    private final IBackgroundJobService m_backgroundJobService;
    private final ITaskDao m_taskDao;
    private final IAppConfig m_app;
    private final IUserService m_userService;

    private final static Logger S_LOGGER = LoggerFactory.getLogger(SchedulingService.class);

    // Maps the object type of a task to the target type used in extract arguments.
    private final static Map<com.elverel.model.workgroup.Task.ObjectType, ITask.TargetType> OBJECTTOTARGET = new ImmutableMap.Builder<com.elverel.model.workgroup.Task.ObjectType, ITask.TargetType>()
                                                                         .put(com.elverel.model.workgroup.Task.ObjectType.WORKBOOK, ITask.TargetType.Workbook)
                                                                         .put(com.elverel.model.workgroup.Task.ObjectType.DATASOURCE, ITask.TargetType.Datasource)
                                                                         .build();

    /**
     * Create an extract task that should be used to run an extract on a user-defined schedule.
     *
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ITask createExtractTask(final IAuthenticatedUser actualUser, final int scheduleId, final ITask.TaskType taskType, final ITask.TargetType targetType, final int targetId, final int siteId)
    {
        // add 'submitting user' arg to the task
        ExtractTaskArguments args = new ExtractTaskArguments(actualUser.getUserId());

        // The submitting-user arguments are the only stored task argument.
        List<Object> jobArguments = Lists.newArrayList();
        jobArguments.add(args);

        // The requested schedule may not exist.
        final com.elverel.model.workgroup.Schedule schedule = m_backgroundJobService.findSchedule(actualUser.getUserModel(), scheduleId);
        if (schedule == null)
        {
            // Unchecked, and rollbackFor covers every exception, so the surrounding transaction is
            // rolled back.
            throw new RuntimeException(String.format("Could not find schedule with id '%d'", scheduleId));
        }
        return new Task(m_backgroundJobService.createTask(siteId, taskType, com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType), targetId, schedule, null, jobArguments));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ITask createExtractTask(final IAuthenticatedUser actualUser, final int scheduleId, final ITask.TaskType taskType, final ITask.TargetType targetType, final int targetId, final int siteId, @Nullable final List<Object> extractOperationArgs)
    {
        ExtractTaskArguments args = new ExtractTaskArguments(actualUser.getUserId());

        // The requested schedule may not exist.
        final com.elverel.model.workgroup.Schedule schedule = m_backgroundJobService.findSchedule(actualUser.getUserModel(), scheduleId);
        if (schedule == null)
        {
            throw new RuntimeException(String.format("Could not find schedule with id '%d'", scheduleId));
        }

        // The caller's operation arguments become the task arguments as given; null is passed
        // through.
        return new Task(m_backgroundJobService.createTask(siteId, taskType, com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType), targetId, schedule, null, extractOperationArgs));
    }

    private ContentType getContentTypeFromTargetType(ITask.TargetType targetType)
    {
        // Any target type other than Datasource, null included, maps to WORKBOOK.
        if (targetType == ITask.TargetType.Datasource)
        {
            return ContentType.DATASOURCE;
        }
        else
        {
            return ContentType.WORKBOOK;
        }
    }

    /**
     * Create a task used for scheduling an Active Directory sync.
     *
     * @param actualUser The system admin scheduling the task
     * @param scheduleId The schedule that the Active Directory sync task should use
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createActiveDirectorySyncTask(final IAuthenticatedUser actualUser, final int scheduleId)
    {
        com.elverel.model.workgroup.Schedule schedule = m_backgroundJobService.findSchedule(actualUser.getUserModel(), scheduleId);
        final ITask.TaskType taskType = com.elverel.backgrounder.domain.TaskTypes.ACTIVEDIRECTORY_SYNC;

        final Task tsTask = new Task(m_backgroundJobService.createTask(schedule, null, taskType, null));
        tsTask.setSchedule(scheduleId);
        // The scheduled sync task takes the run-now default priority from configuration.
        tsTask.setPriority(m_app.getInt("backgrounder.default_run_now_priority"));
        // Every call gives the new task a fresh random LUID.
        tsTask.setLuidUUID(UUID.randomUUID());
    }

    /**
     * Run a set of starters extract task as a background job immediately
     *
     * @param actualUser User making the request
     * @param workbookId workbookId to which the original starters extract task belongs to
     * @param workbookTitle workbook title to which the original starters extract task belongs to
     * @param siteId id for the site that contain the workbook
     * @param datasourceCredentialsId Datasource credential Id set by admin
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IBackgroundJob runStartersExtractTask(IAuthenticatedUser actualUser, int workbookId, String workbookTitle,
                                                 int siteId, Integer datasourceCredentialsId)
    {
        final ExtractTaskArguments args = new ExtractTaskArguments(workbookId, workbookTitle, actualUser.getUserId(), siteId);
        // A null credentials id is passed through unchanged.
        args.setDatasourceCredentialsId(datasourceCredentialsId);

        final List<Object> jobArguments = new ArrayList<Object>();
        jobArguments.add(args);

        // The arguments object is the only job argument of the queued ExtractMasterJob.
        return m_backgroundJobService.queueJob(actualUser.getUserModel(), ExtractMasterJob.class, jobArguments );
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
        // Default-constructed arguments and a null priority, which later resolves to the
        // configured run-now default.
        return runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, null, args);
    }

    public IBackgroundJob runExtractTask(IAuthenticatedUser actualUser, ITask.TaskType taskType, ITask.TargetType targetType,
                                          int targetId, String targetName, int siteId, List<Object> extractOperationArgs)
    {
        ExtractTaskArguments args = new ExtractTaskArguments();
        // Default-constructed arguments and a null priority; the operation arguments are stored on
        // the task only when non-empty.
        return runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, null, args, extractOperationArgs);
    }

    public IBackgroundJob runExtractTaskWithExtraInfo(final IAuthenticatedUser actualUser, final ITask.TaskType taskType,
                                 final ITask.TargetType targetType, final int targetId, List<String> subIds, Boolean encrypt, String targetName, final int siteId)
    {
        // Run-now permission is checked before any task entity or job is built.
        checkRunNowEnabled(actualUser);
        com.elverel.model.workgroup.Task.ObjectType objectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType);
        // This path always uses the configured run-now default priority, with no caller override.
        final int priority = m_app.getInt("backgrounder.default_run_now_priority");
        com.elverel.model.workgroup.Task task = createTaskEntity(siteId, taskType, objectType, targetId, null, null, null);
        task.setCreatorId(actualUser.getUserId());

        final ExtractTaskArguments extractArgs = new ExtractTaskArguments();
        updateExtractTaskArguments(extractArgs, task, targetName, actualUser);

        // A null or empty list gives a null option rather than an empty string. Otherwise the ids
        // are joined with the field delimiter, so ["7", "9"] becomes "7", the delimiter, then "9".
        String subIdOption = (subIds == null || subIds.isEmpty() ? null : StringUtils.join(subIds, getFieldDelimiter()));
        extractArgs.setSubIdsOption(subIdOption);
        // A null encrypt value is passed through unchanged.
        extractArgs.setEncryptOption(encrypt);

        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(actualUser, task, priority, targetName, extractArgs));
    }

    /**
     * Run an on demand extract task immediately with the priority passed in
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IBackgroundJob runExtractTask(final IAuthenticatedUser actualUser, final ITask.TaskType taskType,
                                         final ITask.TargetType targetType, final int targetId, String targetName, final int siteId,
                                         @Nullable final Integer priority, final String materializedCalcsByDatasource)
    {
        // The materialized-calcs string seeds the arguments before the target, task, site and user
        // fields are filled in.
        ExtractTaskArguments args = new ExtractTaskArguments(materializedCalcsByDatasource);
        return runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, priority, args);
    }

    private IBackgroundJob runExtractTask(IAuthenticatedUser actualUser, ITask.TaskType taskType, ITask.TargetType targetType,
                                          int targetId, String targetName, int siteId, Integer priority, ExtractTaskArguments extractTaskArgs)
    {
        // No operation arguments on this path, so the task stores none.
        return  runExtractTask(actualUser, taskType, targetType, targetId, targetName, siteId, priority, extractTaskArgs, null);
    }

    private IBackgroundJob runExtractTask(final IAuthenticatedUser actualUser, final ITask.TaskType taskType,
                                         final ITask.TargetType targetType, final int targetId, String targetName, final int siteId,
                                         @Nullable final Integer priority,
                                         final ExtractTaskArguments extractTaskArgs,
                                         @Nullable final List<Object> extractOperationArgs)
    {
        // Run-now permission is checked before any task entity or job is built.
        checkRunNowEnabled(actualUser);
        final com.elverel.model.workgroup.Task.ObjectType objectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType);
        final int defaultPriority = m_app.getInt("backgrounder.default_run_now_priority");
        // No schedule is given, so this task is queued for a single run. Operation arguments are
        // stored only when non-empty.
        final com.elverel.model.workgroup.Task task = createTaskEntity(siteId, taskType, objectType, targetId, null, priority, extractOperationArgs);
        task.setCreatorId(actualUser.getUserId());

        updateExtractTaskArguments(extractTaskArgs, task, targetName, actualUser);

        // When priority is null the job runs at the configured run-now default, but the task
        // entity built above keeps a null priority. For example, with a null priority and a
        // configured default of 10, the task stores null and the job is queued at 10.
        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(actualUser, task, priority == null ? defaultPriority : priority, targetName, extractTaskArgs));
    }

    /**
     * Run an extract task immediately given the taskId
     * @param actualUser User making the request
     * @param taskId Id of the extract task to run
     * @param targetName name of the datasource or workbook the extract task belongs to
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IBackgroundJob runExtractTask(IAuthenticatedUser actualUser, int taskId, String targetName)
    {
        final com.elverel.model.workgroup.Task task = m_backgroundJobService.findTask(actualUser.getUserModel(), taskId);
        final int defaultPriority = m_app.getInt("backgrounder.default_run_now_priority");

        // A task with no stored priority runs at the configured run-now default.
        int priority = (task.getPriority() == null) ? defaultPriority : task.getPriority();
        // The arguments start from the task's stored argument string, so options saved with the
        // task carry over. The target, task, site and user fields are then overwritten below.
        final ExtractTaskArguments extractTaskArgs = new ExtractTaskArguments(task.getArgsString());
        // The user running the task now is recorded as its creator.
        task.setCreatorId(actualUser.getUserId());

        // Set the target and the calling user on the arguments, now that the task carries the creator id.
        updateExtractTaskArguments(extractTaskArgs, task, targetName, actualUser);
        return m_backgroundJobService.queueJob(createBackgroundJobForExtract(actualUser, task, priority, targetName, extractTaskArgs));
    }

    // Fills in the target, task, site and user of the extract arguments; system admins are resolved to their site user.
    private void updateExtractTaskArguments(ExtractTaskArguments args, com.elverel.model.workgroup.Task task, String targetName, IAuthenticatedUser actualUser)
    {
        // Only WORKBOOK and DATASOURCE have a mapping, so any other object type leaves the target
        // type null.
        ITask.TargetType targetType = OBJECTTOTARGET.get(task.getObjectType());
        args.setTargetType(targetType);
        args.setTargetId(task.getObjectId());
        args.setTargetName(targetName);
        args.setTaskId(task.getId());

        int userId = actualUser.getUserId();
        if (actualUser.isSystemAdmin())
        {
            // Any exception while resolving the site user is logged and swallowed, including one
            // from the getter chain. userId then keeps the caller's own id and the job is still
            // queued.
            try
            {
                userId = m_userService.getSiteUser(actualUser, task.getSiteId(), actualUser.getUser().getSystemUser().getSystemUserId()).getId();
            }
            catch (Exception e)
            {
                S_LOGGER.warn("Error while getting site user. Defaulting to AuthenticatedUser Id", e);
            }
        }

        // The site id comes from the task, not from a caller-supplied site id, so a stored task
        // keeps its own site.
        args.setSiteId(task.getSiteId());
        args.setUserId(userId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IBackgroundJob runFlowWithSpec(final IAuthenticatedUser authenticatedUser, final int flowRunSpecId)
    {
        // The id is the only job argument; the job class decides how it is read.
        return m_backgroundJobService.queueJob(authenticatedUser.getUserModel(), RunFlowWithSpecJob.class,
                                               Lists.<Object>newArrayList(flowRunSpecId));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IBackgroundJob runFlowTask(final IAuthenticatedUser authenticatedUser, final int taskId)
    {
        // The task id is the only job argument.
        return m_backgroundJobService.queueJob(authenticatedUser.getUserModel(), RunFlowTaskJob.class,
                                               Lists.<Object>newArrayList(taskId));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IBackgroundJob runLinkedTask(final IAuthenticatedUser authenticatedUser, final int taskId)
    {
        // The task id is the only job argument.
        return m_backgroundJobService.queueJob(authenticatedUser.getUserModel(), RunLinkedTaskJob.class,
                                               Lists.<Object>newArrayList(taskId));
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
        // A null schedule leaves the entity's schedule unset.
        if (schedule != null)
        {
            task.setSchedule(schedule);
        }
        // A null or empty list leaves the task's arguments unset instead of storing an empty list.
        if (args != null && !args.isEmpty()) {
            task.setArgs(args);
        }
        // Every new entity gets a fresh random LUID.
        task.setLuidUUID(UUID.randomUUID());
        task.setType(taskType);
        // New tasks always start ACTIVE.
        task.setState(ITask.TaskState.ACTIVE);
        return task;
    }

    /**
     * Set the Enabled status for a schedule.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setEnabledStatusForSchedule(final IAuthenticatedUser actualUser, final int id, final boolean isEnabled)
    {
        // The requested schedule may not exist.
        com.elverel.model.workgroup.Schedule schedule = m_backgroundJobService.findSchedule(actualUser.getUserModel(), id);
        if (schedule == null)
        {
            throw new RuntimeException(String.format("Could not find schedule with id '%d'", id));
        }
        schedule.setEnabled(isEnabled);
        // The caller is recorded as the last modifier together with the new enabled flag.
        schedule.setModifiedByUser(actualUser.getUserModel());
    }

    /**
     * Returns the task with the given id.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ITask findTaskById(final int id)
    {
        return new Task(m_backgroundJobService.findTask(null, id));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ITask gentlyFindTaskById(final int id)
    {
        return new Task(m_backgroundJobService.gentlyFindTask(id));
    }

    public Map<Integer, ITask> findTasksById(Set<Integer> taskIds)
    {
        // Collectors.toMap throws IllegalStateException if two returned tasks share an id.
        return m_taskDao.findByIds(taskIds)
                .stream()
                .collect(Collectors.toMap(com.elverel.model.workgroup.Task::getId, Task::new));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ITask findTaskBySiteIdAndLuid(int siteId, String luid)
    {
        return new Task(m_backgroundJobService.findTask(siteId, luid));
    }

}
