package com.elverel.api.rest.materializedviews;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataAccelerationInfoType;
import com.elverel.api.rest.viewmodels.TaskDataAccelerationType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewListType;
import com.elverel.api.rest.viewmodels.WarningListType;
import com.elverel.api.rest.viewmodels.WarningType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TargetType;
import com.elverel.domain.backgroundjobs.ITask.TaskType;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.backgroundjobs.TaskFilterParams.TaskFilterParamsBuilder;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Application level service for REST API data acceleration operations.
 */
@Service
public class RestApiDataAccelerationAppService
{
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final IMaterializedViewService m_materializedViewService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IAppConfig m_app;
    private final ILocalizedStrings m_localizedStrings;

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    @Autowired
    public RestApiDataAccelerationAppService(final IAppConfig app,
        final IAuthorizationService authorizationService,
        final ILocalizedStrings localizedStrings,
        final ISchedulingService schedulingService,
        final ISiteService siteService,
        final IMaterializedViewService materializedViewsService,
        final IWorkbookService workbookService,
        final IBackgroundJobService backgroundJobService)
    {
        m_app = app;
        m_authorizationService = authorizationService;
        m_localizedStrings = localizedStrings;
        m_schedulingService = schedulingService;
        m_siteService = siteService;
        m_materializedViewService = materializedViewsService;
        m_workbookService = workbookService;
        m_backgroundJobService = backgroundJobService;
    }

    /**
     * Returns the ids of the given <code>workbooks</code> that are enabled for acceleration.
     *
     * @param workbooks workbooks to check.
     * @param authUser current user.
     * @return set of workbook ids enabled for acceleration.
     */
    public Set<Integer> getMaterializedViewsEnabledWorkbookIds(final List<IWorkbook> workbooks,
        final IAuthenticatedUser authUser)
    {
        // Ids are collected in the order of the given list. An empty list passes an empty id list
        // to the service.
        final List<Integer> workbookIds = new ArrayList<>();

        for (final IWorkbook workbook : workbooks)
        {
            workbookIds.add(workbook.getId());
        }

        return m_materializedViewService.getMaterializedObjectIds(workbookIds, authUser);
    }

    /**
     * Get the status and timestamp of the <code>items</code> that are enabled for acceleration.
     *
     * @param items items to check (can contain other types other than IWorkbook).
     * @param authUser current user.
     * @return map from id to status and timestamp for enabled workbooks.
     */
    public Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>>
        getStatusForObjectsEnabledForDataAcceleration(final Collection<? extends IContentItem> items,
        final IAuthenticatedUser authUser)
    {
        // Items that are not workbooks are skipped, so the map only ever holds workbook ids.
        final List<Integer> workbookIds = items.stream()
            .filter(item -> item instanceof IWorkbook)
            .map(item -> ((IWorkbook) item).getId())
            .collect(Collectors.toList());
        // The site comes from the caller, not from the items.
        return m_materializedViewService.getStatusOfEnabledObjects(authUser.getSiteId(), workbookIds);
    }

    /**
     * Attach a workbook and schedule for data acceleration.
     * This will enable the workbook for data acceleration and schedule will be attached to the target-workbook,
     * so that it can populate the datacache using schedule.
     *
     * @param authUser
     * @param dataAccelerationRequest
     * @param languageCode
     */
    public TsResponse attachDataAccelerationSchedule(final IAuthenticatedUser authUser,
        final TaskDataAccelerationType dataAccelerationRequest, final ISchedule schedule, final LanguageCode languageCode)
    {
        // The admin check runs before the request body is validated, so a non-admin gets 403 even
        // when no workbook is given.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
        {
            throw new ForbiddenRestException(
                "The user must be system or site admin to add a workbook to materialize views schedule",
                RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN, "errors.forbidden.detail.task.create_task",
                authUser.getName());
        }
        final WorkbookType workbookRequest = dataAccelerationRequest.getWorkbook();
        if (workbookRequest == null)
        {
            throw new BadRequestRestException("No workbook Specified", RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                "errors.resource_not_found.detail.workbook", "");
        }

        TsResponse response = null;
        try
        {
            // The request carries the workbook LUID. It is resolved to the internal id here, and a
            // NotFoundException from the lookup becomes the 404 in the catch below.
            final Pair<ITask, WarningListType> resultPair = addToSchedule(authUser, schedule,
                ITask.TargetType.Workbook, m_workbookService.getWorkbookByLuid(authUser, workbookRequest.getId()).getId(), languageCode);
            // A null task means the workbook needed no scheduled materialization. The caller then
            // gets an empty response that carries only the warning.
            if (resultPair.first != null)
            {
                response = ViewModelObjectFactory.createTaskResponse(resultPair.first, schedule);
            }
            else
            {
                response = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
            }

            // The warnings list is always created by addToSchedule, so only its emptiness is
            // checked before it is attached.
            if (CollectionUtils.isNotEmpty(resultPair.second.getWarning()))
            {
                response.setWarnings(resultPair.second);
            }
            return response;

        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException("Unable to find workbook", RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                "errors.resource_not_found.detail.workbook", workbookRequest.getId());
        }
        catch (final MaterializedViewException e)
        {
            // Domain failures are mapped to REST errors using the name and id taken from the
            // request, not from the stored workbook.
            throw RestApiUtils.convertMaterializedViewException(e, workbookRequest.getName(), workbookRequest.getId(), m_app);
        }

    }

    /**
     * The order of checks is support for the target type, then the user's right to create the
     * task, and only then enablement. Either failed check throws before anything is enabled or
     * scheduled.
     */
    private Pair<ITask, WarningListType> addToSchedule(final IAuthenticatedUser authUser, final ISchedule schedule, TargetType targetType, 
            int targetId, LanguageCode languageCode)
    {
        // Check if MV scheduling is supported for the target type
        if (!m_materializedViewService.isSchedulingMaterializedViewsSupported(authUser, targetType))
        {
            throwSchedulingForbidden(authUser.getName(), "Scheduled materialized views jobs are not supported");
        }

        // Check that the user is authorized to create tasks on this object
        TaskType taskType = TaskType.MaterializeViewsTask;
        if (!m_materializedViewService.isUserAllowedToCreateMaterializeViewsTask(authUser, targetId, taskType))
        {
            throwCreateTaskForbidden(authUser.getName(), "Not allowed to create materialize views tasks on this object");
        }

        ITask task = null;
        WarningListType warnings = new WarningListType();

        // A task is only created when the object needs scheduled materialization; otherwise a warning is attached.
        boolean shouldSchedule = m_materializedViewService.enableForScheduledMaterialization(authUser, targetId, targetType);
        // The service's answer decides the outcome. When it is true a task is attached to the
        // schedule. When it is false no task is made and the caller gets the schedule_not_needed
        // warning instead.
        if (shouldSchedule)
        {
            // The task is created with the default priority of the MaterializeViews job type and
            // is owned by the calling user.
            task = m_schedulingService.findOrCreateTask(authUser,
                m_siteService.getSite(authUser).getId(),
                schedule.getId(),
                taskType,
                targetType,
                targetId,
                taskType.getBackgroundJobType().getDefaultPriority(),
                null,
                authUser.getUserId());

            // add warning if schedule interval is greater than the data refresh interval
            ImmutablePair<Boolean, Integer> resultPair = m_materializedViewService.scheduleIntervalGreaterThanVizqlDataRefresh(
                schedule, m_app.getProperty("vizqlserver.data_refresh", String.class).orElse(null));
            // The right element is passed as the message argument, so the warning text shows the
            // interval the service reports.
            if (resultPair.left)
            {
                WarningType warning = new WarningType();
                String message = m_localizedStrings.get("warning.materialized_views.schedule_greater_than_data_refresh",
                    languageCode, resultPair.right);
                warning.setMessage(message);
                warnings.getWarning().add(warning);
            }
        }
        else
        {
            WarningType warning = new WarningType();
            String message = m_localizedStrings.get("warning.materialized_views.schedule_not_needed",
                languageCode, targetId);
            warning.setMessage(message);
            warnings.getWarning().add(warning);
        }

        return new Pair<>(task, warnings);
    }

    private void throwSchedulingForbidden(final String userName, final String detailedErrorMessage)
    {
        throw new ForbiddenRestException("The operation isn't allowed. " + detailedErrorMessage,
            RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
            "errors.forbidden.detail.task.schedule_materialized_views");
    }

    private void throwCreateTaskForbidden(final String userName, final String detailedErrorMessage)
    {
        throw new ForbiddenRestException("The operation isn't allowed. " + detailedErrorMessage,
            RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
            "errors.forbidden.detail.task.create_task", userName);
    }

    /**
     * Returns all materialized views scheduled tasks for a site
     * Returns Http status code 403 if user doesn't have permissions
     *
     * @param restApiVersion
     * @param authUser the admin authenticated user
     * @return TsResponse with tasks of type materialized views
     */
    public TsResponse getDataAccelerationTasks(final RestApiVersion restApiVersion, final IAuthenticatedUser authUser)
    {
        // RestAPI is authorized to system admins and site admins
        throwIfNotAuthorized(authUser);

        // Only MaterializeViewsTask tasks of the caller's site are listed.
        final TaskFilterParams taskFilterParams = new TaskFilterParamsBuilder()
            .setSiteId(authUser.getSiteId())
            .addTaskType(TaskType.MaterializeViewsTask)
            .build();

        List<ITask> tasks = m_schedulingService.findTasks(authUser, taskFilterParams);

        final Map<Integer, Date> workbookIdToLastSucceededTime = Maps.newHashMap();
        final Set<Integer> scheduleIds = Sets.newHashSet();
        // The map is keyed by target workbook id. Two tasks on the same workbook share one entry,
        // but the date is the same for both, because the lookup depends only on the site and the
        // target id.
        tasks.stream().forEach(task ->
        {
            // This runs one job query per task, so the cost grows with the number of tasks.
            workbookIdToLastSucceededTime.put(task.getTargetId(),
                findMaterializeViewsTaskLastSucceededAt(authUser, task));
            scheduleIds.add(task.getScheduleId());
        });

        // we need the serviceUser here because we cannot go from authUser to its schedules
        final IAuthenticatedUser serviceUser = m_authorizationService
            .getAuthenticatedServiceProcessUser(authUser.getSiteId());

        final Map<Integer, IWorkbook> workbookIdToWorkbook = Maps.newHashMap();
        // Workbooks the service user cannot load are absent from the map. The same holds for
        // schedules below.
        final Collection<IWorkbook> workbooks = m_workbookService
            .getWorkbooksForIds(serviceUser, workbookIdToLastSucceededTime.keySet());
        workbooks.stream().forEach(workbook -> workbookIdToWorkbook.put(workbook.getId(), workbook));

        final Map<Integer, ISchedule> scheduleIdToSchedule = Maps.newHashMap();
        final Collection<ISchedule> schedules = m_schedulingService.getSchedulesForIds(serviceUser, scheduleIds);
        schedules.stream().forEach(schedule -> scheduleIdToSchedule.put(schedule.getId(), schedule));
        return ViewModelObjectFactory.createDataAccelerationTasksResponse(tasks, scheduleIdToSchedule,
            workbookIdToLastSucceededTime, workbookIdToWorkbook);
    }

    public ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> getDataAccelerationStatus(
            IAuthenticatedUser authUser, int workbookId)
    {
        return m_materializedViewService.getMaterializedViewStateWithTimestamp(authUser.getSiteId(), workbookId);
    }

    private void throwIfNotAuthorized(final IAuthenticatedUser authUser)
    {
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
        {
            throw new ForbiddenRestException("The user must be system or site admin to get DataAcceleration tasks",
                    RestApiErrorResponseCode.DATA_ACCELERATION_INFO_ACCESS_FORBIDDEN, "errors.forbidden.detail.task.get_materialize_views_tasks",
                    authUser.getName());
        }
    }

    // possibly returns "null" when no successful job is found
    private Date findMaterializeViewsTaskLastSucceededAt(final IAuthenticatedUser authUser, final ITask task)
    {
        // The serial collection id is built from the site, the WORKBOOK content type and the
        // target id. Task targets are therefore read as workbooks.
        int serialCollectionId = PublishedContentJobSerialIdGenerator
                .generate(task.getSiteId(), ContentType.WORKBOOK, task.getTargetId());

        final Collection<FilterParam> filterParams = new ArrayList<>();
        final Collection<SortOrderClause> sortOrderClauses = new ArrayList<>();
        // One row from page 0 is enough. Together with the completedAt sort, that row gives the
        // reported date.
        PagingParams pagingParams = new PagingParams(0, 1);

        filterParams.add(new FilterParam("siteId", FilterClause.Operator.EQUALS.getShortName(), task.getSiteId()));
        filterParams.add(new FilterParam("jobName", FilterClause.Operator.EQUALS.getShortName(),
                BackgroundJobType.MaterializeViews.getJobName()));
        filterParams.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                IBackgroundJob.FinishCode.SUCCESS));
        // A job must have both the SUCCESS finish code and progress 100 to count.
        filterParams.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
        filterParams.add(new FilterParam("serialCollectionId", FilterClause.Operator.EQUALS.getShortName(),
                serialCollectionId));

        sortOrderClauses.add(new SortOrderClause("completedAt", false));

        PageOfItems<IBackgroundJob> jobs =
                m_backgroundJobService.findJobs(authUser, filterParams, sortOrderClauses, pagingParams);
        // With no matching job, null is returned, and the response then has no last-succeeded time
        // for that workbook.
        if (jobs.itemsInPage.isEmpty())
        {
            return null;
        } else
        {
            return jobs.itemsInPage.get(0). getCompletedAt();
        }
    }

    /**
     * Delete a Data Acceleration task. This will disable the association of materialized view and schedule entry from
     * repository.
     * @param restApiVersion
     * @param authUser
     * @param taskLuid
     */
    public void deleteDataAccelerationTask(final RestApiVersion restApiVersion, final IAuthenticatedUser authUser,
            final String taskLuid)
    {
        // Only a site admin or a system admin may delete a DataAcceleration task.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
        {
            throw new ForbiddenRestException("The user must be system or site admin to delete MaterializeViews task",
                    RestApiErrorResponseCode.DATA_ACCELERATION_INFO_ACCESS_FORBIDDEN,
                    "errors.forbidden.detail.task.delete_materialize_views_task",
                    authUser.getName(), taskLuid);
        }

        ITask task = null;
        try
        {
            // The lookup is scoped to the caller's site. A LUID from another site is therefore
            // reported as not found.
            task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
                    "errors.resource_not_found.detail.task", e, taskLuid);
        }

        // delete only supported for MaterializedViewTask
        if (!isMaterializedViewsTask(task))
        {
            throw new ResourceNotFoundRestException("Task is not an MaterializeViews Task",
                    RestApiErrorResponseCode.TASK_NOT_FOUND,
                    "errors.resource_not_found.detail.task", taskLuid);
        }

        final TaskFilterParamsBuilder filterParamsBuilder = new TaskFilterParamsBuilder();
        // The delete is expressed as a filter on the single internal id of the task just found.
        final TaskFilterParams filterParams = filterParamsBuilder.setIds(Arrays.asList(task.getId())).build();
        m_schedulingService.deleteTaskUsingParams(authUser, filterParams);
    }

    /**
     * Update whether the workbook and view are enabled for acceleration.
     * @param user auth user.
     * @param workbookId the workbook id.
     * @param workbook the workbook to be modified.
     */
    public void updateMaterializedViewsEnablementConfig(final IAuthenticatedUser user, int workbookId,
            final WorkbookType workbook) {
        final DataAccelerationInfoType accelerationConfig = workbook.getDataAccelerationConfig();
        // Nothing happens when the config or its enabled flag is missing. Only an explicit true or
        // false changes state.
        if (accelerationConfig != null && accelerationConfig.isAccelerationEnabled() != null) {
            final boolean isAccelerationEnabled = accelerationConfig.isAccelerationEnabled();

            String logMessage = String.format("tableau-materialized-views: received REST API request to update workbook setting. " +
                            "update_mode %s workbook_id %d site_id %d ",
                    isAccelerationEnabled ? "enable" : "disable",
                    workbookId,
                    user.getSiteId());

            if (isAccelerationEnabled) {
                // A null result means no view subset applies, and the whole workbook is enabled.
                final Set<Integer> viewIds = findViewIdsToAccelerate(user, workbookId, workbook.getViews());
                m_logger.info("{} viewIds {}", logMessage, viewIds);

                // A missing accelerateNow flag is treated as false, so materialization is not
                // requested immediately.
                final boolean shouldMaterializeNow = (Boolean) ObjectUtils.defaultIfNull(accelerationConfig.isAccelerateNow(), Boolean.FALSE);

                m_materializedViewService.enableMaterializedViewsForObject(user, workbookId, shouldMaterializeNow, viewIds);
            } else {
                m_logger.info(logMessage);
                // individual views are not passed when disabling
                m_materializedViewService.disableMaterializedViewsForObject(user, workbookId, null);
            }
        }
    }

    /**
     * Workbook level acceleration enablement implies acceleration enablement for all views under the workbook.
     * With the adaptive acceleration prototype, only a subset of views under the workbook is accelerated.
     *
     * The set of viewIds to accelerate (needed when we enable acceleration on workbook) is determined using the
     * setting of viewListType workbookType. Returns null when no subset applies.
     */
    private Set<Integer> findViewIdsToAccelerate(final IAuthenticatedUser user, int workbookId, final ViewListType views) {
        // A subset is computed only when the adaptive prototype is on and the request lists at
        // least one view. Otherwise the result is null, not an empty set.
        if (m_materializedViewService.adaptiveDataAccelerationPrototype() && views != null && !CollectionUtils.isEmpty(views.getView())) {
            Set<String> viewLuids = Sets.newHashSet();

            // Identify the enabled views to accelerate.
            views.getView().forEach(view -> {
                DataAccelerationInfoType viewAccelerationConfig = view.getDataAccelerationConfig();
                // Boolean.TRUE.equals lets a null or false flag exclude the view without unboxing
                // a null.
                if (viewAccelerationConfig != null && Boolean.TRUE.equals(viewAccelerationConfig.isAccelerationEnabled())) {
                    viewLuids.add(view.getId());
                }
            });

            SortedSet<IView> workbookViews = m_workbookService.getViewsForWorkbook(user, workbookId);
            // Request LUIDs that match no view of the workbook are dropped. For example, if views
            // A (true), B (false) and C (no flag) are sent, only A's LUID is kept. If A is not in
            // the workbook, the result is an empty set, which differs from the null that means no
            // subset.
            return workbookViews.stream().filter(view -> viewLuids.contains(view.getLuid())).map(view -> view.getId()).collect(Collectors.toSet());
        } else {
            return null;
        }
    }

    private boolean isMaterializedViewsTask(final ITask task)
    {
        // TaskType is an enum, so identity comparison is enough.
        return task.getType() == TaskType.MaterializeViewsTask;
    }

    /**
     * Wrapper around {@link IMaterializedViewService#isMaterializedViewsEnabled(IAuthenticatedUser, int)}.
     *
     * @param authUser the auth user.
     * @param objectId the workbook or datasource id.
     * @return true if the workbook or datasource is enabled for acceleration.
     */
    public boolean isMaterializedViewsEnabled(final IAuthenticatedUser authUser, final int objectId)
    {
        return m_materializedViewService.isMaterializedViewsEnabled(authUser, objectId);
    }

    /**
     * Add cache warming warning(s) to a {@link TsResponse} if the schedule is a DataAcceleration schedule and the
     * schedule interval is greater than the VizQL Server data refresh interval.
     * @param response the {@link TsResponse} to add warning to.
     * @param schedule if DataAcceleration and scheduleInterval > dataRefreshInterval, add warnings to response.
     * @param languageCode locale.
     */
    public void addMaterializedViewsScheduleWarningsIfNeeded(final TsResponse response, final ISchedule schedule, final LanguageCode languageCode)
    {
        // Only DATA_ACCELERATION schedules get these warnings. All other schedules leave the
        // response untouched.
        if (schedule.getScheduledAction() != ISchedule.ScheduledAction.DATA_ACCELERATION)
        {
            return;
        }

        final Optional<String> refreshInterval = m_app.getProperty("vizqlserver.data_refresh", String.class);

        // A value of "0" after trimming, such as " 0 ", gives the cache_disabled warning and skips
        // the interval comparison. A value like "00" does not match and falls through to the
        // comparison.
        if (refreshInterval.isPresent() && "0".equals(refreshInterval.get().trim()))
        {
            addWarningToResponse(response, languageCode, "warning.materialized_views.cache_disabled_by_vizql");
            return;
        }

        // add warning if schedule interval is greater than the data refresh interval
        final ImmutablePair<Boolean, Integer> resultPair = m_materializedViewService.scheduleIntervalGreaterThanVizqlDataRefresh(
                schedule, refreshInterval.orElse(null));

        if (resultPair.left)
        {
            addWarningToResponse(response, languageCode,
                    "warning.materialized_views.schedule_greater_than_data_refresh", resultPair.right);
        }
    }

    private void addWarningToResponse(final TsResponse response, final LanguageCode languageCode, final String messageKey, final Object...
            messageArgs)
    {
        // setWarnings is given a fresh list holding this one warning.
        final WarningListType warnings = new WarningListType();
        final WarningType warning = new WarningType();
        final String message = m_localizedStrings.get(messageKey, languageCode, messageArgs);
        warning.setMessage(message);
        warnings.getWarning().add(warning);
        response.setWarnings(warnings);
    }

    /**
     * Returns response containing performance improvement info
     */
    public TsResponse getAccelerationReport(final IAuthenticatedUser authUser)
    {
        // The report uses the same admin rule as the task listing.
        throwIfNotAuthorized(authUser);

        final Collection<DataAccelerationComparisonTuple> records =
                m_materializedViewService.getAccelerationReport(authUser.getSiteId());

        return ViewModelObjectFactory.createDataAccelerationReportResponse(records);
    }
}
