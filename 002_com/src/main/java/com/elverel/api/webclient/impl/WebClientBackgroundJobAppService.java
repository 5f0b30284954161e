/*
 * Serves the web client's background-job admin calls: listing recent jobs, counting finished jobs
 * by outcome, describing one job in detail, returning its action info, and cancelling it. The list
 * and statistics calls share one path: role check, site-access check, conversion of client filter
 * clauses into backend FilterParam objects, a fixed last-24-hours createdAt bound, then a query on
 * IBackgroundJobService. The extended-info call builds one view model from the job, task,
 * schedule, content, project, user and linked-task services, each lookup guarded on its own so a
 * failure leaves only that field unset. Static helpers translate client names through
 * case-insensitive maps and turn status strings into progress and finish-code conditions.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.ActionInfoListViewModel;
import com.elverel.api.webclient.viewmodels.BackgroundActionInfoViewModel;
import com.elverel.api.webclient.viewmodels.BackgroundJobExtendedInfoViewModel;
import com.elverel.api.webclient.viewmodels.BackgroundJobListViewModel;
import com.elverel.api.webclient.viewmodels.BackgroundJobStatisticsViewModel;
import com.elverel.api.webclient.viewmodels.BackgroundJobViewModel;
import com.elverel.api.webclient.viewmodels.IActionInfoViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.BackgroundJobTypeSet;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobAndTask;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.ILinkedTask;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Every instance field is final and set in the constructor, and no shown method writes to them, so
 * calls share no mutable instance state.
 */
@ApiRegistry(teamAlias = "schedules-team")
@WebClientApiMethodCollection
@ConditionalOnAppConfiguration(key = "features.JobManagement")
public class WebClientBackgroundJobAppService {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebClientBackgroundJobAppService.class);

    private final IAppConfig m_app;
    private final IBackgroundJobService m_backgroundJobService;
    private final ISiteService m_siteService;
    private final ISchedulingService m_schedulingService;
    private final IFlowService m_flowService;
    private final IProjectService m_projectService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final IPublishedConnectionService m_publishedConnectionSerivce;
    private final IUserService m_userService;
    private final ISubscriptionService m_subscriptionService;
    private final ITimeZoneService m_timeZoneService;
    /**
     * Evaluated once in the constructor and passed into every ScheduleViewModel that
     * setScheduleInfo builds, so a config change is not seen by an existing instance.
     */
    private final boolean m_adminSelfServiceSchedulesEnabled;
    private final ILinkedTaskService m_linkedTaskService;

    // Following are client status values and filter parameter keys
    protected static final String PENDING = "Pending";
    protected static final String INPROGRESS = "InProgress";
    protected static final String FAILED = "Failed";
    protected static final String CANCELLED = "Cancelled";
    protected static final String COMPLETED = "Completed";
    /**
     * Filter keys are matched ignoring case, both by equalsIgnoreCase in
     * convertToAllowedBackgroundJobsFilterParam and by the case-insensitive FILTER_FIELD_MAPPING,
     * so "siteid" and "SITEID" select the same path. STATUS has no entry in that map because
     * status clauses expand into several params instead of one.
     */
    protected static final String FILTER_REQUEST_SITEID = "SITEID";
    protected static final String FILTER_REQUEST_TIMERANGE = "TIMERANGE";
    protected static final String FILTER_REQUEST_STATUS = "STATUS";
    protected static final String FILTER_REQUEST_TASKTYPE = "TASKTYPE";

    // Following are the field names of IBackgroundJob for db column
    protected static final String BACKGROUND_JOBS_COLUMN_CREATEDAT =
        "createdAt";
    protected static final String BACKGROUND_JOBS_COLUMN_JOBTYPE = "jobType";
    protected static final String BACKGROUND_JOBS_COLUMN_SITEID = "siteId";
    /**
     * progress and finishCode together encode a job's state: statusToBackgroundJobParams turns a
     * status into conditions on these two columns, and getBackgroundJobStatus does the reverse.
     */
    protected static final String BACKGROUND_JOBS_COLUMN_PROGRESS = "progress";
    protected static final String BACKGROUND_JOBS_COLUMN_FINISHCODE =
        "finishCode";
    protected static final String BACKGROUND_JOBS_COLUMN_ID = "id";
    /**
     * Not a column itself; it is the sort key the taskType request maps to and is handed to the
     * backend unchanged.
     */
    protected static final String BACKGROUND_JOBS_SORT_BACKGROUNDJOBTYPESET =
        "backgroundJobTypeSet";
    // Following are client sorting parameter keys
    protected static final String SORT_REQUEST_JOBID = "jobId";
    protected static final String SORT_REQUEST_STATUS = "status";
    protected static final String SORT_REQUEST_PRIORITY = "priority";
    protected static final String SORT_REQUEST_TASK_TYPE = "taskType";
    protected static final String SORT_REQUEST_JOB_REQUESTED_TIME =
        "jobRequestedTime";
    protected static final String SORT_REQUEST_CURRENT_RUN_TIME =
        "currentRunTime";
    protected static final String SORT_REQUEST_CURRENT_QUEUE_TIME =
        "currentQueueTime";

    // Turn these client filter field names into db column names of the
    // corresponding
    // IBackgroundJob fields
    protected static final Map<String, String> FILTER_FIELD_MAPPING;
    /**
     * Maps client sort names to backend sort names; only its keys are accepted by
     * convertIntoAllowedSortOrderClause, any other sort field makes the request fail.
     */
    protected static final Map<String, String> SORTING_FIELD_MAPPING;
    static {
        // CASE_INSENSITIVE_ORDER makes get and containsKey ignore case, e.g. get("timerange") and
        // get("TimeRange") both return "createdAt".
        Map<String, String> temporaryMapForFilterFields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        temporaryMapForFilterFields.put(FILTER_REQUEST_TIMERANGE, BACKGROUND_JOBS_COLUMN_CREATEDAT);
        temporaryMapForFilterFields.put(FILTER_REQUEST_TASKTYPE, BACKGROUND_JOBS_COLUMN_JOBTYPE);
        temporaryMapForFilterFields.put(FILTER_REQUEST_SITEID, BACKGROUND_JOBS_COLUMN_SITEID);

        // Wrapping in an unmodifiable view means lookups can never see entries added after class
        // initialisation.
        FILTER_FIELD_MAPPING = Collections.unmodifiableMap(temporaryMapForFilterFields);

        // Turn these client parameter sort names into db column names of the
        // corresponding IBackgroundJob fields
        Map<String, String> temporaryMapForSortingFields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        // For example a client clause {field "JOBID", ascending true} becomes {field "id",
        // ascending true}.
        temporaryMapForSortingFields.put(SORT_REQUEST_JOBID, BACKGROUND_JOBS_COLUMN_ID);
        temporaryMapForSortingFields.put(SORT_REQUEST_JOB_REQUESTED_TIME, BACKGROUND_JOBS_COLUMN_CREATEDAT);
        temporaryMapForSortingFields.put(SORT_REQUEST_TASK_TYPE, BACKGROUND_JOBS_SORT_BACKGROUNDJOBTYPESET);
        // These last four keys map to identical names; they must still be listed, since
        // containsKey is what lets a sort field through.
        temporaryMapForSortingFields.put(SORT_REQUEST_CURRENT_RUN_TIME, "currentRunTime"); // run time
        temporaryMapForSortingFields.put(SORT_REQUEST_CURRENT_QUEUE_TIME, "currentQueueTime"); // queue time
        temporaryMapForSortingFields.put(SORT_REQUEST_STATUS, "status"); // status
        temporaryMapForSortingFields.put(SORT_REQUEST_PRIORITY, "priority"); // priority

        SORTING_FIELD_MAPPING = Collections.unmodifiableMap(temporaryMapForSortingFields);

    }
    /**
     * Width of the createdAt window that getBackgroundJobs and getBackgroundJobStatistics always
     * add, whatever the client asks for.
     */
    protected static final int HOURS_OF_ONE_DAY = 24;

    /**
     * Only stores dependencies and reads the AdminSelfServiceSchedules flag; no service is called
     * here apart from that flag read.
     */
    @Autowired
    public WebClientBackgroundJobAppService(IAppConfig app,
        IBackgroundJobService backgroundJobService, ISiteService siteService,
        ISchedulingService schedulingService, IFlowService flowService,
        IProjectService projectService, IDatasourceService datasourceService,
        IWorkbookService workbookService, IUserService userService,
        ISubscriptionService subscriptionService,
        ITimeZoneService timeZoneService,
        ILinkedTaskService linkedTaskService,
        IPublishedConnectionService publishedConnectionService) {
        m_app = app;
        m_backgroundJobService = backgroundJobService;
        m_siteService = siteService;
        m_schedulingService = schedulingService;
        m_flowService = flowService;
        m_projectService = projectService;
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
        m_userService = userService;
        m_subscriptionService = subscriptionService;
        m_timeZoneService = timeZoneService;
        m_linkedTaskService = linkedTaskService;
        m_adminSelfServiceSchedulesEnabled =
            FeatureFlags.isFeatureFlagSet(m_app,
                "features.AdminSelfServiceSchedules");
        m_publishedConnectionSerivce = publishedConnectionService;
    }

    /**
     * Returns one page of jobs created in the last 24 hours, each paired with its task when one
     * can be found, newest first unless the client gives a valid sort order.
     */
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "BackgroundJob")
    @Instrumented("api.webClient.getBackgroundJobs")
    @RemotedMethod
    public BackgroundJobListViewModel getBackgroundJobs(
        IAuthenticatedUser user,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // The role check comes first; checkSiteAccessibility then narrows site admins to their own
        // site and verifies any requested site exists and is visible.
        throwIfNotSystemOrSiteAdminUser(user);
        checkSiteAccessibility(user, filterParams);

        // Page size must be set. Following code does the sanity check and sets
        // the page size limit if the max page size is not set
        if (pagingParams != null && pagingParams.maxItems != null) {
            // Caps the requested size at the configured maximum, e.g. maxItems 5000 with a maximum
            // of 1000 becomes 1000; the caller's PagingParams object is changed in place.
            pagingParams.setMaxItems(Math.min(pagingParams.maxItems,
                ConfigOptions.getMaxPageSize(m_app)));
        }
        else {
            // With no paging or a null maxItems, a fresh PagingParams of (0, maximum page size)
            // replaces it, so any other paging value sent with a null maxItems is dropped.
            pagingParams =
                new PagingParams(Integer.valueOf(0),
                    Integer.valueOf(ConfigOptions.getMaxPageSize(m_app)));
        }

        // Client filter parameters are converted into allowed filter params that
        // the backend service can handle.
        Collection<FilterParam> filterParamList;
        // Clauses with an empty field or no value are dropped; invalid ones throw
        // InvalidParameterException before any query runs. A client TIMERANGE clause adds its own
        // createdAt param, and the fixed 24-hour param below is added as well, so both reach the
        // backend.
        filterParamList = convertIntoAllowedBackgroundJobsFilters(filterParams);
        // Add createdAt filter param to only allow return info from last 24
        // hours
        filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_CREATEDAT,
            com.elverel.domain.FilterClause.Operator.GREATER_THAN.getShortName(), new DateTime()
            .minusHours(HOURS_OF_ONE_DAY).toDate()));

        // Clauses missing a direction or field are dropped, and an unknown field name throws, so
        // the default below only applies when nothing usable was sent.
        List<SortOrderClause> sortOrderClauseCollection =
            convertIntoAllowedSortOrderClauses(sortOrderClauses);

        // return the jobs sorted by created date with latest job in the front,
        // if there is no default sorting clause
        if (sortOrderClauseCollection == null
            || sortOrderClauseCollection.isEmpty()) {
            // Default sort is createdAt descending, i.e. the latest job first.
            sortOrderClauseCollection = new LinkedList<SortOrderClause>();
            sortOrderClauseCollection.add(new SortOrderClause(
                BACKGROUND_JOBS_COLUMN_CREATEDAT, false));
        }

        PageOfItems<IBackgroundJobAndTask> pageOfItems;
        try {
            pageOfItems =
                m_backgroundJobService.findJobsWithTask(user, filterParamList,
                    ObjectMapper
                        .mapSortOrderClauses(sortOrderClauseCollection),
                    ObjectMapper.mapPagingParams(pagingParams));
        }
        catch (RuntimeException e) {
            // Logs the client's sort clauses as sent, not the converted ones; SLF4J treats the
            // trailing exception as the throwable and prints its stack, and the exception is
            // rethrown unchanged.
            LOGGER.error("Failed to findJobs(auth, {}, {}, {})",
                filterParamList, sortOrderClauses, pagingParams, e);
            throw e;
        }

        List<BackgroundJobViewModel> backgroundJobs = new ArrayList<BackgroundJobViewModel>();
        // A null page or null item list produces an empty job list rather than an error in the
        // loop.
        if (pageOfItems != null && pageOfItems.itemsInPage != null) {
            for (IBackgroundJobAndTask bgAndT : pageOfItems.itemsInPage) {
                IBackgroundJob backgroundJob = bgAndT.getBackgroundJob();
                ITask task = bgAndT.getTask();

                // Only populate the task if its not already populated and
                // the correlation id it has matches the task id of this job
                backgroundJob.getCorrelationId();
                // A second lookup is made for this job alone only when the joined query brought no
                // task, the job type says its correlation id is a task id, and it is an
                // incremental or refresh job; every other job keeps a null task. Each such job
                // costs one extra service call.
                if (task == null
                    && BackgroundJobType.correlationIdReferencesTaskId(backgroundJob
                        .getJobType())
                    && BackgroundJobType
                        .isIncrementalOrRefreshJob(backgroundJob.getJobType())) {
                    // Look up the task for this job individually
                    Optional<ITask> taskOptional =
                        m_backgroundJobService.getTask(backgroundJob, user);

                    // An empty Optional becomes null, which is what BackgroundJobViewModel
                    // receives for jobs without a task.
                    task =
                        taskOptional.isPresent() ? taskOptional.get() : null;
                }

                BackgroundJobViewModel backgroundJobViewModel =
                    new BackgroundJobViewModel(backgroundJob, task);
                backgroundJobs.add(backgroundJobViewModel);
            }
        }

        // totalCount and moreItems pass straight through from the backend page, so they describe
        // the whole filtered set, not only the converted items.
        return new BackgroundJobListViewModel(pageOfItems.totalCount,
            pageOfItems.moreItems, backgroundJobs);
    }

    /**
     * Counts jobs finished in the last 24 hours with an error, success and cancel finish code,
     * using the same filter conversion and site checks as getBackgroundJobs.
     */
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "BackgroundJob")
    @Instrumented("api.webClient.getBackgroundJobStatistics")
    @RemotedMethod
    public BackgroundJobStatisticsViewModel getBackgroundJobStatistics(
        IAuthenticatedUser user,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams) {
        throwIfNotSystemOrSiteAdminUser(user);
        checkSiteAccessibility(user, filterParams);

        // Client filter parameters are converted into allowed filter params
        // that the backend service can handle.
        Collection<FilterParam> filterParamList;
        filterParamList = convertIntoAllowedBackgroundJobsFilters(filterParams);
        // Add createdAt filter param to only allow return info from last 24
        // hours
        filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_CREATEDAT,
            com.elverel.domain.FilterClause.Operator.GREATER_THAN.getShortName(), new DateTime()
            .minusHours(HOURS_OF_ONE_DAY).toDate()));

        // Only non-system admins reach here (others were rejected above), so this restricts site
        // admins to jobs whose jobType is in the list of all non-system job types.
        if (!user.isSystemAdmin()) {
            filterParamList.add(new FilterParam(FILTER_FIELD_MAPPING
                .get(FILTER_REQUEST_TASKTYPE), com.elverel.domain.FilterClause.Operator.IN
                .getShortName(),
                BackgroundJobTypeSet.allNonSystemJobTypes()
                    .map(BackgroundJobType::getJobType)
                    .collect(Collectors.toList())));
        }

        // get all jobs with FAILED finish code
        long failedBackgroundJobsCount =
            m_backgroundJobService.getCompletedBackgroundJobsCountByFinishCode(
                user, IBackgroundJob.FinishCode.ERROR, filterParamList);

        // get all jobs with COMPLETE finish code
        long successBackgroundJobsCount =
            m_backgroundJobService.getCompletedBackgroundJobsCountByFinishCode(
                user, IBackgroundJob.FinishCode.SUCCESS, filterParamList);

        // get all jos with CANCELLED finish code
        long cancelledBackgroundJobsCount =
            m_backgroundJobService.getCompletedBackgroundJobsCountByFinishCode(
                user, IBackgroundJob.FinishCode.CANCEL, filterParamList);

        // The three counts come from three separate backend calls with the same filter list, one
        // per finish code.
        return new BackgroundJobStatisticsViewModel(failedBackgroundJobsCount,
            successBackgroundJobsCount, cancelledBackgroundJobsCount);
    }

    /**
     * Parses the job id, loads the job as the caller and delegates to
     * getExtendedInfoForBackgroundJob; no role check is made in this method.
     */
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "BackgroundJob")
    @Instrumented("api.webClient.getBackgroundJobExtendedInfo")
    @RemotedMethod
    public BackgroundJobExtendedInfoViewModel getBackgroundJobExtendedInfo(
        IAuthenticatedUser callingUser,
        @PayloadParameter(value = "backgroundJobId", required = true) String backgroundJobIdAsString) {
        Integer backgroundJobId =
            UtilMethods.fromString(backgroundJobIdAsString);

        try {
            IBackgroundJob bgJob =
                m_backgroundJobService.findById(callingUser, backgroundJobId);
            return getExtendedInfoForBackgroundJob(callingUser, bgJob);
        }
        catch (Exception e) {
            // Only the exception's string form is logged, without a stack trace, and the same
            // exception is rethrown.
            LOGGER.error("Unexpected error getting extended job info: " + e);
            throw e;
        }
    }

    /**
     * Returns a list holding the action info of one job, or an empty list when findById returns
     * null.
     */
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "BackgroundJob")
    @Instrumented("api.webClient.getBackgroundActionInfo")
    @RemotedMethod
    public ActionInfoListViewModel getBackgroundActionInfo(
        IAuthenticatedUser user,
        @PayloadParameter(value = "actionId", required = true) String actionId) {
        // Integer.parseInt throws NumberFormatException for a non-numeric or empty actionId,
        // before any service call.
        int resolvedJobId = Integer.parseInt(actionId);
        IBackgroundJob backgroundJob =
            m_backgroundJobService.findById(user, resolvedJobId);
        return getActionInfoListViewModel(backgroundJob);
    }

    /**
     * Returns the action information for the given job.
     * 
     * @param backgroundJob The job container for the view model
     * @return an empty list if the job is null, otherwise a list with the job's action info
     */
    private ActionInfoListViewModel getActionInfoListViewModel(
        IBackgroundJob backgroundJob) {
        if (backgroundJob == null) {
            return new ActionInfoListViewModel();
        }

        IActionInfoViewModel actionInfoViewModel =
            new BackgroundActionInfoViewModel(backgroundJob);

        return new ActionInfoListViewModel(
            Lists.newArrayList(actionInfoViewModel));
    }

    /**
     * Cancels a job and tells the backend which parties to notify; all notification flags are
     * optional.
     */
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "BackgroundJob")
    @Instrumented("api.webClient.cancelBackgroundJob")
    @RemotedMethod
    public void cancelBackgroundJob(
        IAuthenticatedUser callingUser,
        @PayloadParameter(value = "backgroundJobId", required = true) String backgroundJobIdAsString,
        @PayloadParameter(value = "cancellationReason", required = false) String cancellationReason,
        @PayloadParameter(value = "notifyJobCreator", required = false) Boolean notifyJobCreator,
        @PayloadParameter(value = "notifyProjectOwner", required = false) Boolean notifyProjectOwner,
        @PayloadParameter(value = "notifyServerAdministrators", required = false) Boolean notifyServerAdministrators,
        @PayloadParameter(value = "notifySiteAdministrators", required = false) Boolean notifySiteAdministrators)
            throws Exception {
        // Missing flags default to false, which keeps the auto-unboxing in the if below and in the
        // cancelJobById call from throwing NullPointerException.
        if (notifyJobCreator == null) {
            notifyJobCreator = false;
        }
        if (notifyProjectOwner == null) {
            notifyProjectOwner = false;
        }
        if (notifyServerAdministrators == null) {
            notifyServerAdministrators = false;
        }
        if (notifySiteAdministrators == null) {
            notifySiteAdministrators = false;
        }

        // The result is unboxed into an int here, so a null from fromString would throw at this
        // point.
        int backgroundJobId =
            UtilMethods.fromString(backgroundJobIdAsString);

        try {
            Integer projectOwnerId = null;
            boolean needProjectOwner = false;
            // The job, its target content and that content's parent project are loaded only when
            // the project owner must be notified; otherwise projectOwnerId stays null and
            // needProjectOwner false.
            if (notifyProjectOwner) {
                IBackgroundJob job = m_backgroundJobService.findById(callingUser, backgroundJobId);
                Optional<IProject> project = getTargetContent(job, callingUser)
                    .map(content -> m_projectService.getParentProjectForContentItem(callingUser, content));
                if (project.isPresent()) {
                    projectOwnerId = project.get().getOwnerId();
                }

                // When no owner id could be found, for example because the job has no task or no
                // content, needProjectOwner tells cancelJobById that the owner is still wanted but
                // unknown.
                if (projectOwnerId == null) {
                    needProjectOwner = true;
                    LOGGER.error("Could not find project owner for job due to "
                        + "no task, will try to find before sending email "
                        + "but may cancel job without notifying project owner");
                }
            }

            // Cancellation still goes ahead with a null owner id; the notification choices are
            // passed through as resolved above.
            m_backgroundJobService.cancelJobById(callingUser, backgroundJobId,
                cancellationReason, notifyJobCreator, projectOwnerId,
                needProjectOwner, notifyServerAdministrators,
                notifySiteAdministrators);
        }
        catch (Exception e) {
            // Logs only the exception's string form and rethrows, so the client sees the original
            // error.
            LOGGER.error("Unexpected error while cancelling job: " + e);
            throw e;
        }
    }

    /**
     * Accepts system admins and site admins; any other user gets PermissionDeniedException with an
     * insufficient-permissions code.
     */
    private void throwIfNotSystemOrSiteAdminUser(IAuthenticatedUser user) {
        if (!(user.isSystemAdmin() || user.isSiteAdmin())) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system or site admin can get information about background jobs data.");
        }
    }

    /**
     * Only a clause whose field equals "siteId" exactly (case-sensitive) with the eq operator
     * counts as a site filter; if several match, the last one wins, e.g. siteId eq 3 then siteId
     * eq 5 gives 5.
     */
    private void checkSiteAccessibility(IAuthenticatedUser user,
        FilterParams filterParams) {
        // Site admins may only query their own site; server admins may query any site
        String siteIdFilterField = "siteId";
        Integer siteId = null;
        // detecting if there exists a siteId filter param
        if (filterParams != null && filterParams.clauses != null
            && filterParams.clauses.size() != 0) {
            for (FilterClause filter : filterParams.clauses) {
                if (siteIdFilterField.equals(filter.field)
                    && filter.operator
                        .equals(com.elverel.domain.FilterClause.Operator.EQUALS.getShortName())) {
                    // A non-numeric value throws NumberFormatException here, before the filters
                    // are converted and wrapped in InvalidParameterException.
                    siteId = Integer.parseInt(filter.value);
                }
            }
        }

        // Throw an exception if this is a site admin who didn't apply a site
        // filter
        if (user.isSiteAdmin() && siteId == null) {
            // A site admin must always name a site; the null check comes before the comparison
            // below, so that comparison never unboxes a null for a site admin.
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only server admins can get information about background jobs statistics for all sites.");
        }

        // site admin may only filter on the site logged in
        if (user.isSiteAdmin() && siteId.intValue() != user.getSiteId()) {
            // For example a site admin logged in to site 7 who filters on siteId eq 9 is refused.
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Site admins can only get information about background jobs statistics for the site logged in.");
        }

        // System admins with no site filter skip this and see all sites; any named site must exist
        // and be visible to the caller.
        if(siteId != null) {
            throwIfFailedToGetSite(siteId, user);
        }
    }

    /**
     * siteId 0 fails Preconditions with IllegalArgumentException before the lookup; otherwise only
     * the exceptions of getSite matter.
     */
    private void throwIfFailedToGetSite(int siteId, IAuthenticatedUser user) {
        Preconditions.checkArgument(siteId != 0, "no site id for user");

        try {
            // The returned site is discarded; the call is made only for its NotFoundException or
            // PermissionDeniedException.
            m_siteService.getSite(user, siteId);
        } catch (NotFoundException e) {
            // Each branch logs with its own message and rethrows the same exception, so the
            // caller's error type is kept.
            LOGGER.error("The specified site " + siteId + " is not found. " + e.getLocalizedMessage());
            throw e;
        } catch (PermissionDeniedException e) {
            LOGGER.error("The user does not have permission to see the requested site: " + siteId + "." + e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Unexpected exception: " + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Fills the view model step by step; each step has its own try and on failure logs at info and
     * leaves its fields unset. Later steps reuse taskOption and contentOption, so a failed task
     * lookup also leaves the schedule, linked-task, project and user fields unset.
     */
    private BackgroundJobExtendedInfoViewModel getExtendedInfoForBackgroundJob(
        IAuthenticatedUser callingUser, IBackgroundJob bgJob) {
        BackgroundJobExtendedInfoViewModel extendedInfo =
            new BackgroundJobExtendedInfoViewModel(bgJob.getLuidUUID()
                .toString());

        try {
            // A null site id leaves the site name unset; getSite is called here with the site id
            // alone, without the calling user.
            Optional<String> siteNameOption =
                Optional.ofNullable(bgJob.getSiteId())
                    .map(m_siteService::getSite).map(ISite::getName);
            siteNameOption.ifPresent(extendedInfo::setSiteName);
        }
        catch (Exception e) {
            LOGGER.info("Exception attempting to get site name for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }

        // Declared outside the try so it stays empty, rather than undefined, for the later steps
        // when getTask throws.
        Optional<ITask> taskOption = Optional.empty();
        try {
            taskOption =
                m_backgroundJobService.getTask(bgJob,
                    callingUser);
            Optional<ITask.TaskType> taskType =
                taskOption.map(ITask::getType);
            taskType.ifPresent(extendedInfo::setTaskType);
        }
        catch (Exception e) {
            LOGGER.info("Exception attempting to get task for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }

        // setScheduleInfo handles its own exceptions, so a schedule failure cannot stop the
        // content lookup that follows.
        setScheduleInfo(taskOption, extendedInfo, bgJob);

        Optional<IContentItem> contentOption = Optional.empty();
        try {
            contentOption = getTargetContent(bgJob, callingUser);
            Optional<String> contentName =
                contentOption.map(IContentItem::getName);
            Optional<String> contentId =
                contentOption.map((IContentItem content) -> String.valueOf(content.getId()));
            contentName.ifPresent(extendedInfo::setContentName);
            contentId.ifPresent(extendedInfo::setContentId);
        }
        catch (Exception e) {
            LOGGER.info(
                "Exception attempting to get content name or id for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }

        // Runs after setScheduleInfo so that, for a flow belonging to a linked task, the linked
        // task's schedule replaces the one set from the job's own task.
        addLinkedTaskExtendedInfo(callingUser, contentOption, taskOption,
            extendedInfo, bgJob);

        try {
            Optional<Integer> siteIdOption =
                taskOption.map(ITask::getSiteId);

            // The project name is set only when both content and a non-null task site id exist;
            // the site id gates the lookup but is not passed to getParentProjectForContentItem.
            Optional<String> projectNameOption =
                contentOption.flatMap((IContentItem content) -> siteIdOption
                    .map((Integer siteId) -> m_projectService
                        .getParentProjectForContentItem(callingUser, content)
                        .getName()));

            projectNameOption.ifPresent(extendedInfo::setProjectName);
        }
        catch (Exception e) {
            LOGGER.info("Exception attempting to get project name for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }

        try {
            Optional<Integer> siteIdOption =
                taskOption.map(ITask::getSiteId);
            // The job creator is looked up in the task's site; a null creator id or missing task
            // site leaves the name unset. Creator and content owner share one try, so a failure
            // looking up the creator also skips the owner.
            Optional<String> creatorIdOption =
                Optional.ofNullable(bgJob.getCreatorId())
                    .flatMap((Integer id) -> siteIdOption
                        .map((Integer siteId) -> CheckedExceptionHandler
                            .wrapUserVisibilityException(() ->
                            m_userService.getUserForAdmins(callingUser,
                                siteId, id))))
                    .map(IUser::getQualifiedName);
            creatorIdOption.ifPresent(extendedInfo::setJobCreatorName);

            // The content owner's qualified name fills the associated-user field, looked up the
            // same way as the creator.
            Optional<String> contentOwnerOption =
                contentOption
                    .map(IContentItem::getOwnerId)
                    .flatMap((Integer id) -> siteIdOption
                        .map((Integer siteId) -> CheckedExceptionHandler
                            .wrapUserVisibilityException(() ->
                            m_userService.getUserForAdmins(callingUser,
                                siteId, id))))
                    .map(IUser::getQualifiedName);
            contentOwnerOption.ifPresent(extendedInfo::setAssociatedUserName);
        }
        catch (Exception e) {
            LOGGER.info("Exception attempting to get owner name for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }

        return extendedInfo;
    }

    /**
     * Add schedule info of the given task to the extendedInfo, if it exists.
     * The linked task code in addLinkedTaskExtendedInfo calls this again with
     * the linked task's kickoff task, overwriting any schedule info set before.
     */
    private void setScheduleInfo(Optional<ITask> taskOption,
        BackgroundJobExtendedInfoViewModel extendedInfo,
        IBackgroundJob bgJob) {
        // The GUI time zone is read first, so a failure there also leaves all schedule info unset.
        // The schedule is fetched through the batch lookup with a one-element id set and read back
        // from the map by the same id.
        try {
            TimeZone tz = m_timeZoneService.getGUITimeZone();
            Optional<IScheduleWithTaskCount> scheduleOption =
                taskOption.flatMap(task -> Optional.ofNullable(task
                    .getScheduleId())
                    .flatMap(scheduleId -> {
                        Map<?, IScheduleWithTaskCount> scheduleMap =
                            m_schedulingService
                                .getSchedulesWithTaskCountsByIds(Collections
                                    .singleton(scheduleId));
                        return Optional.ofNullable(scheduleMap.get(scheduleId));
                    }));

            scheduleOption.ifPresent(schedule -> {
                // The schedule name is set only for schedules defined by a system admin, while the
                // schedule view model below is set whatever defined the schedule.
                if (schedule.getDefinedBy() == ISchedule.DefinedBy.SYSTEM_ADMIN) {
                    extendedInfo.setScheduleName(schedule.getName());
                }
            });

            // Nothing is cleared when no schedule is found, so a call with an empty task keeps
            // whatever schedule info an earlier call set.
            scheduleOption
                .map(schedule -> new ScheduleViewModel(schedule, tz,
                    m_adminSelfServiceSchedulesEnabled))
                .ifPresent(extendedInfo::setSchedule);
        }
        catch (Exception e) {
            LOGGER.info("Exception attempting to get schedule name for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }
    }

    /**
     * Adds the linked-task step number, total steps, id and kickoff schedule for flow jobs whose
     * task is a step of a linked task; any other job returns without changes.
     */
    private void addLinkedTaskExtendedInfo(IAuthenticatedUser callingUser,
        Optional<IContentItem> contentOption, Optional<ITask> taskOption,
        BackgroundJobExtendedInfoViewModel extendedInfo,
        IBackgroundJob bgJob) {
        // The feature check uses the caller's site id, not the job's site id.
        if (!m_linkedTaskService.isLinkedTaskSchedulingEnabled(callingUser.getSiteId())) {
            return;
        }
        try {
            // Missing content or content of a type other than FLOW returns here, so only flows get
            // linked-task fields.
            Optional<ContentType> contentType =
                contentOption.map(IContentItem::getType);
            // if the job is not flow,
            // no need to populate linked task step number and steps
            if (!contentType.isPresent()
                || contentType.get() != ContentType.FLOW) {
                return;
            }

            // An empty task id gives an empty result at once, without calling the linked-task
            // service.
            Optional<Pair<ILinkedTask, ILinkedTaskStep>> linkedTaskInfo =
                getLinkedTaskStepInfo(callingUser,
                    taskOption.map(ITask::getId));

            // This refers to the same object as extendedInfo; the lambda below writes through both
            // names.
            BackgroundJobExtendedInfoViewModel finalExtendedInfo = extendedInfo;
            linkedTaskInfo.ifPresent(
                linkedTaskAndStep -> {
                    ILinkedTask linkedTask = linkedTaskAndStep.first;
                    ILinkedTaskStep linkedTaskStep = linkedTaskAndStep.second;

                    // Only the first kickoff task returned is used; with none, setScheduleInfo
                    // gets an empty task and leaves the schedule from the job's own task in place.
                    List<ITask> kickoffTasks = m_linkedTaskService
                        .getKickoffTasksForLinkedTasks(callingUser,
                            Collections.singletonList(linkedTask.getId()));
                    Optional<ITask> kickoffTaskOptional =
                        kickoffTasks.size() > 0
                            ? Optional.of(kickoffTasks.get(0))
                            : Optional.empty();

                    // Schedule info is set before the step fields, so if it throws inside
                    // setScheduleInfo it is caught there and the step fields are still written.
                    setScheduleInfo(kickoffTaskOptional, extendedInfo, bgJob);
                    finalExtendedInfo
                        .setLinkedTaskStepNumber(linkedTaskStep
                            .getStepNumber());
                    finalExtendedInfo
                        .setLinkedTaskTotalSteps(linkedTask
                            .getTotalSteps());
                    // All three linked-task fields are written together, so they are either all
                    // set or all unset.
                    finalExtendedInfo.setLinkedTaskId(linkedTask.getId());
                });
        }
        catch (Exception e) {
            LOGGER.info("Exception attempting to get stepNumber and totalSteps for job[id={}]",
                bgJob.getId());
            LOGGER.info(e.toString());
        }
    }

    /**
     * Returns the linked task and step only when the task id is present, a step exists for that
     * task, and exactly one linked task comes back for the step's linked task id; zero or two
     * results give empty.
     */
    private Optional<Pair<ILinkedTask, ILinkedTaskStep>> getLinkedTaskStepInfo(
        IAuthenticatedUser user, Optional<Integer> taskIdOptional) {
        if (!taskIdOptional.isPresent()) {
            return Optional.empty();
        }

        Optional<ILinkedTaskStep> linkedTaskStepOptional =
            m_linkedTaskService.getLinkedTaskStepForTaskId(
                user, taskIdOptional.get());
        if (!linkedTaskStepOptional.isPresent()) {
            return Optional.empty();
        }
        ILinkedTaskStep linkedTaskStep = linkedTaskStepOptional.get();

        Collection<ILinkedTask> linkedTasks =
            m_linkedTaskService.getLinkedTasks(user, Arrays
                .asList(linkedTaskStep.getLinkedTaskId()));
        if (linkedTasks == null || linkedTasks.isEmpty()
            || linkedTasks.size() > 1) {
            return Optional.empty();
        }

        // A raw Pair is built here; its first element is the linked task and its second the step,
        // matching how addLinkedTaskExtendedInfo reads them.
        return Optional.of(new Pair(linkedTasks.iterator().next(),
            linkedTaskStep));
    }

    /**
     * Converts the client filter clauses into db filter params, since the
     * client filter types are different from the DB filter parameter type.
     */
    private static Collection<FilterParam> convertIntoAllowedBackgroundJobsFilters(
        final FilterParams filterParams) {
        // Clauses with a null or empty field, or with both value and values null, are dropped
        // silently. Parse failures become InvalidParameterException: e.g. siteId "abc" throws
        // NumberFormatException (an IllegalArgumentException), and a null operator throws
        // NullPointerException on equalsIgnoreCase.
        List<FilterParam> filterParamList = new ArrayList<FilterParam>();
        if (filterParams == null || filterParams.clauses == null
            || filterParams.clauses.size() == 0) {
            return filterParamList;
        }

        try {
            filterParamList =
                filterParams.clauses
                    .stream()
                    .filter(filterClause -> filterClause.field != null
                        && filterClause.field.length() > 0
                        && (filterClause.value != null || filterClause.values != null))
                    .flatMap(
                        WebClientBackgroundJobAppService::convertToAllowedBackgroundJobsFilterParam)
                    .collect(Collectors.toList());
        }
        catch (DateTimeParseException | NullPointerException
            | IllegalArgumentException e) {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Failed to parse filters. " + e.getLocalizedMessage());
        }

        return filterParamList;
    }

    /**
     * Convert the sort order clauses into db sort order clauses
     */
    private static List<SortOrderClause> convertIntoAllowedSortOrderClauses(
        List<SortOrderClause> sortOrderClauses) {
        // Clauses with a null direction or empty field are dropped silently; a clause with an
        // unknown field throws and fails the whole request.
        List<SortOrderClause> sortOrderClauseList =
            new ArrayList<SortOrderClause>();
        if (sortOrderClauses == null || sortOrderClauses.isEmpty()
            || sortOrderClauses.size() == 0) {
            return sortOrderClauseList;
        }

        sortOrderClauseList =
            sortOrderClauses
                .stream()
                .filter(
                    sortOrderClause -> sortOrderClause.ascending != null
                        && sortOrderClause.field != null
                        && sortOrderClause.field.length() > 0)
                .flatMap(
                    WebClientBackgroundJobAppService::convertIntoAllowedSortOrderClause)
                .collect(Collectors.toList());

        return sortOrderClauseList;
    }

    /**
     * Returns a one-element stream so it can be used with flatMap, e.g. "jobRequestedTime"
     * descending becomes "createdAt" descending.
     */
    public static Stream<SortOrderClause> convertIntoAllowedSortOrderClause(
        SortOrderClause sortOrderClause) {

        String fieldName = sortOrderClause.field;

        // containsKey ignores case because of the TreeMap comparator, so "JOBID" is accepted as
        // well as "jobId".
        if (!SORTING_FIELD_MAPPING.containsKey(fieldName)) {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Unsupported sort order field name: " + fieldName);
        }

        List<SortOrderClause> sortOrderClauseList =
            new ArrayList<SortOrderClause>();

        sortOrderClauseList.add(new SortOrderClause(SORTING_FIELD_MAPPING
            .get(fieldName), sortOrderClause.ascending));

        return sortOrderClauseList.stream();
    }

    public static Stream<FilterParam> convertToAllowedBackgroundJobsFilterParam(
        FilterClause filterClause) {
        String fieldName = filterClause.field;
        String fieldValue = filterClause.value;
        String filterOperator = filterClause.operator;
        List<String> fieldValues = filterClause.values;
        Object processedFieldValue;

        /*
         * Assign the value and operator for each filter field type: depending on the
         * filter field type (siteId, status, timerange, taskType), a case-insensitive
         * name check selects the code path.
         */
        String processedFilterOperator;
        // siteId keeps the client's eq operator; a null value with only values set fails in
        // Integer.valueOf with NumberFormatException.
        if (fieldName.equalsIgnoreCase(FILTER_REQUEST_SITEID)) {
            processedFieldValue = Integer.valueOf(fieldValue);
            if (!filterOperator.equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.EQUALS
                .getShortName())) {
                throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Filter operator for siteId should be eq.");

            }
            processedFilterOperator = filterOperator;
        }
        else if (fieldName.equalsIgnoreCase(FILTER_REQUEST_TIMERANGE)) {
            // The value is hours back from now, e.g. "6" at 12:00 gives a date of 06:00; the
            // client must send eq and the param sent to the backend uses gt.
            processedFieldValue =
                new DateTime().minusHours(Integer.parseInt(fieldValue))
                    .toDate();
            if (!filterOperator.equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.EQUALS
                .getShortName())) {
                throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Filter operator for timeRange should be gt.");

            }
            processedFilterOperator =
                com.elverel.domain.FilterClause.Operator.GREATER_THAN.getShortName();
        }
        else if (fieldName.equalsIgnoreCase(FILTER_REQUEST_TASKTYPE)) {
            // A single value expands into the job types of that task type; with no single value,
            // every entry of values is expanded and concatenated. Both in and eq are accepted, and
            // the param always uses in.
            processedFieldValue =
                (fieldValue == null) ? getTaskTypeListFilterValues(fieldValues)
                    : getTaskTypeFilterValues(fieldValue);

            if (!filterOperator.equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.IN
                .getShortName())
                && !filterOperator
                    .equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.EQUALS
                        .getShortName())) {
                throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Filter operator for taskType should be either in or eq.");
            }
            processedFilterOperator = com.elverel.domain.FilterClause.Operator.IN.getShortName();
        }
        else if (fieldName.equalsIgnoreCase(FILTER_REQUEST_STATUS)) {
            // Status is the one field that returns several params; a clause with only values set
            // passes a null status and so adds no params.
            if (!filterOperator.equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.EQUALS
                .getShortName())) {
                throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Filter operator for status should be eq.");
            }
            return statusToBackgroundJobParams(fieldValue).stream();
        }
        else {
            // Any other field, STATUS excepted, is rejected, since only the three mapped keys have
            // a backend column.
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Filter field is not allowed: " + fieldName);
        }

        List<FilterParam> filterParamList = new ArrayList<FilterParam>();

        // The case-insensitive lookup turns e.g. "siteid" into the column "siteId".
        filterParamList.add(new FilterParam(FILTER_FIELD_MAPPING
            .get(fieldName), processedFilterOperator, processedFieldValue));

        return filterParamList.stream();
    }

    /**
     * Converts the listed taskTypes in a filter to the list of job types
     * belonging to those task types.
     *
     * @param taskTypes list of taskType to be converted to jobtypes under those
     *        tasktypes
     * @return list of jobTypes as string represented by enum contents
     */
    private static List<String> getTaskTypeListFilterValues(
        final List<String> taskTypes) {
        // Duplicates are kept, e.g. the same task type listed twice adds its job types twice; one
        // unknown entry fails the whole filter.
        List<String> filterValues = new ArrayList<String>();
        for (final String taskType : taskTypes) {
            filterValues.addAll(getTaskTypeFilterValues(taskType));
        }
        return filterValues;
    }

    /**
     * Converts a taskType in a filter to the list of job types belonging
     * to that task type.
     *
     * @param taskType tasktype to be converted to jobtypes under that
     *        tasktype
     * @return list of jobTypes as string represented by enum contents
     */
    private static List<String> getTaskTypeFilterValues(
        final String taskType) {
        // An unrecognised name yields null here and is turned into InvalidParameterException
        // rather than an empty filter.
        final BackgroundJobTypeSet backgroundJobTypeSet =
            BackgroundJobTypeSet.fromJobTypeSetNameString(taskType);
        if (backgroundJobTypeSet == null) {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Not a valid task type to filter on: " + taskType);
        }
        // Each job type in the set is turned into its string form, which is the value the IN
        // filter compares jobType against.
        return Arrays.stream(backgroundJobTypeSet.getJobTypes())
            .map(BackgroundJobType::getJobType)
            .collect(Collectors.toList());
    }

    /**
     * Turns one client status, matched ignoring case, into conditions on progress and finishCode;
     * a null status gives an empty list and an unknown one throws InvalidParameterException.
     */
    public static List<FilterParam> statusToBackgroundJobParams(
        String status) {
        List<FilterParam> filterParamList = new ArrayList<FilterParam>();
        if (status == null) {
            return filterParamList;
        }

        // Completed means progress equal to 100 with finish code SUCCESS.
        if (status.equalsIgnoreCase(COMPLETED)) {
            filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_PROGRESS,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(), Integer
                    .valueOf(100)));
            filterParamList.add(new FilterParam(
                BACKGROUND_JOBS_COLUMN_FINISHCODE,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(),
                IBackgroundJob.FinishCode.SUCCESS));
        }
        else if (status.equalsIgnoreCase(PENDING)) {
            // Pending means progress below 0, the same range getBackgroundJobStatus reports as
            // Pending, combined with finish code ERROR.
            filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_PROGRESS,
                com.elverel.domain.FilterClause.Operator.LESS_THAN.getShortName(), Integer
                    .valueOf(0)));
            filterParamList.add(new FilterParam(
                BACKGROUND_JOBS_COLUMN_FINISHCODE,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(),
                IBackgroundJob.FinishCode.ERROR));
        }
        else if (status.equalsIgnoreCase(INPROGRESS)) {
            // InProgress means progress from 0 up to 99, matching getBackgroundJobStatus, combined
            // with finish code ERROR.
            filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_PROGRESS,
                com.elverel.domain.FilterClause.Operator.LESS_THAN.getShortName(), Integer
                    .valueOf(100)));

            filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_PROGRESS,
                com.elverel.domain.FilterClause.Operator.GREATER_THAN_OR_EQUALS.getShortName(),
                Integer.valueOf(0)));
            filterParamList.add(new FilterParam(
                BACKGROUND_JOBS_COLUMN_FINISHCODE,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(),
                IBackgroundJob.FinishCode.ERROR));
        }
        else if (status.equalsIgnoreCase(FAILED)) {
            // Failed means progress equal to 100 with finish code ERROR.
            filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_PROGRESS,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(), Integer
                    .valueOf(100)));
            filterParamList.add(new FilterParam(
                BACKGROUND_JOBS_COLUMN_FINISHCODE,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(),
                IBackgroundJob.FinishCode.ERROR));
        }
        else if (status.equalsIgnoreCase(CANCELLED)) {
            // Cancelled means progress equal to 100 with finish code CANCEL.
            filterParamList.add(new FilterParam(BACKGROUND_JOBS_COLUMN_PROGRESS,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(), Integer
                    .valueOf(100)));
            filterParamList.add(new FilterParam(
                BACKGROUND_JOBS_COLUMN_FINISHCODE,
                com.elverel.domain.FilterClause.Operator.EQUALS.getShortName(),
                IBackgroundJob.FinishCode.CANCEL));
        }
        else {
            // Any other status string, such as "Running", is rejected here.
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Invalid status in filter param:" + status);
        }

        return filterParamList;
    }

    /**
     * Resolves the job's task and then the content item it targets; no task, no target id, no
     * target type or an unknown target type all give an empty result.
     */
    Optional<IContentItem> getTargetContent(
        IBackgroundJob backgroundJob, IAuthenticatedUser callingUser) {
        Optional<ITask> taskOptional =
            m_backgroundJobService.getTask(backgroundJob, callingUser);
        if (!taskOptional.isPresent()) {
            return Optional.empty();
        }
        ITask jobTask = taskOptional.get();

        Integer targetId = jobTask.getTargetId();
        if (targetId == null) {
            return Optional.empty();
        }

        // Subscription tasks are checked before the target type, so they resolve through the
        // subscription service even when no target type is set.
        if (jobTask.getType() == ITask.TaskType.SingleSubscriptionTask) {
            return Optional.ofNullable(m_subscriptionService
                .getTargetWorkbook(callingUser, targetId, jobTask.getSiteId()));
        }

        if (jobTask.getTargetType() == null) {
            return Optional.empty();
        }
        // Each case calls the matching service with the caller, and the workbook case also passes
        // the task's site id.
        switch (jobTask.getTargetType()) {
            case Datasource:
                return Optional.of(m_datasourceService
                    .getDatasource(callingUser, targetId));
            // A flow run spec resolves to its flow, so the content has the FLOW type that
            // addLinkedTaskExtendedInfo looks for.
            case FlowRunSpec:
                return Optional.of(m_flowService
                    .getFlowRunSpec(callingUser, targetId).getFlow());
            case Workbook:
                return Optional.of(m_workbookService
                    .getWorkbookForTask(callingUser, targetId, jobTask
                        .getSiteId()));
            case PublishedConnection:
                return Optional.of(m_publishedConnectionSerivce.getPublishedConnectionById(callingUser, targetId));
            default:
                // Unknown target types log a warning with the task's luid and give empty, leaving
                // content-based fields unset.
                String warning =
                    String
                        .format(
                            "Attempted to find unknown task target type[type=%s] for task[luid=%s]",
                            jobTask.getTargetType(), jobTask.getLuid());
                LOGGER.warn(warning);
                return Optional.empty();
        }
    }

    /**
     * Maps progress and finish code to a client status: progress below 0 is Pending, 0 to 99 is
     * InProgress whatever the finish code, above 100 throws, and exactly 100 depends on the finish
     * code, e.g. (100, CANCEL) gives Cancelled. A null progress throws NullPointerException on
     * unboxing.
     */
    public static String getBackgroundJobStatus(
        Integer progress, IBackgroundJob.FinishCode finishCode) {
        // invalid combinations of progress and finish code values
        // throw TableauRuntimeException with an internal error code
        if (progress <= -1) {
            // Any negative progress, e.g. -1 or -5, counts as Pending.
            return PENDING;
        }
        else if (progress > -1
            && progress < 100) {
            return INPROGRESS;
        }
        else if (progress > 100) {
            // Progress above 100 throws a runtime exception carrying a fixed internal error code
            // and an unknown status code.
            throw new TableauRuntimeException(
                "Unexpected progress " + progress
                    + " and/or finish code " + finishCode,
                new ServerStatusInfo(new TableauErrorCode(-283287906),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }

        // progress == 100 below here
        if (finishCode == IBackgroundJob.FinishCode.SUCCESS) {
            // With progress exactly 100, SUCCESS, ERROR and CANCEL map to Completed, Failed and
            // Cancelled; any other finish code, including null, throws below.
            return COMPLETED;
        }
        else if (finishCode == IBackgroundJob.FinishCode.ERROR) {
            return FAILED;
        }
        else if (finishCode == IBackgroundJob.FinishCode.CANCEL) {
            return CANCELLED;
        }
        else {
            throw new TableauRuntimeException(
                "Unexpected progress " + progress
                    + " and/or finish code " + finishCode,
                new ServerStatusInfo(
                    new TableauErrorCode(-2005909544),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Returns whole seconds from start to end; a null start gives 0 and a null end measures up to
     * now, e.g. 10:00:00 to 10:02:30 gives 150. An end before the start gives a negative result.
     */
    public static long getTimeDifferenceInSeconds(Date startDate,
        Date endDate) {
        if (startDate == null) {
            return 0;
        }
        if (endDate == null) {
            return Seconds.secondsBetween(new Instant(startDate), new Instant())
                .getSeconds();
        }

        return Seconds.secondsBetween(new Instant(startDate),
            new Instant(endDate)).getSeconds();
    }
}
