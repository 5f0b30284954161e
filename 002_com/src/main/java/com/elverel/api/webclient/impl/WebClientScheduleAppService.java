/*
 * Backs the web client's schedule operations: creating, listing, updating, renaming, enabling,
 * running and deleting schedules, each exposed as a remoted method taking the authenticated user
 * plus payload parameters. Several methods first check the user's role or the site's run-now
 * setting, then pass the work on to the scheduling, subscription, linked-task and content
 * services. Batch methods hand their string ids and a per-id action to ForEachTargetById and
 * return its batched result. Running a schedule fans out into per-task dispatch, where each task
 * type goes to its own runner. Feature flags from the app config decide whether flow, linked-task
 * and day-of-month handling apply.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.shared.Throttled;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleDetailsViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleListViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributesBuilder;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * ------------------------------------------------------------------------------------------------
 * WebClient schedules app service
 * <p>
 * Methods to back the Web Client API for schedules, such as creating, listing, running and
 * deleting schedules.
 * <p>
 * ------------------------------------------------------------------------------------------------
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "schedules-team")
public class WebClientScheduleAppService {

    private final IDatasourceService m_datasourceService;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final IFlowService m_flowService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISchedulingService m_schedulingService;
    private final ISubscriptionService m_subscriptionService;
    private final ITimeZoneService m_timeZoneService;
    private final IWorkbookService m_workbookService;
    private final IMaterializedViewService m_materializedViewService;
    /**
     * Both answers the linked-task feature flag and deletes a schedule's linked tasks when that
     * flag is on.
     */
    private final ILinkedTaskService m_linkedTaskService;
    /**
     * Besides supplying the cached self-service flag, the config is queried at call time for
     * "features.MaestroServerV1" on every run path.
     */
    private final IAppConfig m_app;
    /**
     * Used only by runServerSchedules, to wrap its task lookup, which is not limited to one site.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    /**
     * Read once in the constructor and fixed for this instance. It decides how day-of-month values
     * are parsed and is handed to each ScheduleViewModel.
     */
    private final boolean m_adminSelfServiceSchedulesEnabled;

    /**
     * Logs only two things: extract targets that cannot be found, and linked tasks skipped while
     * their feature is off.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WebClientScheduleAppService.class);

    @Autowired
    public WebClientScheduleAppService(IDatasourceService datasourceService,
                                       IWorkbookService workbookService,
                                       IAppConfig app,
                                       IExtractRefreshAlertService alertService,
                                       ISiteService siteService,
                                       ISiteSettingsService siteSettingsService,
                                       ISchedulingService schedulingService,
                                       ISubscriptionService subscriptionService,
                                       ITimeZoneService timeZoneService,
                                       IFlowService flowService,
                                       IMaterializedViewService materializedViewService,
                                       ILinkedTaskService linkedTaskService,
                                       ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
        m_app = app;

        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_schedulingService = schedulingService;
        m_extractRefreshAlertService = alertService;
        m_timeZoneService = timeZoneService;
        m_flowService = flowService;
        m_subscriptionService = subscriptionService;
        // Reads through the m_app field, so this line must stay after m_app is assigned above.
        m_adminSelfServiceSchedulesEnabled = m_app.getBool("features.AdminSelfServiceSchedules");
        m_materializedViewService = materializedViewService;
        m_linkedTaskService = linkedTaskService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Only system admins may call this. It builds the full attribute set from the payload,
     * converting the action and recurrence type from their names and parsing the days of week and
     * month from the schedule details. It returns only the new schedule's id.
     */
    @RemotedMethod
    @Instrumented("api.webClient.createSchedule")
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "Schedules")
    public CreateResultViewModel createSchedule(
        IAuthenticatedUser user,
        @PayloadParameter(value = "name", required = true) String name,
        @PayloadParameter(value = "scheduledAction", required = true) String scheduledAction,
        @PayloadParameter(value = "priority", required = true) int priority,
        @PayloadParameter(value = "parallel", required = true) boolean parallel,
        @PayloadParameter(value = "enabledForLinkedTasks", required = false) Boolean enabledForLinkedTasks,
        @PayloadParameter(value = "scheduleType", required = true) String scheduleType,
        @PayloadParameter(value = "scheduleDetails", required = true) ScheduleDetailsViewModel scheduleDetails) {

        // The role check runs before any payload value is converted, so a non-admin gets the
        // permission error even when the payload is malformed.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Current user does not have permissions to create schedules");
        }
        // Turns the optional flag into a plain true or false, so the builder never receives null.
        enabledForLinkedTasks = getLinkedTaskEnabledBasedOnFeatureFlag(enabledForLinkedTasks);
        // getDaysOfMonth can return null when no day of month is sent and the self-service flag is
        // off; that null is passed to the builder as it is.
        ISchedule schedule = m_schedulingService.createSchedule(user,
            new ScheduleAttributesBuilder()
                .withName(name)
                .withPriority(priority)
                .withParallel(parallel)
                .withAction(WebClientAppUtils.fromScheduledActionName(scheduledAction))
                .withType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleType))
                .withStartTime(scheduleDetails.startTime)
                .withEndTime(scheduleDetails.endTime)
                .withMinutes(scheduleDetails.recurrenceMinutes)
                .withDaysOfWeek(
                    ClientAppUtils.fromDayOfWeekNames(scheduleDetails.recurrenceDaysOfWeek))
                .withDaysOfMonth(getDaysOfMonth(scheduleDetails.recurrenceDayOfMonth))
                .withEnabledForLinkedTasks(enabledForLinkedTasks)
                .build());

        return new CreateResultViewModel(schedule.getId());
    }

    private boolean isLinkedTaskFeatureFlagEnabled() {
        return m_linkedTaskService.isLinkedTaskFeatureFlagEnabled();
    }

    /**
     * Returns the caller's value only when it is non-null and the linked-task feature is on, and
     * false otherwise. For example, true with the feature off gives false, and null with the
     * feature on also gives false. The value is unboxed only in the branch where it is non-null,
     * so a null input cannot throw here.
     */
    private boolean getLinkedTaskEnabledBasedOnFeatureFlag(Boolean enabledForLinkedTasks) {
        return enabledForLinkedTasks != null && isLinkedTaskFeatureFlagEnabled() ?
            enabledForLinkedTasks : false;
    }

    /**
     * Lists one page of schedules with their task counts, mapping the web filter, sort and paging
     * payloads to domain types. No role check is made in this method; the user is passed to the
     * scheduling service along with the parameters.
     */
    @RemotedMethod
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    @Instrumented("api.webClient.getSchedulesWithTaskCounts")
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    public ScheduleListViewModel getSchedules(
        IAuthenticatedUser user,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // The filter is mapped first because the site id to look up is read from the mapped
        // filter, resolved against the user.
        com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(
            filterParams);

        Integer siteId = domainFilterParams.getSiteId(user);
        boolean selfServiceSchedulesEnabled = false;
        // Without a site id, the self-service setting stays false for the query.
        if (siteId != null) {
            try {
                // A missing site is swallowed by the catch below, so an unknown site id lists
                // schedules as if self-service schedules were off instead of failing the request.
                ISite site = m_siteService.getSite(user, siteId);
                selfServiceSchedulesEnabled = site.isSelfServiceSchedulesEnabled();
            } catch (NotFoundException e) {
                // silently ignore
            }
        }
        // The per-site self-service setting goes into the query. It is separate from the
        // instance-wide admin flag that is later passed to each view model.
        PageOfItems<IScheduleWithTaskCount> pageOfSchedules =
                m_schedulingService.getSchedulesWithTaskCounts(user,
                                                               domainFilterParams,
                                                               ObjectMapper.mapSortOrderClauses(
                                                                       sortOrderClauses),
                                                               ObjectMapper.mapPagingParams(
                                                                       pagingParams),
                                                               selfServiceSchedulesEnabled);
        // Fetched once and shared by every row, so all times in one page use the same zone.
        TimeZone tz = m_timeZoneService.getGUITimeZone();

        List<ScheduleViewModel> scheduleList = new ArrayList<>();

        for (IScheduleWithTaskCount scheduleWithTaskCount : pageOfSchedules.itemsInPage) {
            ScheduleViewModel viewModel = new ScheduleViewModel(scheduleWithTaskCount,
                                                                tz,
                                                                m_adminSelfServiceSchedulesEnabled);
            scheduleList.add(viewModel);
        }

        // The total count and more-items flag are copied from the query result; only the items are
        // converted.
        return new ScheduleListViewModel(pageOfSchedules.totalCount,
                                         pageOfSchedules.moreItems,
                                         scheduleList);
    }

    /**
     * Only system admins may call this. It parses the string id to an int and builds the
     * attributes the same way createSchedule does, except that no scheduled action is set on the
     * builder.
     */
    @Instrumented("api.webClient.updateSchedule")
    @RemotedMethod
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "Schedules")
    public void updateSchedule(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String id,
        @PayloadParameter(value = "name", required = true) String name,
        @PayloadParameter(value = "priority", required = true) int priority,
        @PayloadParameter(value = "parallel", required = true) boolean parallel,
        @PayloadParameter(value = "enabledForLinkedTasks", required = false) Boolean enabledForLinkedTasks,
        @PayloadParameter(value = "scheduleType", required = true) String scheduleType,
        @PayloadParameter(value = "scheduleDetails", required = true) ScheduleDetailsViewModel scheduleDetails) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Current user does not have permissions to update schedules");
        }
        enabledForLinkedTasks = getLinkedTaskEnabledBasedOnFeatureFlag(enabledForLinkedTasks);
        // Runs after the role check, turning the payload id into the int key that the scheduling
        // service takes.
        int scheduleId = UtilMethods.fromString(id);
        ScheduleAttributesBuilder builder = new ScheduleAttributesBuilder()
            .withName(name)
            .withPriority(priority)
            .withParallel(parallel)
            .withType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleType))
            .withStartTime(scheduleDetails.startTime)
            .withEndTime(scheduleDetails.endTime)
            .withMinutes(scheduleDetails.recurrenceMinutes)
            .withDaysOfWeek(
                ClientAppUtils.fromDayOfWeekNames(scheduleDetails.recurrenceDaysOfWeek))
            .withDaysOfMonth(getDaysOfMonth(scheduleDetails.recurrenceDayOfMonth))
            .withEnabledForLinkedTasks(enabledForLinkedTasks);
        m_schedulingService.updateSchedule(user, scheduleId, builder.build());
    }

    /**
     * Only system admins may call this, and run-now must also be enabled on the user's site. For
     * each id it runs the schedule's server subscriptions, then finds every task on the schedule
     * and dispatches each through runTask, all inside a cross-site query.
     */
    @Instrumented("api.webClient.runServerSchedules")
    @RemotedMethod
    @ApiRegistry(teamAlias = "schedules-team",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
            supports = "Schedules")
    public BatchedVoidActionResultViewModel runServerSchedules(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admins can run server schedules");
        }
        // Checked after the role check, so a non-admin always gets the permission error, even on a
        // site where run-now is off.
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
        // The task lookup below is not limited to the admin's site, so it runs inside the
        // cross-site query wrapper with this reason string.
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Required as a system admin can get tasks across sites", () -> {
            return ForEachTargetById.execute(schedId -> {
                m_subscriptionService.runSubscriptionsForServerSchedule(user, schedId);

                // Only the schedule id is set on the filter, so tasks of every type and site come
                // back, and runTask then decides what to run.
                TaskFilterParams serverTasks = new TaskFilterParams.TaskFilterParamsBuilder(schedId).build();
                List<ITask> tasks = m_schedulingService.findTasks(user, serverTasks);
                // Tasks run one after another in list order. An exception from one of them, such
                // as a permission error, stops the remaining tasks for that id.
                tasks.forEach(t -> runTask(t, user));
            }, ids);
        });
    }

    /**
     * No role check is made here; the only gate in this method is the site's run-now setting. For
     * each schedule it runs subscriptions, then extract refresh and incremental tasks, then flow
     * tasks if MaestroServerV1 is on, then linked-task kickoffs if that feature is on, and last
     * the materialized-view tasks. Every lookup is limited to the user's site.
     */
    @Instrumented("api.webClient.runSchedules")
    @RemotedMethod
    @Throttled("api.web.run_schedules")
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    public BatchedVoidActionResultViewModel runSchedules(IAuthenticatedUser user,
                                                         @PayloadParameter("ids") List<String> ids) {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        return ForEachTargetById.execute(schedId -> {
            // Subscriptions are run before any task is looked up for this schedule.
            m_subscriptionService.runSubscriptionsForSchedule(user, schedId);

            // Only the two direct extract types are requested. The via-bridge variants that
            // runTask accepts are not picked up on this path.
            TaskFilterParams filterParams = new TaskFilterParams.TaskFilterParamsBuilder(schedId)
                .setSiteId(user.getSiteId())
                .addTaskType(ITask.TaskType.RefreshExtractTask)
                .addTaskType(ITask.TaskType.IncrementExtractTask)
                .build();
            List<ITask> tasks = m_schedulingService.findTasks(user, filterParams);
            // runExtractTask throws when the user lacks manage-extract rights on a target, which
            // ends this id's work before flows, linked tasks and materialized views are reached.
            tasks.forEach(t -> runExtractTask(t, user));

            // Read from the config on every call, unlike the self-service flag that is cached in
            // the constructor.
            if (m_app.getBool("features.MaestroServerV1")) {
                filterParams = new TaskFilterParams.TaskFilterParamsBuilder(schedId)
                    .setSiteId(user.getSiteId())
                    .addTaskType(ITask.TaskType.RunFlowTask)
                    .build();
                tasks = m_schedulingService.findTasks(user, filterParams);
                tasks.forEach(t -> runFlowTask(t, user));
            }

            // runLinkedTask checks the same flag again; checking it here also skips the task query
            // when the feature is off.
            if (isLinkedTaskFeatureFlagEnabled()) {
                filterParams = new TaskFilterParams.TaskFilterParamsBuilder(schedId)
                    .setSiteId(user.getSiteId())
                    .addTaskType(ITask.TaskType.LinkedTaskKickoffTask)
                    .build();
                tasks = m_schedulingService.findTasks(user, filterParams);
                tasks.forEach(t -> runLinkedTask(t, user));
            }

            // Materialized-view tasks are looked up on every run of this path, with no feature
            // flag around them.
            runDataAccelerationSchedule(user, schedId);
        }, ids);
    }

    /**
     * Finds the schedule's materialized-view tasks on the user's site and starts each of them
     * through runDataAccelerationTask.
     */
    private void runDataAccelerationSchedule(IAuthenticatedUser user, Integer id) {
        TaskFilterParams params =
                new TaskFilterParams.TaskFilterParamsBuilder(id)
                        .setSiteId(user.getSiteId())
                        .addTaskType(ITask.TaskType.MaterializeViewsTask)
                        .build();

        List<ITask> tasks = m_schedulingService.findTasks(user, params);
        tasks.forEach(t -> runDataAccelerationTask(t, user));
    }

    /**
     * Passes the task's target id to the materialized view service with the RunNow trigger event.
     * No permission check is made on this path, unlike extract and flow tasks.
     */
    private void runDataAccelerationTask(ITask task, IAuthenticatedUser user) {
        m_materializedViewService.materializeObjectOnBackgrounder(
                user,
                task.getTargetId(),
                IMaterializedViewService.MaterializedViewTriggerEvent.RunNow,
                false);
    }

    /**
     * Only system admins may call this. Each id is passed to deleteScheduleInTransaction.
     */
    @Instrumented("api.webClient.deleteSchedules")
    @RemotedMethod
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    public BatchedVoidActionResultViewModel deleteSchedules(
        IAuthenticatedUser user,
        @PayloadParameter("ids") List<String> ids) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to delete schedules.)");
        }

        return ForEachTargetById.execute(schedId -> deleteScheduleInTransaction(user, schedId), ids);
    }

    /**
     * Deletes the given schedule together with its failed task events, subscriptions and
     * linked tasks in a single transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)

    @VisibleForTesting
    void deleteScheduleInTransaction(IAuthenticatedUser user, Integer scheduleId) {
        // Dependents are deleted first, in this order: failed task events, subscriptions, then
        // linked tasks, with the schedule itself last. Because rollbackFor is Exception, a checked
        // exception from any step rolls back the earlier deletes, just as a runtime exception
        // does.
        m_extractRefreshAlertService.deleteFailedTaskEvents(user, scheduleId);
        m_subscriptionService.deleteAllSubscriptionsForSchedule(user, scheduleId);

        // Linked tasks are deleted only while the feature is on; with it off, this method does not
        // touch them.
        if (isLinkedTaskFeatureFlagEnabled()) {
            m_linkedTaskService.deleteLinkedTasksForSchedule(user, scheduleId);
        }

        m_schedulingService.deleteSchedule(user, scheduleId);

    }

    /**
     * No role check is made in this method. The single enabled value is applied to every id in the
     * batch.
     */
    @Instrumented("api.webClient.setEnabledStatusForSchedules")
    @RemotedMethod
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "Schedules")
    public BatchedVoidActionResultViewModel setEnabledStatusForSchedules(IAuthenticatedUser user,
                                                                         @PayloadParameter("ids") List<String> ids,
                                                                         @PayloadParameter("enabled") boolean enabled) {
        return ForEachTargetById.execute(
            schedId -> m_schedulingService.setEnabledStatusForSchedule(user, schedId, enabled),
            ids);
    }

    /**
     * Renames a single schedule. The id string is parsed here, and no role check is made in this
     * method.
     */
    @Instrumented("api.webClient.setScheduleName")
    @RemotedMethod
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "Schedules")
    public void setScheduleName(IAuthenticatedUser user,
                                @PayloadParameter(value = "id", required = true) String id,
                                @PayloadParameter(value = "name", required = true) String name) {
        int scheduleId = UtilMethods.fromString(id);
        m_schedulingService.setScheduleName(user, scheduleId, name);
    }

    /**
     * Has the same batch shape as setEnabledStatusForSchedules but toggles linked-task
     * participation. This path does not consult the linked-task feature flag, whereas create and
     * update do.
     */
    @Instrumented("api.webClient.setEnabledLinkedTaskStatusForSchedules")
    @RemotedMethod
    @ApiRegistry(teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "Schedules")
    public BatchedVoidActionResultViewModel setEnabledLinkedTaskStatusForSchedules(
        IAuthenticatedUser user,
        @PayloadParameter("ids") List<String> ids,
        @PayloadParameter("enabled") boolean enabled) {
        return ForEachTargetById.execute(
            schedId -> m_schedulingService.setEnabledLinkedTaskStatusForSchedule(user, schedId,
                enabled),
            ids);
    }

    /**
     * Parses the day-of-month payload for both create and update. With the admin self-service flag
     * on, the whole string is read as a mask by DayOfMonth.fromStringMask. Otherwise the string is
     * a single day name turned into a one-element set, and a null input gives a null result.
     */
    EnumSet<IScheduleRecurrence.DayOfMonth> getDaysOfMonth(String recurrenceDayOfMonth) {
        if (m_adminSelfServiceSchedulesEnabled) {
            return IScheduleRecurrence.DayOfMonth.fromStringMask(recurrenceDayOfMonth);
        } else {
            return recurrenceDayOfMonth == null ? null : EnumSet
                .of(ClientAppUtils.fromDayOfMonthName(recurrenceDayOfMonth));
        }
    }

    /**
     * Dispatches a task found by runServerSchedules according to its type. All four extract types,
     * including the via-bridge ones, go to runExtractTask, and linked kickoffs and materialized
     * views go to their own runners. Any other type is skipped without logging.
     */
    private void runTask(ITask task, IAuthenticatedUser user) {
        switch (task.getType()) {
            case RefreshExtractTask:
            case RefreshExtractViaBridgeTask:
            case IncrementExtractTask:
            case IncrementExtractViaBridgeTask:
                runExtractTask(task, user);
                break;
            case RunFlowTask:
                // The flag is checked per task here because tasks of every type arrive in one
                // list, whereas runSchedules checks it before querying flow tasks.
                if (m_app.getBool("features.MaestroServerV1")) {
                    runFlowTask(task, user);
                }
                break;
            case LinkedTaskKickoffTask:
                runLinkedTask(task, user);
                break;
            case MaterializeViewsTask:
                runDataAccelerationTask(task, user);
                break;
            default:
                break;
        }
    }

    /**
     * Checks manage-extract permission on the target first, then looks up the workbook or data
     * source name to use as the run's title. A failed permission check throws, while a missing
     * target is only logged.
     */
    private void runExtractTask(ITask task, IAuthenticatedUser user) {
        Preconditions.checkNotNull(task);

        List<ContentAction> permissions = Lists.newArrayList(ContentAction.MANAGE_EXTRACT);
        // Runs before the name lookup, so a user without rights gets the permission error even
        // when the target no longer exists.
        verifyUserCanPerformExtractOperations(user, task, permissions);

        String title = null;
        try {
            // Workbook targets use the workbook service, and any other target type is treated as a
            // data source, matching the split in verifyUserCanPerformExtractOperations.
            if (task.getTargetType() == ITask.TargetType.Workbook) {
                title = m_workbookService.getWorkbookForTask(
                    user, task.getTargetId(), task.getSiteId()).getName();
            } else {
                title = m_datasourceService.getDatasourceForTask(
                    user, task.getTargetId(), task.getSiteId()).getName();
            }
        } catch (NotFoundException e) {
            // Logged at info level and swallowed, which leaves title null.
            m_logger.info("Unable to run extract task", e);
        }

        // Skip tasks whose target could not be found.
        if (title != null) {
            m_schedulingService.runExtractTask(user, task.getId(), title);
        }
    }

    /**
     * Starts a flow task after checking that the user may run the flow. The task's target id is
     * used to fetch a run spec, and RUN_FLOW is checked on that spec's flow id rather than on the
     * target id.
     */
    private void runFlowTask(ITask task, IAuthenticatedUser user) {
        Preconditions.checkNotNull(task);

        List<ContentAction> permissions = Lists.newArrayList(ContentAction.RUN_FLOW);
        IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(user, task.getTargetId());
        verifyUserCanPerformFlowOperations(user, flowRunSpec.getFlow().getId(), permissions);

        m_schedulingService.runFlowTask(user, task.getId());
    }

    /**
     * On the runServerSchedules path this flag check is the only one, so the task is skipped and
     * logged while the feature is off. On the runSchedules path it repeats the caller's check.
     */
    private void runLinkedTask(ITask task, IAuthenticatedUser user) {
        Preconditions.checkNotNull(task);

        if (!isLinkedTaskFeatureFlagEnabled()) {
            m_logger.info("Linked task feature flag not enabled, not running linked task.");
            return;
        }

        m_schedulingService.runLinkedTask(user, task.getId());
    }

    /**
     * Sends the check to the service that owns the target: Workbook targets go to the workbook
     * service, and any other type goes to the data source service. A false answer becomes a
     * permission error raised with the error code only.
     */
    private void verifyUserCanPerformExtractOperations(IAuthenticatedUser user,
                                                       ITask task,
                                                       Collection<ContentAction> actions) {
        boolean canPerformAction;

        switch (task.getTargetType()) {
            case Workbook:
                canPerformAction = m_workbookService.canPerformAction(
                    user,
                    actions,
                    task.getTargetId());
                break;
            default:
                canPerformAction = m_datasourceService.canPerformAction(
                    user,
                    actions,
                    task.getTargetId());
                break;
        }

        if (!canPerformAction) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /**
     * Throws a permission error when the flow service reports that the user cannot perform the
     * given actions on the flow.
     */
    private void verifyUserCanPerformFlowOperations(IAuthenticatedUser user,
                                                    int flowId,
                                                    Collection<ContentAction> actions) {
        if (!m_flowService.canPerformAction(user, actions, flowId)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }
}
