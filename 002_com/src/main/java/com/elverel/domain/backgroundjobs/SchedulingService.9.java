package com.elverel.domain.backgroundjobs;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.extracts.StartersExtractTaskArguments;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * SchedulingService manages workgroup tasks, such as extract refreshes,
 * subscriptions and Active Directory group syncs, and the schedules they run on.
 */
@Component("VizPortalSchedulingService")
@UseDelayedInstantiationProxy(justification="WorkerRegistry->Workers->SchedulingService")
@SuppressFBWarnings(value={"LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH"}, justification="TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService
{
    private final IAuditService m_auditService;
    private final IAuthorizationService m_authorizationService;
    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;
    private final IAppConfig m_app;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final ILocationService m_locationService;
    private static final Logger S_LOGGER;

    /**
     * Get extract tasks; can filter by datasource and workbook.
     */
    @Override
    @Nonnull
    @Transactional
    @TransactionLoggerAspect.TrackLongRunningTransaction
    public PageOfItems<Task> getExtractTasks(@Nonnull IAuthenticatedUser actualUser,
                                             @Nullable Integer datasourceId,
                                             @Nullable Integer workbookId,
                                             @Nullable FilterParams filterParams,
                                             @Nullable List<String> sortOrderClauses,
                                             @Nullable PagingParams pagingParams)
    {
        // Passes null for publishedConnectionId. All other filters and paging are forwarded
        // unchanged.
        return getExtractTasks(actualUser, datasourceId, workbookId, null,
                filterParams, sortOrderClauses,
                pagingParams);
    }

    @Override
    @Transactional
    @TransactionLoggerAspect.TrackLongRunningTransaction
    public PageOfItems<Task> getExtractTasks(
            @Nonnull IAuthenticatedUser actualUser,
            @Nullable Integer datasourceId,
            @Nullable Integer workbookId,
            @Nullable Integer publishedConnectionId,
            @Nullable FilterParams filterParams,
            @Nullable List<String> sortOrderClauses,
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
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.validateFilterParams(filterParams);
        // Paging is validated against the configured maximum page size before maxItems is used in
        // the queries below.
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt("vizportal.max_page_size"));

        // Get parameters for the query
        Integer siteId = filterParams.getSiteId(actualUser);
        Integer scheduleId = filterParams.getIdValue("scheduleId");
        // A null startIndex means the page starts at the first row.
        int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;

        // Get the task matching the filter and sort parameters
        List<com.elverel.model.workgroup.Task> tasks;
        // System admins and service process users can view tasks from across all sites
        if(actualUser.isSystemAdmin() || actualUser.isServiceProcessUser())
        {
            // System admins and service process users query across every site. A site admin's
            // query stays within the current site, so only the first group sees other sites'
            // tasks.
            tasks = m_crossSiteQueryHandler.makeCrossSiteQuery("Required as a system admin can get extract tasks across sites",
                    () -> m_taskDao.getExtractTasks(
                            startIndex,
                            pagingParams.maxItems,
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
                    pagingParams.maxItems,
                    sortOrderClauses,
                    siteId,
                    scheduleId,
                    workbookId,
                    datasourceId,
                    publishedConnectionId);
        }

        // Create domain objects for the tasks
        List<Task> domainTasks = new ArrayList<>();
        // Domain tasks keep the order returned by the DAO, so the requested sort order is
        // preserved.
        for (com.elverel.model.workgroup.Task task: tasks)
        {
            domainTasks.add(new Task(task));
        }

        // Get count of tasks
        int taskCount;
        if (actualUser.isSystemAdmin() || actualUser.isServiceProcessUser())
        {
            // The count uses the same site, schedule, workbook, datasource and connection filters
            // as the page query, so the total and the page agree. Math.toIntExact throws
            // ArithmeticException if the count does not fit in an int.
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

        // morePages is true when rows remain past this page. For example, startIndex 20 with 10
        // tasks returned and a count of 35 gives 30 < 35, so it is true.
        return new PageOfItems<>(domainTasks, taskCount, morePages);

    }

    /**
     * Get a list of auto-refresh extract tasks under the passed site, including those that are inactive,
     * optionally filtered by datasource and workbook.
     */
    @Override
    @Transactional
    @TransactionLoggerAspect.TrackLongRunningTransaction
    @Nonnull
    public List<Task> getAutoRefreshExtractTasksIncludingInactive(@Nonnull IAuthenticatedUser actualUser,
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

        // The DAO takes workbookId before datasourceId, which is the reverse of this method's
        // parameter order.
        List<com.elverel.model.workgroup.Task> tasks =
                m_taskDao.getAutoRefreshExtractTasksIncludingInactive(siteId, workbookId, datasourceId);

        List<Task> domainTasks = new ArrayList<>();
        for (com.elverel.model.workgroup.Task task: tasks)
        {
            domainTasks.add(new Task(task));
        }

        // Returns an empty list, never null, when no tasks match.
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

        // Service process users skip the admin-or-owner check entirely. Everyone else must be an
        // admin or match ownerUserId.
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

        // Subscription tasks carry no object type. The subscription id is passed as the task's
        // target id.
        com.elverel.model.workgroup.Task.ObjectType objectType = null;
        // The new task inherits the schedule's priority.
        com.elverel.model.workgroup.Task task = createTaskEntity(siteId, desiredTaskType, objectType, subscriptionId, schedule, schedule.getPriority(), null);
        // The creator comes from the creatorId argument, not from authUser. This differs from
        // createExtractTask, which records the calling user.
        task.setCreatorId(creatorId);
        m_taskDao.persist(task);
        S_LOGGER.info("Created task for subscription id " + subscriptionId);
        // The id is read only after the task has been persisted.
        return task.getId();
    }

    /**
     * Creates an extract task without extra arguments.
     */
    @Override
    @Transactional
    @TransactionLoggerAspect.TrackLongRunningTransaction
    public ITask createExtractTask(@Nonnull IAuthenticatedUser actualUser,
                                        int scheduleId,
                                        @Nonnull ITask.TaskType type,
                                        @Nonnull ITask.TargetType targetType,
                                        int targetId,
                                        int siteId)
    {
        // Delegates with null optionalArgs, so the task is created without extra arguments.
        return createExtractTask(actualUser, scheduleId, type, targetType, targetId, siteId, null);
    }

    /**
     * Creates an extract task, or returns the existing task if one already matches.
     */
    @Override
    @Transactional
    @TransactionLoggerAspect.TrackLongRunningTransaction
    public ITask createExtractTask(@Nonnull IAuthenticatedUser actualUser,
                                        int scheduleId,
                                        @Nonnull ITask.TaskType type,
                                        @Nonnull ITask.TargetType targetType,
                                        int targetId,
                                        int siteId,
                                        @Nullable List<Object> optionalArgs)
    {
        // Fails fast with NullPointerException before the target type is mapped to an object type.
        Preconditions.checkNotNull(targetType);

        // Get the object type that's needed by the task entity from the target type that's defined in the task domain.
        com.elverel.model.workgroup.Task.ObjectType objectType = com.elverel.model.workgroup.Task.ObjectType.fromTargetType(targetType);


        // The container lookup runs as the site's service process user rather than the caller. The
        // personal space check therefore does not depend on what the caller can see.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Extract refreshes of datasources and workbooks in a personal space cannot be scheduled.
        if ((targetType == ITask.TargetType.Datasource ||
             targetType == ITask.TargetType.Workbook) &&
            (type == ITask.TaskType.RefreshExtractTask ||
                    type == ITask.TaskType.RefreshExtractViaBridgeTask))
        {
            IContainer container = m_locationService.getContainerForContent(serviceProcessUser, new ContentParams(targetId, getContentTypeFromTargetType(targetType)));
            // A null container is not treated as a personal space, so the task is still allowed.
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
        // The schedule's action must fit the task type before any existing task is reused or a new
        // one is built.
        checkScheduleActionMatchTaskType(schedule, type);
        // An identical existing task is returned as is. No new row is written, no audit entry is
        // made, and its creator stays whoever created it first.
        ITask task = findExistingTask(scheduleId, type, targetType, targetId, optionalArgs);
        if(task != null)
        {
            return task;
        }

        // Priority is copied from the schedule, and optionalArgs are stored with the new task.
        com.elverel.model.workgroup.Task workgroupTask = createTaskEntity(siteId, type, objectType, targetId, schedule, schedule.getPriority(), optionalArgs);
        workgroupTask.setCreatorId(actualUser.getUserId());
        m_taskDao.persist(workgroupTask);
        // Only newly persisted tasks are audited. The reuse path above returns before this line.
        m_auditService.auditCreateUserTask(actualUser.getUser().getId(), workgroupTask.getId());
        return new Task(workgroupTask);

    }

    // Ensures one Active Directory group sync task exists on the given schedule. Calling it again
    // when such a task is present changes nothing.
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
        for (com.elverel.model.workgroup.Task task : tasksForSchedule)
        {
            if (task.getType() == taskType)
            {
                // A task of this type already exists on the schedule, so return without creating a
                // duplicate or raising an error.
                return;
            }
        }
        // The sync task has no site, object type or target, and no creator is set. It takes its
        // priority from the schedule.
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
        // credentialsId may be null and is passed through unchanged in the task arguments.
        StartersExtractTaskArguments args = new StartersExtractTaskArguments();
        args.setCredentialsId(credentialsId);
        // Runs as a workbook target of type TemplateCreationRefreshExtractTask. It does not create
        // a scheduled task.
        return runExtractTask(user, ITask.TaskType.TemplateCreationRefreshExtractTask,
                ITask.TargetType.Workbook, workbookId, workbookTitle, siteId, null, args);
    }
}
