package com.elverel.api.rest.impl;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiBackgroundJob;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.TaskType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.exceptions.SearchServiceUncategorizedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RestApiAppService implements IRestApiAppService {
    private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);
    private final IAppConfig                      m_app;
    private final IAuthorizationService       m_authorizationService;
    private final IDatasourceService              m_datasourceService;
    private final IProjectService                 m_projectService;
    private final RestApiHelper                   m_restApiHelper;
    private final IBackgroundJobService           m_backgroundJobService;
private final ISchedulingService              m_schedulingService;
    private final ISiteService                    m_siteService;
    private final IWorkbookService                m_workbookService;

    private final IContentUsageService            m_contentUsageService;

    /** {@inheritDoc} */
    @Override
    public TsResponse updateTaskState(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                      String taskLuid, TaskType taskPayload) {
        // Rejects a missing body or state before any lookup, so the caller gets a 400 rather than
        // a not-found for the luid.
        if (taskPayload == null || taskPayload.getState() == null) {
            throw new BadRequestRestException("Missing task state in the request.");
        }

        // Get task by site id and luid
        ITask task;
        try {
            // Scoped to the caller's site, so a luid from another site surfaces as TASK_NOT_FOUND.
            // Inactive tasks are included so that a task not currently active can still be found
            // and switched.
            task = m_schedulingService.findTaskBySiteIdAndLuidIncludingInactive(authUser.getSiteId(), taskLuid);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(
                RestApiErrorResponseCode.TASK_NOT_FOUND,
                "errors.resource_not_found.detail.task",
                e,
                taskLuid
            );
        }

        // Verify value of the state to change
        ITask.TaskState stateToChangeTo = ITask.TaskState.getTaskStateFromName(taskPayload.getState());
        // SUSPENDED can never be set through this call; it is refused with a 403 before the
        // scheduling service is touched.
        if (stateToChangeTo == ITask.TaskState.SUSPENDED) {
            throw new ForbiddenRestException(
                "Unauthorized task state change.",
                RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.task"
            );
        }

        // If the task is becoming active and has a site and a target type, update the inactivity window
        if (shouldUpdateInactivityWindowForTask(stateToChangeTo, task ))
        {
            // Runs before setStateForTask. getContentTypeFromTargetType throws
            // IllegalArgumentException for any target type outside the four it maps, and that
            // would abort the state change too.
            ContentType contentType = getContentTypeFromTargetType( task.getTargetType() );
            m_contentUsageService.recordActivity(task.getTargetId(), contentType, task.getSiteId(), ContentUsageEventType.INACTIVITY_FLAG);
        }

        // The schedule is read through the original task's schedule id before `task` is replaced
        // by the updated one.
        ISchedule schedule = m_schedulingService.getSchedule( authUser, task.getScheduleId() );
        // The returned task replaces the looked-up one, so the response carries the new state.
        task = m_schedulingService.setStateForTask(authUser, task.getId(), stateToChangeTo);
        return ViewModelObjectFactory.createTaskResponse(task, schedule);
    }

    /**
     * True only on a transition into ACTIVE from some other state; re-activating an already active
     * task records nothing. Site id and target type must be non-null because both are passed to
     * recordActivity.
     */
    private boolean shouldUpdateInactivityWindowForTask(ITask.TaskState stateToChangeTo, ITask task )
    {
        // verify the updated state is active, the existing task is not active, and that it has a site and a target type
        return stateToChangeTo == ITask.TaskState.ACTIVE &&
               task.getState() != ITask.TaskState.ACTIVE &&
               task.getSiteId() != null && task.getTargetType() != null;
    }

    /** Maps an ITask.TargetType into the corresponding ContentType used for content tracking */
    private ContentType getContentTypeFromTargetType( ITask.TargetType targetType ) {
        // A null targetType would throw NullPointerException here; the caller's check keeps nulls
        // out.
        switch(targetType)
        {
            case Datasource:    return ContentType.DATASOURCE;
            case Workbook:      return ContentType.WORKBOOK;
            case FlowRunSpec:   return ContentType.FLOW;
            case LinkedTask:    return ContentType.LINKEDTASK;
            default:
                throw new IllegalArgumentException( "Target type not valid for content tracking" );
        }
    }

    /** Verify the user can perform the 'actions' operations on the Task's target item. */
    private void verifyUserCanPerformExtractOperations(IAuthenticatedUser user, ITask task, Collection<ContentAction> actions) {
        boolean allowed;
        // Workbook targets are checked against the workbook service; every other target type falls
        // to the data source service.
        switch (task.getTargetType()) {
            case Workbook:
                allowed = m_workbookService.canPerformAction(user, actions, task.getTargetId());
                break;
            default:
                allowed = m_datasourceService.canPerformAction(user, actions, task.getTargetId());
                break;
        }
        // The user must hold every action in the collection; holding only some of them is still
        // denied.
        if (!allowed) {
            // user doesn't have permission for all the supplied actions
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /** {@inheritDoc} */
    @Override
    public TsResponse getProjects(RestApiVersion apiVersion, IAuthenticatedUser authUser, RestApiFilterQuery filterQuery,
                                  List<SortOrderClause> sortClauses, PagingParams pagingParams,
                                  RestApiFieldsList fieldsList) {
        try {
            FilterParams filterParams;
            // Clauses are rewritten only when the query names parentProjectId; otherwise the
            // query's params pass through unchanged, and a null query becomes an empty filter. For
            // example, a parentProjectId clause with value abc becomes a parentProjectLuid clause
            // with the same operator and the string "abc".
            if( ((filterQuery != null )) && filterQuery.containsKey("parentProjectId")) {
                // handling translating the request for a filter on parent id into a filter by parent LUID
                final ArrayList<FilterClause> filtersClauses = new ArrayList<>();

                filterQuery.getFilterParams().clauses.stream().forEach(fpc -> {
                    if(fpc.fieldShortName.equals("parentProjectId"))
                    {
                        FilterClause parentLuidClause = new FilterClause("parentProjectLuid", fpc.operator, String.valueOf(fpc.value));
                        filtersClauses.add(parentLuidClause);
                    }
                    else
                    {
                        filtersClauses.add(fpc);
                    }
                });

                filterParams = new FilterParams(true, filtersClauses);
            }
            else {
                filterParams = filterQuery == null
                    ? new FilterParams(true, new ArrayList<>())
                    : filterQuery.getFilterParams();
            }

            PageOfItems projects = m_projectService.getProjectsForUserSite(authUser, filterParams, sortClauses, pagingParams);

            // Needs the total count from the query, so it can only run after the fetch.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, projects.totalCount);

            // Look up the owners of the content in this page
            Map<Integer, String> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, projects.itemsInPage);

            List<Integer> projectIds = (List<Integer>) projects.itemsInPage.stream()
                .map( ISearchServiceItem::getId )
                .collect( Collectors.toList() );

            // Keyed by project id, then by content type.
            Map<Integer, Map<ContentType, Integer>> contentsCountsMap = m_projectService.getProjectsContentsCounts(authUser, projectIds);

            // Stays null unless "Writeable" is requested, matched case-insensitively, so the
            // authorization lookup only runs when asked for.
            Set<Integer> writeableProjects = null;
            Set<String> requestedFields = (fieldsList == null) ? null : fieldsList.getFieldsForResource(RestApiResourceType.Project);
            if(requestedFields != null && requestedFields.stream().anyMatch( k -> "Writeable".equalsIgnoreCase(k)))
            {
                writeableProjects = fetchWriteableProjects(authUser, projectIds);
            }

            return ViewModelObjectFactory.createProjectsResponse(apiVersion, projects, pagingParams,
                ownerIdToOwner, contentsCountsMap, writeableProjects, fieldsList);
        }
        catch (InvalidParameterException e) {
            // The page number for the error text is derived from maxItems and startIndex.
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
            throw new BadRequestRestException(
                RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                "errors.bad_request.detail.pagination.bad_page_number",
                e,
                String.valueOf(pageNumber)
            );
        }
        catch (RestException e) {
            // Must stay ahead of the catch for Exception. Otherwise REST errors raised inside,
            // including the paging bound check, would lose their own code and become a generic
            // 400.
            throw e; // Just re-throw the rest exception
        }
        catch( SearchServiceClientException e) {
            //By this call, search service raised a client exception, it must be a bad filter query exception
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                "errors.bad_request.detail.generic_query_projects_error",
                e,
                authUser.getSiteLuid()
            );
        }
        catch (SearchServiceServerException | SearchServiceUncategorizedException e ) {
            //By this call, search service raised a server exception, we don't know if the query is good or not. Throw 500.
            throw new RestException(
                    RestApiErrorResponseCode.INTERNAL_SERVICE_ERROR,
                    "errors.search_server_error.summary",
                    "errors.search_server_error.detail.generic_query_projects_error",
                    e,
                    authUser.getUser().getLuid()
            );
        }
        catch (Exception e) {
            // Any other failure is reported as a 400 carrying the site luid.
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_QUERY_PROJECT_ERROR,
                "errors.bad_request.detail.generic_query_projects_error",
                e,
                authUser.getSiteLuid()
            );
        }
    }

    /**
     * Returns the subset of projectIds on which the user holds the write capability. On
     * ContentNotFoundException it returns null, the same value used when Writeable was not
     * requested.
     */
    private Set<Integer> fetchWriteableProjects(IAuthenticatedUser authUser, List<Integer> projectIds)
    {
        try {
            return m_authorizationService.filterResourceIdsByCapsForUser(authUser, authUser.getUserId(), AuthorizableType.PROJECT, projectIds,
                    Collections.singletonList(Cap.write));
        } catch (ContentNotFoundException ex) {
            return null;
        }
    }

    @Override
    public TsResponse getBackgroundJobs(RestApiVersion apiVersion, IAuthenticatedUser authUser, UUID siteLuid, RestApiFilterQuery filterQuery,
                                        List<SortOrderClause> sortClauses, PagingParams pagingParams,
                                        RestApiFieldsList fieldsList) {

        // The feature flag is checked first, so a disabled feature gives a 403 whoever the caller
        // is.
        if (!m_app.getBool("features.background_jobs.api.enabled")) {
            throw new ForbiddenRestException("Feature is disabled",
                RestApiErrorResponseCode.QUERY_BACKGROUND_JOBS_DISABLED,
                "errors.forbidden.detail.jobs.list_disabled");
        }

        // Also rejects a null siteLuid, which the site lookup below dereferences.
        checkUserPermissionForBackgroundJobAPI(authUser, siteLuid, "query jobs", "errors.forbidden.detail.jobs.list");

        // The site and job type filters are appended to this collection, so it has to be
        // modifiable.
        Collection<FilterParam> bgJobFilters = parseIntoBackgrounderFilters(filterQuery);
        // add a filter for this site
        ISite site = m_siteService.getSiteByLuid(siteLuid.toString());
        // The site filter is always added, so jobs from other sites cannot be returned whatever
        // the query asks.
        bgJobFilters.add(new FilterParam("siteId",
                FilterClause.Operator.EQUALS.getShortName(), site.getId()));
        Collection<SortOrderClause> bgJobSortClauses;
        // Without caller sort clauses, a single createdAt clause is used.
        if(sortClauses != null && !sortClauses.isEmpty()) {
            bgJobSortClauses = sortClauses;
        } else {
            bgJobSortClauses = new LinkedList<>();
            bgJobSortClauses.add(new SortOrderClause("createdAt", false));
        }

        PagingParams bgPagingParams = pagingParams;
        if (bgPagingParams != null) {
            // Caps the page size, e.g. a maxItems of 5000 becomes 1000. bgPagingParams is the same
            // object as pagingParams, so the cap also reaches findJobs and the caller's instance.
            bgPagingParams.maxItems = Math.min(bgPagingParams.maxItems, 1000);
        }

        PageOfItems jobs;
        // A comma-separated list of job types, split with no trimming: "typeA, typeB" yields
        // "typeA" and " typeB". An unset or empty value means no query is made.
        String allowedTypes = m_app.getString("backgrounder.jobtypes_allowed_for_query_and_cancel");
        if (allowedTypes != null && !allowedTypes.isEmpty()) {
            FilterParam typeFilter = new FilterParam("jobType", "in", Lists.newArrayList(allowedTypes.split(",")));
            bgJobFilters.add(typeFilter);

            try {
                jobs = m_backgroundJobService.findJobs(authUser, bgJobFilters, bgJobSortClauses, pagingParams);
            } catch (RuntimeException rex) {
                // Logs the filters, sort and paging, then rethrows the same exception.
                m_logger.error("Failed to findJobs(auth, {}, {}, {})", bgJobFilters.toString(), bgJobSortClauses, bgPagingParams, rex);
                throw rex;
            }
        } else {
            m_logger.error("No types are allowed to be returned via getBackgroundJobs, so return nothing.");
            // An empty page with a total of 0.
            jobs = new PageOfItems(Collections.emptyList(), 0, false);
        }

        return ViewModelObjectFactory.createBackgroundJobListResponse(apiVersion, jobs,
            bgPagingParams, fieldsList);
    }

    /**
     * Access rules: a null user gets a 403 and a null site an invalid-site error. A system admin
     * passes for any site; a site admin passes only for their own site.
     */
    private void checkUserPermissionForBackgroundJobAPI(IAuthenticatedUser authUser, UUID siteLuid, String api, String errorDetail) {
        // Verify authentication, we only allow System Admin or Site Admin
        if (authUser == null) {
            // unauthenticated users are not allowed here, thrown an error message as per REST contract
            throw new ForbiddenRestException(
                String.format( "Unauthenticated users are unauthorized to access '%s' on site '%s'.", api, siteLuid),
                RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                errorDetail,
                siteLuid);
        }

        if (siteLuid == null) {
            throw new RestException("Invalid site Luid",
                                    RestApiErrorResponseCode.INVALID_SITE_ID, // error code
                                    "errors.bad_request.detail.site.invalid_site_id",
                                    "errors.bad_request.detail.site.invalid_site_id");
        }

        if (authUser.isSystemAdmin()) {
            // System Admin no need to check permission
            return;
        }

        ISite authUserSite = m_siteService.getSite( authUser );
        // Compared as strings against UUID.toString(), which is lowercase, so the stored luid must
        // match in that form.
        if (!(authUser.isSiteAdmin() && authUserSite != null && authUserSite.getLuid() != null &&
                authUserSite.getLuid().equals(siteLuid.toString()))) {
            throw new ForbiddenRestException(
                    String.format( "User '%s' is not a site or system admin and is unauthorized to access '%s' on site '%s'.",
                           authUser.getName(), api, siteLuid),
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    errorDetail,
                    authUser.getName(), siteLuid);
        }
    }

    static Collection<FilterParam> parseIntoBackgrounderFilters (RestApiFilterQuery filterQuery) {
        List<FilterParam> filterClauseResult = new LinkedList<FilterParam>();

        // A null or empty query yields an empty modifiable list.
        if(filterQuery == null || filterQuery.isEmpty()) return filterClauseResult;

        try {
            // Clauses with no field name, or with neither a value nor values, are dropped
            // silently. One clause can expand into zero or more params, because status expands
            // into several.
            filterClauseResult = filterQuery.getFilterParams().clauses.stream()
                .filter(fpc -> fpc.fieldShortName != null && fpc.fieldShortName.length() > 0 &&
                        (fpc.value != null || fpc.values != null)).flatMap(RestApiAppService::convertToBackgrounderParam)
                .collect(Collectors.toList());

        } catch (NumberFormatException | DateTimeParseException formatExc) {
            // Malformed numbers or timestamps in any clause turn into a 400 for the whole request.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.bad_parameter_format",
                    formatExc);

        }
        return filterClauseResult;
    }

    /**
     * Maps a status name, compared case-insensitively, to progress and finishCode filters. Success
     * becomes progress = 100 and finishCode = SUCCESS. InProgress becomes 0 <= progress < 100 and
     * finishCode = ERROR. A null or unrecognised status gives an empty list, so that clause drops
     * out rather than being rejected.
     */
    static List<FilterParam> statusToBgParams(FilterClause clause) {
        List<FilterParam> result = new LinkedList<>();
        if (clause.value == null) return result;
        if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Success.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.SUCCESS));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Pending.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.LESS_THAN.getShortName(), 0));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.ERROR));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.InProgress.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.LESS_THAN.getShortName(), 100));
            result.add(new FilterParam("progress", FilterClause.Operator.GREATER_THAN_OR_EQUALS.getShortName(), 0));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.ERROR));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Failed.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.ERROR));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Cancelled.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.CANCEL));
        }
        return result;
    }

    /**
     * Converts a clause into typed filter values while keeping its operator. progress and priority
     * become integers, and createdAt, startedAt and completedAt become Dates parsed by
     * Instant.parse, which needs the UTC form ending in Z. Other fields stay strings.
     */
    static Stream<FilterParam> convertToBackgrounderParam (FilterClause fpc) {
        String fieldName = fpc.fieldShortName;
        Object fieldValue;
        if (fieldName.equalsIgnoreCase("status")) {
            return statusToBgParams(fpc).stream();
        } else if (fieldName.equalsIgnoreCase("progress") || fieldName.equalsIgnoreCase("priority")) {
            // A single value takes precedence over the values list.
            fieldValue = (fpc.value != null) ? Integer.parseInt(fpc.value) : fpc.values.stream().
                    map(Integer::parseInt).collect(Collectors.toList());
        } else if (fieldName.equalsIgnoreCase("createdAt") || fieldName.equalsIgnoreCase("startedAt") ||
                fieldName.equalsIgnoreCase("completedAt")) {
            fieldValue = (fpc.value != null) ? Date.from(Instant.parse(fpc.value)) : fpc.values.stream().
                    map(Instant::parse).map(Date::from).collect(Collectors.toList());
        } else if (fieldName.equalsIgnoreCase("finishCode")) {
            // Only the single value is read, parsed as an integer finish code.
            fieldValue = IBackgroundJob.FinishCode.valueOf(Integer.parseInt(fpc.value));
        } else {
            // Field names not listed above are passed through unchanged, as a string or a list.
            fieldValue = (fpc.value != null) ? fpc.value : fpc.values;
        }
        List<FilterParam> result = new LinkedList<>();
        result.add(new FilterParam(fieldName, fpc.operator.getShortName(), fieldValue));
        return result.stream();
    }

    // Runs in one transaction; TransactionLoggerAspect tracks it as a possibly long-running transaction
    @Transactional
    private IDatasource updateDatasourceTransactional(IAuthenticatedUser authUser, DataSourceType datasourcePayload,
                                                      IDatasource originalDatasource, int newOwnerId, boolean isCertified,
                                                      String certificationNote, Boolean encryptExtracts,
                                                      RestApiVersion apiVersion, String newDatasourceName) {
        return m_datasourceService.updateDatasource(authUser, originalDatasource, datasourcePayload, newOwnerId,
                isCertified, certificationNote, encryptExtracts, apiVersion, newDatasourceName);
    }

}
