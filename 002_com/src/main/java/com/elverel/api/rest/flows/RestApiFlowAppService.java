/*
 * Serves the REST endpoints for flows: querying, publishing, pre-checking, downloading, updating,
 * moving, deleting and running flows, plus their connections, permissions, run tasks and flow
 * runs. Each public method resolves the caller's LUIDs into domain objects through the injected
 * services, performs the operation, and passes the results to ViewModelObjectFactory or
 * CoreContentTypes to build the TsResponse. Domain exceptions are translated into REST exceptions
 * that carry an error code and message-key arguments. Bulk lookups usually run as the site's
 * service process user, while the caller's own identity is used wherever a permission failure must
 * become a 403. The only state is the injected collaborators, so calls can arrive in any order.
 */
package com.elverel.api.rest.flows;

import com.google.common.base.Enums;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.BenignBadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.JobAlreadyCompletedException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.impl.RestApiPublishingHelper;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.permissions.RestApiPermissionHelper;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.FlowRunMode;
import com.elverel.api.rest.util.GranteeViewModel;
import com.elverel.api.rest.util.RestApiCapability;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiParser;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.FlowOutputStepType;
import com.elverel.api.rest.viewmodels.FlowRunSpecType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.FlowWarningsListContainerType;
import com.elverel.api.rest.viewmodels.PermissionsType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.WarningListType;
import com.elverel.api.rest.viewmodels.WarningType;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.exceptions.InvalidCapabilityException;
import com.elverel.domain.authorization.exceptions.PermissionConflictException;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParameterInvalidOverrideException;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParametersNotFoundException;
import com.elverel.domain.content.flows.parameters.exceptions.MissingRequiredFlowParameterException;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.IncompatibleDocumentVersionException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.JobBulkedException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.productversion.ProductVersion;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class RestApiFlowAppService implements IRestApiFlowAppService
{
    /**
     * The class logs in only three places: the requested fields list in getFlows, a pre-check call
     * made while the feature is switched off, and run failures that fall through to the generic
     * run error.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiFlowAppService.class);

    /**
     * Injected collaborators. Domain services (I*Service) perform the work and enforce
     * authorization, the RestApi* helpers parse payloads and resolve LUIDs, and m_app supplies the
     * global feature booleans.
     */
    private final IAppConfig                 m_app;
    private final IAuthorizationService      m_authorizationService;
    private final IDataConnectionService     m_dataConnectionService;
    private final IFlowService               m_flowService;
    private final RestApiPermissionHelper    m_permissionHelper;
    private final IProjectService            m_projectService;
    private final RestApiHelper              m_restApiHelper;
    private final RestApiParser              m_restApiParser;
    private final RestApiPublishingHelper    m_publishingHelper;
    private final ISiteService               m_siteService;
    private final IUserService               m_userService;
    private final IGroupService              m_groupService;
    private final IPublishingService         m_publishingService;
    private final ISchedulingService         m_schedulingService;
    private final RestApiUserHelpers         m_restApiUserHelpers;
    private final IUrlBuilder                m_urlBuilder;
    private final IFeatureActivationService  m_featureActivationService;
    private final IFlowParameterService      m_flowParameterService;

    // When a flow check returns nonsafelisted input connection
    private static final String UNAPPROVED_INPUT_FILE_PATH_ERROR = "safelistInputError";

    // When a flow check returns nonsafelisted output node
    private static final String UNAPPROVED_OUTPUT_FILE_PATH_ERROR = "safelistOutputError";

    /**
     * Filter field name that clients may send, although flows have no projectId attribute;
     * extractFlowQueryFilters rewrites it to FILTER_BY_PROJECT_LUID before the query reaches the
     * flow service.
     */
    private static final String FILTER_BY_PROJECT_ID = "projectId";
    private static final String FILTER_BY_PROJECT_LUID = "projectLuid";
    /**
     * A configuration key name, not a length. It is passed unchanged as a message argument when a
     * description is rejected for being too long, so the error text can point at the setting.
     */
    private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";

    /**
     * Constructor injection only: the constructor copies each dependency into its field and does
     * no other work.
     */
    @Autowired
    public RestApiFlowAppService(IAppConfig app, IAuthorizationService authorizationService,
                                 IDataConnectionService dataConnectionService,
                                 IFlowService flowService, RestApiPermissionHelper permissionHelper,
                                 IProjectService projectService, RestApiHelper restApiHelper,
                                 RestApiParser restApiParser,
                                 RestApiPublishingHelper publishingHelper,
                                 ISiteService siteService, IUserService userService, IGroupService groupService,
                                 IPublishingService publishingService,
                                 ISchedulingService schedulingService,
                                 RestApiUserHelpers restApiUserHelpers,
                                 IUrlBuilder urlBuilder,
                                 IFeatureActivationService featureActivationService,
                                 IFlowParameterService flowParameterService)
    {
        m_app = app;
        m_authorizationService = authorizationService;
        m_dataConnectionService = dataConnectionService;
        m_flowService = flowService;
        m_permissionHelper = permissionHelper;
        m_projectService = projectService;
        m_restApiHelper = restApiHelper;
        m_restApiParser = restApiParser;
        m_publishingHelper = publishingHelper;
        m_siteService = siteService;
        m_userService = userService;
        m_groupService = groupService;
        m_publishingService = publishingService;
        m_schedulingService = schedulingService;
        m_restApiUserHelpers = restApiUserHelpers;
        m_urlBuilder = urlBuilder;
        m_featureActivationService = featureActivationService;
        m_flowParameterService = flowParameterService;
    }

    // Get Run Flow tasks for site
    @Override
    public TsResponse getRunFlowTasks(final RestApiVersion apiVersion, final IAuthenticatedUser authUser)
    {
        // Loads every RunFlowTask on the caller's site before any per-user filtering. Non-admin
        // callers are reduced to the tasks for flows they own further down.
        List<ITask> runFlowTasks = m_schedulingService.getTasksBySiteAndType(authUser, EnumSet.of(ITask.TaskType.RunFlowTask));
        // Schedule IDs go into a set because many tasks can share a schedule. Run-spec IDs are
        // kept in a list, which may repeat an ID if two tasks point at the same spec.
        Set<Integer> scheduleIds = new HashSet<>();
        List<Integer> flowRunSpecIds = new ArrayList<>();
        for (ITask task : runFlowTasks) {
            scheduleIds.add(task.getScheduleId());
            flowRunSpecIds.add(task.getTargetId());
        }

        // The lookups below run as the service process user, so they are not limited by what the
        // caller can see. The ownership filter further down is the step that restricts a
        // non-admin's result.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
        // The result is indexed by spec ID so that each task's getTargetId can be joined to its
        // spec. Collectors.toMap throws IllegalStateException if the service returns the same ID
        // twice.
        Map<Integer, IFlowRunSpec> flowRunSpecsById = m_flowService.getFlowRunSpecs(svcUser, flowRunSpecIds).stream()
                .collect(Collectors.toMap(IFlowRunSpec::getId, Functions.identity()));
        Map<Integer, ISchedule> schedulesById = m_schedulingService.getSchedulesForIds(svcUser, scheduleIds).stream()
                .collect(Collectors.toMap(ISchedule::getId, Functions.identity()));
        // Empty defaults are used for callers below API 3.15, whose responses carry no output
        // steps or parameters. The factory always receives non-null maps.
        Map<Integer, List<IFlowOutputStep>> flowOutputStepsByFlowRunSpecId = Collections.emptyMap();
        Map<Integer, Map<String, String>> parameterOverridesByFlowRunSpecId = Collections.emptyMap();
        Map<Integer, List<IFlowParameter>> parametersByFlowId = Collections.emptyMap();
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_15)) {
            // Issues one output-step query per run spec rather than a single batch call. For
            // example, ten specs cost ten calls to findFlowOutputStepsByRunSpecId.
            flowOutputStepsByFlowRunSpecId = flowRunSpecsById.keySet().stream()
                    .collect(Collectors.toMap(Function.identity(), flowRunSpecId ->
                            m_flowService.findFlowOutputStepsByRunSpecId(svcUser, flowRunSpecId)));

            // Parameter data is added only when both the SP2 feature flag and the per-user
            // parameter switch are on. Otherwise the overrides map and the parameters map both
            // stay empty.
            if (m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(authUser) &&
                    m_flowParameterService.isFlowParametersEnabledForUser(authUser)) {
                // Maps each spec ID to its override values, keyed by parameter LUID as the method
                // name states. The factory pairs these with the flow parameter definitions loaded
                // just below.
                parameterOverridesByFlowRunSpecId = flowRunSpecsById.keySet().stream()
                        .collect(Collectors.toMap(Function.identity(), flowRunSpecId ->
                                m_flowParameterService.getParameterOverrideValuesWithParameterLuid(svcUser, flowRunSpecId)));

                // Collects the distinct flow IDs behind the specs so that parameter definitions
                // are fetched once per flow, however many tasks share that flow.
                Set<Integer> flowIds = flowRunSpecsById.values().stream()
                        .map(flowRunSpec -> flowRunSpec.getFlow().getId())
                        .collect(Collectors.toSet());
                parametersByFlowId = m_flowParameterService.findParametersByFlowIds(svcUser, flowIds);
            }
        }

        // System and site admins see every run-flow task on the site. Anyone else keeps only the
        // tasks whose flow they own.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            // Filter out Run Flow Tasks that this user isn't the owner of
            runFlowTasks = runFlowTasks.stream()
                .filter(task -> {
                    // A task is dropped if its spec was not returned by the service lookup or if
                    // that spec has no flow, so a dangling task never reaches the response.
                    IFlowRunSpec flowRunSpec = flowRunSpecsById.get(task.getTargetId());
                    return (flowRunSpec != null && flowRunSpec.getFlow() != null) &&
                           (flowRunSpec.getFlow().getOwnerId() == authUser.getUserId());
                })
                .collect(Collectors.toList());
        }

        // The factory joins each task to its schedule and run spec by ID and adds output steps and
        // parameters where the maps hold them.
        return ViewModelObjectFactory.createRunFlowTasksResponse(runFlowTasks, schedulesById,
                flowRunSpecsById, flowOutputStepsByFlowRunSpecId, parameterOverridesByFlowRunSpecId, parametersByFlowId);
    }

    // Get Run Flow task
    @Override
    public TsResponse getRunFlowTask(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String taskLuid)
    {
        ITask task;
        try {
            // The lookup is scoped to the caller's site, so a LUID belonging to another site
            // yields NotFoundException and therefore a 404.
            task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
                    "errors.resource_not_found.detail.task", e, taskLuid);
        }

        // A task that exists but has another type is reported with the same TASK_NOT_FOUND code as
        // a missing task, so this endpoint only ever answers for run-flow tasks.
        if (task.getType() != ITask.TaskType.RunFlowTask) {
            throw new ResourceNotFoundRestException("Task is not a Run Flow task", RestApiErrorResponseCode.TASK_NOT_FOUND,
                    "errors.resource_not_found.detail.task", taskLuid);
        } else {
            try {
                // Schedule and run spec are read with the caller's identity, so a
                // PermissionDeniedException from either call becomes the 403 below.
                ISchedule schedule = m_schedulingService.getSchedule(authUser, task.getScheduleId());
                IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(authUser, task.getTargetId());
                if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_15)) {
                    // Only the output-step lookup uses the service process user. The spec itself
                    // has already passed the caller's permission check above.
                    IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
                    int flowId = flowRunSpec.getFlow().getId();
                    List<IFlowOutputStep> flowOutputSteps = m_flowService.findFlowOutputStepsByRunSpecId(svcUser, task.getTargetId());
                    // The pair holds the override values in first and the flow's parameter
                    // definitions in second. Both are passed straight into the response factory.
                    Pair<Map<String, String>, List<IFlowParameter>> parameterInfo = m_restApiHelper.getParameterInfo(authUser, flowRunSpec);
                    return ViewModelObjectFactory.createRunFlowTaskResponse(task, schedule, flowRunSpec, flowOutputSteps,
                            parameterInfo.first, parameterInfo.second);
                } else {
                    // Clients before API 3.15 receive the task without output steps or parameters;
                    // the factory is given null for all three.
                    return ViewModelObjectFactory.createRunFlowTaskResponse(task, schedule, flowRunSpec, null, null, null);
                }
            } catch (PermissionDeniedException ex) {
                throw new ForbiddenRestException(String.format("User '%s' is not authorized to get that task", authUser.getName()),
                        RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                        "errors.forbidden.detail.task", authUser.getName(), taskLuid);
            }
        }
    }

    // Add flow permissions
    @Override
    public TsResponse addFlowPermissions(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                                         final String flowLuid, final PermissionsType permissionsPayload)
    {
        // The permissions payload is parsed before the flow is looked up, so a malformed payload
        // fails first, even when the flow LUID is also bad.
        Set<ExplicitPermission> explicitPermissions = m_restApiParser.getExplicitPermissions(
                authUser, permissionsPayload, authUser.getSiteId());

        IFlow flow;
        try {
            // UserCannotSeeException is caught before NotFoundException, so a flow hidden from the
            // caller produces a 403 rather than a 404.
            flow = m_flowService.getFlowByLuid(authUser, flowLuid);
        } catch (final UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.add_permission", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                    "errors.resource_not_found.detail.flow", e, flowLuid);
        }

        // Writes the new permissions. The helper turns authorization failures into 403, 404, 400
        // or 409 responses, using FLOW_NOT_FOUND for a missing resource.
        addPermissionsForResource(authUser, AuthorizableType.FLOW, flow.getId(), flowLuid, explicitPermissions,
                RestApiErrorResponseCode.FLOW_NOT_FOUND);

        // Build response container
        List<GranteeViewModel> newPermissions = m_permissionHelper.getGranteePermissionsForContent(
                authUser, AuthorizableType.FLOW, flow.getId(), flowLuid);
        // wrapUserVisibilityException runs the lookup and handles the checked user-visibility
        // exception from getUserForId, so the lambda can be used in this expression.
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, flow.getOwnerId()));
        IProject project = m_projectService.getParentProjectForContentItem(authUser, flow);

        return ViewModelObjectFactory.createFlowPermissionsResponse(apiVersion, owner, flow, project, newPermissions);
    }

    // Delete Flow permissions
    @Override
    public void deleteFlowPermission(final IAuthenticatedUser authUser, final String flowLuid,
                                     final IPermission.GranteeType granteeType, final String granteeLuid,
                                     final String capabilityName, final String capabilityMode)
    {
        IFlow flow;
        try {
            flow = m_flowService.getFlowByLuid(authUser, flowLuid);
        } catch (final UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.delete_permission", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                    "errors.resource_not_found.detail.flow", e, flowLuid);
        }

        deletePermissionForResource(authUser, AuthorizableType.FLOW, flow.getId(), flowLuid,
                granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Query Flows for site
    @Override
    public TsResponse getFlows(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                               final PagingParams pagingParams, final RestApiFilterQuery filterQuery,
                               final List<SortOrderClause> sortClauses, final RestApiFieldsList fieldsList)
    {
        // When the global flow feature flag is off, every flow query throws
        // UnsupportedOperationException instead of returning an empty list.
        if (!m_app.getBool("features.MaestroServerV1")) {
            throw new UnsupportedOperationException("Not implemented.");
        }

        // Only logs which fields were requested; the list itself is passed unchanged to the
        // response builder. A resource type asking for id and name is logged as the type's string
        // form followed by ":id,name|".
        if (fieldsList != null) {
            StringBuilder fields = new StringBuilder();
            for (RestApiResourceType type : RestApiResourceType.values()) {
                if (fieldsList.containsResource(type)) {
                    fields.append(type).append(":").append(String.join(",", fieldsList.getFieldsForResource(type)));
                    fields.append("|");
                }
            }

            m_logger.info("REST API query for flows with fields={{}}", fields.toString());
        }

        // Returns null when there is no filter query and rewrites projectId clauses into
        // projectLuid clauses.
        final FilterParams filterParams = extractFlowQueryFilters(filterQuery);
        // Draft flows are excluded. The page holds the visible items along with totalCount for the
        // whole result.
        final PageOfItems<IFlow> flows = m_flowService.getFlowsWithoutDraftsForUser(authUser, filterParams, sortClauses, pagingParams);
        // Checks the requested page against totalCount, so a page past the last item is rejected
        // rather than returned as an empty page.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, flows.totalCount);

        Map<Integer, List<IFlowParameter>> flowIdToFlowParameters = null;
        Map<Integer, IProject> projectIdToProject = null;
        Map<Integer, IProject> flowIdToProject = null;
        // Parameters, projects and owners are each loaded in one batch keyed by flow, project or
        // owner ID, instead of one lookup per flow in the page.
        flowIdToFlowParameters = m_restApiHelper.getFlowIdToFlowParametersMap(authUser, flows.itemsInPage);
        flowIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, flows.itemsInPage, ContentType.FLOW);

        final Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, flows.itemsInPage);
        // The site is needed so the response builder can form an absolute web URL for each flow
        // through m_urlBuilder.
        final ISite site = m_siteService.getSite(authUser);

        return CoreContentTypes.createFlowListResponse(apiVersion, site, flows, flowIdToFlowParameters,
                flowIdToProject, ownerIdToOwner, pagingParams, fieldsList, m_urlBuilder);
    }

    /**
     * Returns null when there is no query, which the flow service receives as no filtering. For
     * example, the clause projectId eq "ab12" becomes projectLuid eq "ab12". Clauses on any other
     * field are kept as they are.
     */
    private FilterParams extractFlowQueryFilters(RestApiFilterQuery filterQuery) {
        if (filterQuery == null) {
           return null;
        }

        // There is no projectId attribute on flows, so we need to translate it to
        // projectLuid.
        if (filterQuery.containsKey(FILTER_BY_PROJECT_ID)) {
            // Rebuilds the whole clause list in its original order, replacing only the projectId
            // clauses. Each rewritten clause carries the string form of clause.value and keeps the
            // same operator.
            ArrayList<FilterClause> filtersClauses = filterQuery.getFilterParams().clauses.stream()
                    .map(clause -> {
                        if (clause.fieldShortName.equals(FILTER_BY_PROJECT_ID)) {
                            return new FilterClause(FILTER_BY_PROJECT_LUID, clause.operator, String.valueOf(clause.value));
                        } else {
                            return clause;
                        }
                    })
                    .collect(Collectors.toCollection(ArrayList::new));

            // Returns a new FilterParams built from the rewritten list instead of the query's own
            // object, so the caller's filter query is not modified.
            return new FilterParams(true, filtersClauses);
        }
        // With no projectId clause, the query's parameters are passed through unchanged.
        return filterQuery.getFilterParams();
    }

    // Query Flow for site
    @Override
    public TsResponse getFlow(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String flowLuid)
    {
        if (!m_app.getBool("features.MaestroServerV1")) {
            throw new UnsupportedOperationException("Not implemented.");
        }

        try {
            final IFlow flow = m_flowService.getFlowByLuid(authUser, flowLuid);
            // The service process user is used for output steps, parameters and the parent
            // project, after the caller's identity has already passed the getFlowByLuid visibility
            // check.
            final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            final List<IFlowOutputStep> flowOutputSteps = m_flowService.findOutputStepsForFlow(serviceUser, flow.getId());

            List<IFlowParameter> flowParameters = null;
            if (m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(authUser) &&
                    m_flowParameterService.isFlowParametersEnabledForUser(authUser)) {
                // findParametersByFlowIds returns a map keyed by flow ID. Reading this flow's
                // entry leaves flowParameters as whatever the map holds for it, and null when the
                // flags are off.
                flowParameters = m_flowParameterService
                        .findParametersByFlowIds(serviceUser, Collections.singletonList(flow.getId()))
                        .get(flow.getId());
            }

            final IProject project = m_projectService.getParentProjectForContentItem(serviceUser, flow);
            // Uses the helper variant that gives null instead of throwing when the owner cannot be
            // loaded, so a missing owner does not fail the whole query.
            final IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, flow.getOwnerId());
            final ISite site = m_siteService.getSite(authUser);
            final String webpageUrl = m_urlBuilder.createAbsoluteFlowUrl(site, flow);

            return CoreContentTypes.createFlowResponse(apiVersion, flow, flowParameters, project, owner, webpageUrl, flowOutputSteps);
        } catch (final UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.query", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                        "errors.resource_not_found.detail.flow", e, flowLuid);
        } catch (final Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_FLOW_ERROR,
                    "errors.bad_request.detail.generic_query_flow_error", e, flowLuid);
        }
    }

    @Override
    public TsResponse getFlowRun(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String flowRunLuid)
    {
        // The site feature check runs outside the try, so its UnsupportedOperationException is not
        // rewrapped by the catch-all below.
        checkMaestroWebEditFeatureFlag(authUser.getSiteId());

        try {
            // The caller's identity is used for both the run and its flow, so a run on a flow they
            // cannot see ends up in the UserCannotSeeException branch.
            final IFlowRun flowRun = m_restApiHelper.getFlowRunByLuid(authUser, flowRunLuid);

            final IFlow flow = m_flowService.getFlow(authUser, flowRun.getFlowId());
            final IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            // The background job is read as the service process user, and only its LUID is used,
            // as a string, in the response.
            String bkgndJobLuid = m_schedulingService.getBackgroundJobById(svcProcessUser, flowRun.getBackgroundJobId()).getLuidUUID().toString();

            List<IFlowRunSpecParameter> flowRunSpecParameters = null;
            Map<Integer, IFlowParameter> flowParameterMap = Collections.emptyMap();
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_15) &&
                    m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(authUser) &&
                    m_flowParameterService.isFlowParametersEnabledForUser(authUser)) {
                // A flow run refers to exactly one run spec; its parameter values are fetched
                // through a one-element set.
                int flowRunSpecId = flowRun.getFlowRunSpec().getId();
                // getOrDefault gives an empty list when the spec has no parameter rows, so the ID
                // mapping below never sees null.
                flowRunSpecParameters = m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIds(svcProcessUser,
                        Collections.singleton(flowRunSpecId)).getOrDefault(flowRunSpecId, Collections.emptyList());
                // Resolves the parameter definitions referenced by the spec's parameter rows, so
                // the factory can look up each definition by its ID.
                List<IFlowParameter> flowParameters = m_flowParameterService.findParametersByIds(svcProcessUser,
                        flowRunSpecParameters.stream()
                                .map(frsp -> frsp.getFlowParameterId())
                                .collect(Collectors.toList()));
                // Indexes the definitions by ID for the factory's lookups. Collectors.toMap throws
                // if the service returns two definitions with the same ID.
                flowParameterMap = flowParameters.stream().collect(Collectors.toMap(IFlowParameter::getId, Function.identity()));
            }

            return ViewModelObjectFactory.createFlowRunResponse(flowRun, flow, bkgndJobLuid,
                    flowRunSpecParameters, flowParameterMap);

        } catch (final UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                             "errors.forbidden.detail.flowrun.query", e, authUser.getName(), flowRunLuid);
        } catch (final NotFoundException e) {
            // The error code on the NotFoundException shows which object was missing. A missing
            // flow is reported as FLOW_NOT_FOUND; anything else is reported as the run not being
            // found.
            if (e.getErrorCode() == CommonErrorCode.FLOW_NOT_FOUND) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                        "errors.resource_not_found.detail.flow", e, flowRunLuid);
            } else {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_RUN_NOT_FOUND,
                        "errors.resource_not_found.detail.flowrun", e, flowRunLuid);
            }
        } catch (final Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_FLOW_RUN_ERROR,
                    "errors.bad_request.detail.generic_query_flow_run_error", e, flowRunLuid);
        }
    }

    @Override
    public TsResponse getFlowRuns(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                                  final PagingParams pagingParams, final RestApiFilterQuery filterQuery,
                                  final List<SortOrderClause> sortClauses, final RestApiFieldsList fieldsList) {
        // Checked outside any try; if the site-level feature is inactive,
        // UnsupportedOperationException reaches the caller as is.
        checkMaestroWebEditFeatureFlag(authUser.getSiteId());

        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        // Client filters refer to users and flows by LUID. convertFilterParams rewrites those
        // clauses to numeric IDs before the query runs; with no filter query, null is passed.
        List<IFlowRun> flowRuns = m_flowService.getFlowRuns(authUser, filterQuery == null ? null : convertFilterParams(svcProcessUser, filterQuery.getFilterParams()), sortClauses, pagingParams);
        // With no runs, the method returns at once with empty collections, skipping the batch
        // lookups that would otherwise run on empty ID sets.
        if (flowRuns.isEmpty()) {
            return ViewModelObjectFactory.createFlowRunsResponse(flowRuns,
                Collections.emptyList(), Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
        }

        // Each distinct flow is fetched once, even when many runs belong to it.
        Set<Integer> flowIds = flowRuns.stream().map(IFlowRun::getFlowId).collect(Collectors.toSet());
        List<IFlow> flows = m_flowService.getFlowsForIds(svcProcessUser, flowIds);

        // Fetches all background jobs in one call, keyed by job ID. Only each job's LUID is kept,
        // in backgroundJobIdToLuid.
        Map<Integer, IBackgroundJob> jobs = m_schedulingService.getBackgroundJobsByIds(svcProcessUser, flowRuns.stream().map(IFlowRun::getBackgroundJobId).collect(Collectors.toList()));
        // Turns the job map into job ID to LUID string, for example 42 to that job's UUID text,
        // which the factory shows for each run.
        Map<Integer, String> backgroundJobIdToLuid = jobs.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue().getLuidUUID().toString()));

        Map<Integer, List<IFlowRunSpecParameter>> flowRunSpecParameterMap = Collections.emptyMap();
        Map<Integer, IFlowParameter> flowParameterMap = Collections.emptyMap();
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_15) &&
                m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(authUser) &&
                m_flowParameterService.isFlowParametersEnabledForUser(authUser)) {
            // One spec ID per run, in run order. Repeats are possible when several runs share a
            // spec.
            List<Integer> flowRunSpecIds = flowRuns.stream()
                    .map(fr -> fr.getFlowRunSpec().getId())
                    .collect(Collectors.toList());

            flowRunSpecParameterMap = m_flowParameterService
                    .findFlowRunSpecParametersByFlowRunSpecIds(svcProcessUser, flowRunSpecIds);
            // Flattens every run's parameter rows into one list of parameter IDs, so all the
            // definitions are loaded in a single call.
            List<IFlowParameter> flowParameters = m_flowParameterService.findParametersByIds(svcProcessUser,
                    flowRunSpecParameterMap.values().stream()
                            .flatMap(Collection::stream)
                            .map(frsp -> frsp.getFlowParameterId())
                            .collect(Collectors.toList()));
            // The same map shape as in getFlowRun: parameter ID to definition, used by the factory
            // to describe each run's parameter values.
            flowParameterMap = flowParameters.stream().collect(Collectors.toMap(IFlowParameter::getId, Function.identity()));
        }

        return ViewModelObjectFactory.createFlowRunsResponse(flowRuns, flows, backgroundJobIdToLuid,
            flowRunSpecParameterMap, flowParameterMap);
    }

    /**
     * Rewrites userId and flowId clauses from LUIDs to numeric IDs and always emits them with the
     * IN operator. For example, flowId eq "x" becomes flowId IN ["17"] when "x" resolves to 17.
     * All other clauses are copied unchanged.
     */
    private FilterParams convertFilterParams(IAuthenticatedUser serviceProcessUser, FilterParams filterParams) {
        List<FilterClause> convertedClauses = new ArrayList<>();

        // Convert user and flow LUIDs to IDs, as query should be against IDs.
        for (FilterClause clause : filterParams.clauses) {
            if (clause.fieldShortName.equals("userId")) {
                // EQUALS yields one LUID and IN yields all of them; any other operator is rejected
                // with a 400 by the extractor.
                List<String> userLuids = extractValueListFromFilterClause(clause);

                // The user clause is rebuilt only from the IDs this helper returns. Unlike the
                // flow branch, there is no count check here.
                Map<String, Integer> userLuidsToIds = m_restApiUserHelpers.convertUserLuidsToIds(
                    serviceProcessUser, userLuids);

                List<String> userIds = userLuidsToIds.values()
                                                         .stream()
                                                         .map(id -> Integer.toString(id))
                                                         .collect(Collectors.toList());

                convertedClauses.add(new FilterClause("userId", FilterClause.Operator.IN, userIds));
            } else if (clause.fieldShortName.equals("flowId")) {
                List<String> flowLuids = extractValueListFromFilterClause(clause);
                List<String> flowIds = m_flowService.getFlowIdsByLuids(serviceProcessUser, flowLuids)
                        .stream()
                        .map(flowId -> Integer.toString(flowId))
                        .collect(Collectors.toList());

                // A count mismatch means at least one LUID did not resolve. Each LUID is then
                // probed on its own so that the 404 names the exact missing one.
                if (flowLuids.size() != flowIds.size()) {
                    for (String flowLuid : flowLuids) {
                        try {
                            // Probes as the service process user. If every probe succeeds, the
                            // loop ends without error and the clause is built from the IDs that
                            // were found.
                            m_flowService.getFlowByLuid(serviceProcessUser, flowLuid);
                        } catch (NotFoundException e) {
                            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                                    "errors.resource_not_found.detail.flow", e, flowLuid);
                        }
                    }
                }

                convertedClauses.add(new FilterClause("flowId", FilterClause.Operator.IN, flowIds));
            } else {
                convertedClauses.add(clause);
            }
        }

        // Uses the single-argument FilterParams constructor, unlike extractFlowQueryFilters.
        return new FilterParams(convertedClauses);
    }

    /**
     * Package-private. Returns a new mutable list: one element for EQUALS, all of clause.values
     * for IN. For example, userId in [a,b] gives [a, b]. Any other operator raises a benign 400
     * that names the operator and the field.
     */
    List<String> extractValueListFromFilterClause(FilterClause clause) {
        List<String> luids = new ArrayList<>();
        if (clause.operator.equals(FilterClause.Operator.EQUALS)) {
            luids.add(clause.value);
        } else if (clause.operator.equals(FilterClause.Operator.IN)) {
            luids.addAll(clause.values);
        } else {
            throw new BenignBadRequestRestException("Invalid operator used in filter",
                    RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
                    "errors.bad_request.detail.filter_query_invalid_operator", clause.operator, clause.fieldShortName);
        }

        return luids;
    }
    // Get connections for a flow
    @Override
    public TsResponse getFlowConnections(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String flowLuid)
    {
        // Connection queries depend on the same global feature flag as flow queries.
        if (!m_app.getBool("features.MaestroServerV1")) {
            throw new UnsupportedOperationException("Not implemented.");
        }

        try {
            final IFlow flow = m_flowService.getFlowByLuid(authUser, flowLuid);
            // Connections are read with the caller's identity, so PermissionDeniedException or
            // UserCannotSeeException from either call ends up as the 403 below.
            final List<IDataConnection> dataConnections = m_flowService.getDataConnectionsForFlow(authUser, flow.getId());

            return ViewModelObjectFactory.createGenericConnectionsResponse(apiVersion, dataConnections);

        } catch (final PermissionDeniedException | UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_FLOW_DATA_CONNECTIONS_FORBIDDEN,
                    "errors.forbidden.detail.flow.query_data_connections", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                    "errors.resource_not_found.detail.flow", e, flowLuid);
        }
    }

    // Update connection for a flow
    @Override
    public TsResponse updateFlowConnection(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                                           final String flowLuid, final String connectionLuid, final ConnectionType connectionPayload)
    {
        // A missing connection element fails with a 400 before any lookups.
        if (connectionPayload == null) {
            throw new BadRequestRestException("Missing connection information in the request.");
        }

        IFlow flow;
        try {
            // Only UserCannotSeeException is translated here. Any other failure from the helper
            // propagates just as the helper raises it.
            flow = m_restApiHelper.getFlow(authUser, flowLuid);
        } catch (final UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_FLOW_CONNECTIONS_FORBIDDEN,
                    "errors.forbidden.detail.flow.update_connection_forbidden", e, authUser.getName(), flowLuid);
        }

        try {
            // The connection must belong to this flow. An unmatched LUID gives NotFoundException,
            // reported as a 404 naming both the connection and the flow.
            IDataConnection dataConnection = m_flowService.getDataConnectionForFlow(authUser, flow.getId(), connectionLuid);
            // The update runs synchronously with a handler that discards progress reports.
            final IJobProgressHandler nullHandler = RestApiUtils.getNullJobHandler();

            // An omitted embedPassword is treated as true.
            final Boolean embedPassword = BooleanUtils.toBooleanDefaultIfNull(connectionPayload.isEmbedPassword(), Boolean.TRUE);
            // A null port stays null; otherwise the numeric port is passed as its string form.
            final String serverPort = connectionPayload.getServerPort() == null ? null : connectionPayload.getServerPort().toString();

            // Only one connection is updated, in a list of one, so there are no other connections
            // to continue to after a failure.
            boolean continueOnFailure = false;
            m_dataConnectionService.updateConnections(nullHandler,
                                                      authUser,
                                                      Lists.newArrayList(dataConnection.getId()),
                                                      connectionPayload.getServerAddress(),
                                                      serverPort,
                                                      connectionPayload.getUserName(),
                                                      embedPassword,
                                                      connectionPayload.getPassword(),
                                                      false,
                                                      false,
                                                      continueOnFailure);
            // Refresh connection
            dataConnection = m_flowService.getDataConnectionForFlow(authUser, flow.getId(), connectionLuid);
            // The response is built from the connection as re-read after the update, not from the
            // payload.
            return ViewModelObjectFactory.createConnectionResponse(apiVersion, dataConnection);

        } catch (final PermissionDeniedException | UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_FLOW_CONNECTIONS_FORBIDDEN,
                    "errors.forbidden.detail.flow.update_connection_forbidden", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATA_CONNECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.flow.dataconnection", e, connectionLuid, flowLuid);
        } catch (final Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_FLOW_CONNECTIONS_ERROR,
                    "errors.bad_request.detail.generic_update_flow_connections_error", e, flowLuid);
        }
    }

    // Get permissions for flow
    @Override
    public TsResponse getFlowPermissions(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String flowLuid)
    {
        IFlow flow;
        try {
            // The same lookup and error mapping as the permission add and delete paths, with a
            // message key for querying permissions.
            flow = m_flowService.getFlowByLuid(authUser, flowLuid);
        } catch (final UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.query_permissions", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                    "errors.resource_not_found.detail.flow", e, flowLuid);
        }

        // Lists the explicit grants for the flow by grantee. The response also includes the owner
        // and the parent project.
        List<GranteeViewModel> permissions = m_permissionHelper.getGranteePermissionsForContent(
                authUser, AuthorizableType.FLOW, flow.getId(), flowLuid);
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, flow.getOwnerId()));
        IProject project = m_projectService.getParentProjectForContentItem(authUser, flow);

        return ViewModelObjectFactory.createFlowPermissionsResponse(apiVersion, owner, flow, project, permissions);
    }

    // Publish flow
    @Override
    public TsResponse publishFlow(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                                  final MultipartFile multipartFile, final TsRequest requestPayload,
                                  final Map<String, String> options, final String allowOverwrite, final Locale locale)
    {
        // Publishing is rejected with UnsupportedOperationException whenever the global flow
        // feature flag is off.
        if (!m_app.getBool("features.MaestroServerV1")) {
            throw new UnsupportedOperationException("Not implemented.");
        }

        // Checks the payload before anything else, so the requestPayload.getFlow() calls below can
        // rely on a flow element being present.
        m_publishingHelper.verifyPublishFlowRequestPayload(requestPayload);

        // The name is captured up front so every error branch can include it, even when the
        // failure happens before the flow is created.
        String flowName = requestPayload.getFlow().getName();
        // These are declared outside the try so the catch blocks and finally can reach whatever
        // was set before the failure; a step that was never reached leaves its value null.
        File tempFile = null;
        PublishFlowParams flowPublishingParameters = null;
        ISite site = null;
        try {
            site = m_siteService.getSite(authUser);

            // Gives null when there is no multipart file. The file then comes from elsewhere;
            // finally deletes an upload-session file once the publishing parameters exist.
            tempFile = createTempFileIfNecessary(multipartFile, options);
            final ProjectType projectType = requestPayload.getFlow().getProject();
            // A missing project element passes a null ID, and the helper decides which project
            // that resolves to.
            IProject project = m_restApiHelper.getProject(authUser, projectType == null ? null : projectType.getId());
            // Combines payload, options, overwrite flag, temporary file and target project into
            // the domain publishing parameters; for an upload session these point at that
            // session's file.
            flowPublishingParameters = m_publishingHelper.processFlowPublishingParameters(
                    authUser, requestPayload, options, allowOverwrite, tempFile, project.getId(), locale);

            final IFlow flow = m_publishingService.publishFlow(authUser, flowPublishingParameters);
            final String webpageUrl = m_urlBuilder.createAbsoluteFlowUrl(site, flow);

            // The caller is reported as owner, since the response is built from authUser.getUser()
            // rather than a fresh lookup of the flow's owner.
            return CoreContentTypes.createFlowResponse(apiVersion, flow, project, authUser.getUser(), webpageUrl);
        } catch (BadRequestRestException | ResourceNotFoundRestException e) {
            throw e;
        } catch (final PublishingOverwriteException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED,
                    "errors.publishing.cannot_overwrite_flow",
                    e,
                    flowName);
        } catch (final PublishingConnectionCheckException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED,
                    "errors.publish.datasource.connection_check",
                    e,
                    flowName);
        } catch (final PublishingPermissionDeniedException | PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED,
                    "errors.publishing.unauthorized", e, authUser.getName(), flowName);
        } catch (final StorageQuotaException e) {
            // Reads the site's remaining storage only to fill in the error message, which also
            // reports the size of the file that was being published.
            long storageRemaining = m_siteService.getRemainingSiteQuota(authUser, authUser.getSiteId(), 0, 0);
            throw new ForbiddenRestException(RestApiErrorResponseCode.INSUFFICIENT_SITE_STORAGE_REMAINING,
                    "errors.publishing.storage_quota_exceeded.message",
                    "errors.publishing.insufficient_site_storage_remaining", e, flowName,
                    Long.toString(new File(flowPublishingParameters.getFilePath()).length()), site.getLuid(),
                    Long.toString(storageRemaining), Long.toString(site.getStorageQuota()));
        } catch (final InvalidParameterException | NotFoundException | PublishingException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_FLOW_PUBLISHING_ERROR,
                    "errors.publishing.generic_publishing_flow", e, flowName);
        } catch (final Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR,
                    "errors.publishing.generic_error", e, flowName);
        } finally {
            // Delete the temp file, if it was created.
            FileUtils.deleteQuietly(tempFile);
            // If processFlowPublishingParameters has been called the flow may have come from an upload session;
            // remove the underlying file as well in that case.
            if (flowPublishingParameters != null && options.get("upload_session_id") != null) {
                // Upload-session publishes also remove the assembled file at the parameters' path,
                // whether publishing succeeded or failed.
                FileUtils.deleteQuietly(new File(flowPublishingParameters.getFilePath()));
            }
        }
    }

    // Perform a check on a flow
    @Override
    public TsResponse flowPublishCheck(final IAuthenticatedUser authUser, final File flowTempFile) {
        // Unlike the other feature gates, this one logs the error and returns an empty response
        // instead of throwing.
        if (!(m_app.getBool("features.MaestroServerV1")) || !(m_app.getBool("features.FlowPreCheck"))) {
            m_logger.error("flowPublishCheck called, but features.FlowPreCheck is disabled",
                    new UnsupportedOperationException("Not implemented."));
            return new TsResponse();
        }

        // 401/403 if user is not publisher
        if (!m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish)) {
            // The nested exception carries a fixed internal status code together with the
            // messages, and becomes the cause of the 403.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.unauthorized",
                    new PublishingPermissionDeniedException(
                            "User is not a publisher",
                            "User must be a publish to perform flow pre-check",
                            new ServerStatusInfo(
                                    new TableauErrorCode(-1879981141),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN
                            )
                    ),
                    authUser.getName());
        }

        // The only content in the response is the warnings container built from the uploaded flow
        // file.
        final TsResponse response = new TsResponse();
        response.setFlowWarnings(getFlowWarningsListType(authUser, flowTempFile));
        return response;
    }

    /**
     * Repeats the feature checks and throws if either flag is off. Each reported input ID becomes
     * a connection warning with code safelistInputError, and each output ID becomes a node warning
     * with code safelistOutputError.
     */
    private FlowWarningsListContainerType getFlowWarningsListType(IAuthenticatedUser authenticatedUser, File flowTempFile) {
        if (!(m_app.getBool("features.MaestroServerV1")) || !(m_app.getBool("features.FlowPreCheck"))) {
            throw new UnsupportedOperationException("Not implemented.");
        }

        // The service reports the flagged IDs from the flow file, keyed by path type: Input for
        // connections and Output for nodes.
        final Map<IFlowService.SafePathType, List<String>> nonSafelistedConnectionAndNodeIds = m_flowService.getNonSafelistedConnectionAndNodeIds(authenticatedUser, flowTempFile);
        final FlowWarningsListContainerType flowWarnings = new FlowWarningsListContainerType();

        final WarningListType connectionWarnings = new WarningListType();
        final WarningListType nodeWarnings = new WarningListType();
        // Warnings are added in the order the service returns the IDs; each carries only the ID
        // and an error code.
        for (String invalidConnectionId : nonSafelistedConnectionAndNodeIds.get(IFlowService.SafePathType.Input)) {
            final WarningType invalidConnection = new WarningType();
            invalidConnection.setId(invalidConnectionId);
            invalidConnection.setErrorCode(UNAPPROVED_INPUT_FILE_PATH_ERROR);
            connectionWarnings.getWarning().add(invalidConnection);
        }
        for (String invalidNodeId : nonSafelistedConnectionAndNodeIds.get(IFlowService.SafePathType.Output)) {
            final WarningType invalidNode = new WarningType();
            invalidNode.setId(invalidNodeId);
            invalidNode.setErrorCode(UNAPPROVED_OUTPUT_FILE_PATH_ERROR);
            nodeWarnings.getWarning().add(invalidNode);
        }
        // Both lists are always set, so a flow with no findings returns two empty lists rather
        // than missing elements.
        flowWarnings.setConnectionWarnings(connectionWarnings);
        flowWarnings.setNodeWarnings(nodeWarnings);

        return flowWarnings;
    }

    @Override
    public FileData downloadFlow(final IAuthenticatedUser authUser, final String flowLuid, final Integer versionNumber)
    {
        try {
            // A null versionNumber downloads the current flow file; otherwise the given stored
            // version is downloaded.
            return (versionNumber == null) ? m_flowService.getFlowFile(authUser, flowLuid) : m_flowService.getFlowVersionFile(authUser, flowLuid, versionNumber);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND, "errors.resource_not_found.detail.flow", e, flowLuid);
        } catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.DOWNLOAD_FLOW_FORBIDDEN,
                    "errors.forbidden.detail.flow.download_forbidden", e, authUser.getName(), flowLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DOWNLOAD_FLOW_ERROR,
                    "errors.bad_request.detail.generic_download_flow_error", e, flowLuid);
        }
    }

    @Override
    public TsResponse runFlow(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                              final FlowRunSpecType flowRunSpecType)
    {
        // The body-based run request exists from API 3.14 onward. Older versions must use
        // runFlowPre314 with URL parameters, and otherwise get a benign 400.
        if (!apiVersion.isEqualToOrAfter(RestApiVersion.V3_14)) {
            throw new BenignBadRequestRestException("Invalid rest api version called for runFlow: " + apiVersion + ". Call runFlowPre_3_14 with url parameters instead.", RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED, "errors.resource_not_found.detail.unsupported_operation", apiVersion);
        }

        final String flowLuid = flowRunSpecType.getFlowId();

        // The empty default means no output steps were chosen; the private runFlow then passes
        // null step IDs to the flow service.
        List<String> flowOutputStepLuids = Collections.emptyList();
        if (flowRunSpecType.getFlowOutputSteps() != null && !flowRunSpecType.getFlowOutputSteps().getFlowOutputStep().isEmpty()) {
            flowOutputStepLuids = flowRunSpecType.getFlowOutputSteps().getFlowOutputStep().stream()
                .map(FlowOutputStepType::getId).collect(Collectors.toList());
        }

        // A null or empty run mode means full; an unknown mode gives a 400 before anything runs.
        final boolean isIncremental = getIsIncremental(flowRunSpecType.getRunMode());

        final IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        Set<FlowParameterParams> parameterParams = null;
        // When parameters are not enabled for the user, parameterParams stays null and any
        // parameter specs in the request are ignored.
        if (m_flowParameterService.isFlowParametersEnabledForUser(authUser)) {
            final FlowRunSpecType.FlowParameterSpecs flowParameterSpecs = flowRunSpecType.getFlowParameterSpecs();
            // The specs are resolved as the service process user. Parameter LUIDs that fail to
            // resolve surface through runFlowAndHandleExceptions.
            parameterParams = m_restApiHelper.getParameterParams(svcProcessUser, flowParameterSpecs);
        }


        return runFlowAndHandleExceptions(apiVersion, authUser, flowLuid, flowOutputStepLuids, isIncremental, parameterParams);
    }

    /**
     * runFlow call is supported in versions pre V3.14. Paths in these versions do not contain the flow parameter
     * information.
     */
    @Override
    public TsResponse runFlowPre314(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                              final String flowLuid, final List<String> flowOutputStepLuids, final String flowRunModeStr)
    {
        final FlowRunMode flowRunMode;
        // The run mode parameter is honored from API 3.10. Earlier versions always run in full
        // mode, whatever string was sent.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_10)) {
            flowRunMode = getFlowRunMode(flowRunModeStr);
        } else {
            flowRunMode = FlowRunMode.full;
        }

        final boolean isIncremental = flowRunMode.equals(FlowRunMode.incremental);

        // An empty parameter set is passed here, whereas the 3.14+ path passes null when
        // parameters are disabled for the user.
        return runFlowAndHandleExceptions(apiVersion, authUser, flowLuid, flowOutputStepLuids, isIncremental, new HashSet<>());
    }

    /**
     * Maps each domain failure of a run request to its REST response: 403 for disabled features
     * and denied access, 404 for a missing flow or parameters, 400 for missing output steps,
     * bulked jobs, incompatible documents and parameter problems.
     */
    private TsResponse runFlowAndHandleExceptions(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                              final String flowLuid, final List<String> flowOutputStepLuids, final boolean isIncremental,
                              final Set<FlowParameterParams> parameterParams)
    {
        try {
            return runFlow(apiVersion, authUser, flowLuid, flowOutputStepLuids, isIncremental, parameterParams);
        } catch (FeatureNotEnabledException e) {
            throw new ForbiddenRestException("Your site is not authorized to run flows.",
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.scheduling_forbidden");
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.run", e,
                    authUser.getName(), flowLuid);
        } catch (FlowParametersNotFoundException e) {
            // This branch is ahead of the general NotFoundException catch, so missing parameters
            // get their own 404 listing the parameter LUIDs.
            final Collection<String> parameterLuids = e.getNotFoundParameterLuids();
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_PARAMETER_NOT_FOUND, "errors.resource_not_found.detail.flow_parameters",
                    e, parameterLuids.toString());
        } catch (NotFoundException e) {
            // A flow that has no output steps is a request the flow cannot fulfil, so it gets a
            // 400 rather than a 404.
            if (e.getErrorCode().equals(CommonErrorCode.FLOW_OUTPUT_STEPS_NOT_FOUND)) {
                throw new BadRequestRestException(RestApiErrorResponseCode.CANNOT_RUN_FLOW_WITHOUT_OUTPUT_STEPS_ERROR,
                        "errors.bad_request.detail.flow_run.missing_output_steps", e);

            } else {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                        "errors.resource_not_found.detail.flow", e, flowLuid);
            }
        } catch (JobBulkedException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.FLOW_RUN_BULKED,
                    "errors.bad_request.detail.flow_run_bulked", e, flowLuid);
        } catch (IncompatibleDocumentVersionException e) {
            // The message includes the server's external product version so the client can see
            // which version the document does not match.
            throw new BadRequestRestException(RestApiErrorResponseCode.INCOMPATIBLE_DOCUMENT_VERSION_ERROR,
                    "errors.bad_request.detail.flow_run.incompatible_document_version", e,
                    ProductVersion.getExternal());
        } catch (ForbiddenOperationException e) {
            // Two parameter-related error codes get specific 400s. Every other
            // ForbiddenOperationException is logged and becomes the generic run error below.
            if (e.getErrorCode().equals(FlowErrorCode.FLOW_PARAMETERS_DISABLED_ON_SITE)) {
                throw new BadRequestRestException("The Flow Parameters feature is disabled",
                        RestApiErrorResponseCode.FLOW_PARAMETERS_DISABLED_ON_SITE,
                        "errors.bad_request.detail.flow_parameters_disabled");
            } else if (e.getErrorCode().equals(FlowErrorCode.FLOW_PARAMETERS_ANY_TYPE_DISABLED_ON_SITE)) {
                throw new BadRequestRestException("The Flow Parameters 'any' type is disabled.",
                        RestApiErrorResponseCode.FLOW_PARAMETERS_ANY_TYPE_DISABLED_ON_SITE,
                        "errors.bad_request.detail.flow_parameters_type_any_disabled");
            }

            m_logger.error("There was an error running the flow: ", e);
            throw new BadRequestRestException("There was an error running flow " + flowLuid,
                    RestApiErrorResponseCode.GENERIC_RUN_FLOW_ERROR,
                    "errors.bad_request.detail.generic_run_flow_error", flowLuid);
        } catch (MissingRequiredFlowParameterException e) {
            // Reports the LUIDs of the required parameters that had no override value. For
            // example, two missing parameters give a list of their two LUIDs.
            List<String> missingParameterLuids = e.getMissingRequiredParameters().stream()
                    .map(IFlowParameter::getLuid)
                    .collect(Collectors.toList());
            throw new BadRequestRestException("Missing override values for flow parameter luids: " + missingParameterLuids,
                    RestApiErrorResponseCode.FLOW_PARAMETER_OVERRIDE_MISSING,
                    "errors.bad_request.detail.flow_parameters_override_missing", missingParameterLuids.toString());
        } catch (FlowParameterInvalidOverrideException e) {
            // Reports the names, not the LUIDs, of the parameters whose override values were
            // rejected.
            final String invalidParameterNames = e.getInvalidParameterNames().toString();
            throw new BadRequestRestException("Invalid override values for flow parameters named: " + invalidParameterNames,
                    RestApiErrorResponseCode.FLOW_PARAMETER_OVERRIDE_INVALID,
                    "errors.bad_request.detail.flow_parameters_override_invalid", invalidParameterNames.toString());
        }
    }

    /**
     * Runs a flow immediately: checks that run-now is allowed, resolves the flow and any requested
     * output steps, starts the run, then loads the resulting background job and flow run for the
     * response.
     */
    private TsResponse runFlow(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String flowLuid,
                               final List<String> flowOutputStepLuids, final boolean isIncremental,
                               final Set<FlowParameterParams> parameterParams)
    {
        // Runs before any lookup, so a site with run-now disabled fails without touching the flow.
        m_restApiHelper.checkRunNowEnabled(authUser);

        final IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

        // The caller's identity is used here, so a flow they cannot see raises
        // UserCannotSeeException, which the wrapper turns into a 403.
        final IFlow flow = m_flowService.getFlowByLuid(authUser, flowLuid);

        List<IFlowOutputStep> flowOutputSteps = null;
        // Output steps are resolved only when LUIDs were given. Otherwise the step list, its IDs
        // and the per-step parameter map stay null or empty.
        if (flowOutputStepLuids != null && !flowOutputStepLuids.isEmpty()) {
            flowOutputSteps = m_flowService.getFlowOutputStepsByLuidAndFlowId(authUser, flowOutputStepLuids, flow.getId(), false);
        }
        final List<Integer> flowOutputStepIds = flowOutputSteps == null ? null :
            flowOutputSteps.stream().map(IFlowOutputStep::getId).collect(Collectors.toList());


        int flowId = flow.getId();
        // Gives each selected step the same incremental setting as the run; with no selected steps
        // the map is empty.
        Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams =
                getFlowRunSpecOutputStepParamsMap(flowOutputStepIds, isIncremental);
        // The flow service starts the run and returns the ID of the background job it created.
        Integer jobId = m_flowService.runFlow(authUser, flowId, isIncremental, flowOutputStepIds, flowRunSpecOutputStepParams, parameterParams);
        // The job is loaded as the service process user, which is the identity the job belongs to.
        IBackgroundJob job = m_schedulingService.getBackgroundJobById(svcProcessUser, jobId);

        // Looks up the flow-run record created for this job on the flow's site, so the response
        // can include the run alongside the job.
        IFlowRun flowRun = m_restApiHelper.getFlowRunForJobId(authUser, flow.getSiteId(), jobId);

        return ViewModelObjectFactory.createRunFlowJobResponse(apiVersion, job, flow, flowRun);
    }

    /**
     * Example: IDs [4, 7] with incremental true give {4: params(true), 7: params(true)}. A null or
     * empty list gives a new empty HashMap. A repeated ID makes Collectors.toMap throw
     * IllegalStateException.
     */
    private Map<Integer, FlowRunSpecOutputStepParams> getFlowRunSpecOutputStepParamsMap(List<Integer> outputStepIds, boolean isIncremental) {
        if (outputStepIds != null && !outputStepIds.isEmpty()) {
            return outputStepIds.stream()
                    .collect(Collectors.toMap(step -> step, step -> new FlowRunSpecOutputStepParams(isIncremental)));
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Only the exact incremental constant counts as incremental; every other valid mode counts as
     * full.
     */
    private boolean getIsIncremental(String flowRunModeString) {
        final FlowRunMode flowRunMode = getFlowRunMode(flowRunModeString);
        return flowRunMode.equals(FlowRunMode.incremental);
    }

    /**
     * Null or empty gives full. Otherwise the string is lower-cased and matched against the
     * FlowRunMode constant names through Guava's Enums.getIfPresent, so "INCREMENTAL" matches
     * incremental, while a string matching no constant raises a 400 that echoes the original
     * value.
     */
    private FlowRunMode getFlowRunMode(String flowRunModeStr) {
        if (Strings.isNullOrEmpty(flowRunModeStr)) {
            //default old behavior
            return FlowRunMode.full;
        }

        final Optional<FlowRunMode> flowRunModeOptional = Enums.getIfPresent(FlowRunMode.class, flowRunModeStr.toLowerCase());
        if (!flowRunModeOptional.isPresent()) {
            throw new BadRequestRestException("Invalid flow run mode",
                RestApiErrorResponseCode.INVALID_FLOW_RUN_MODE,
                "errors.bad_request.detail.invalid_flow_run_mode", flowRunModeStr);
        }
        return flowRunModeOptional.get();
    }

    @Override
    public TsResponse cancelFlowRun(RestApiVersion apiVersion, IAuthenticatedUser authUser, String flowRunLuid) {
        // Cancelling is gated by the same site-level feature check as the flow-run queries.
        checkMaestroWebEditFeatureFlag(authUser.getSiteId());

        try {
            m_flowService.cancelFlowRunByLuid(authUser, flowRunLuid);
        } catch (JobCompleteException jce) {
            throw new JobAlreadyCompletedException(
                    jce.getMessage(),
                    RestApiErrorResponseCode.FLOW_RUN_ALREADY_COMPLETE,
                    "errors.jobs_api.flow_run_already_complete.summary",
                    "errors.jobs_api.flow_run_already_complete.detail",
                    flowRunLuid);
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CANCEL_FLOW_RUN_FORBIDDEN,
                    "errors.forbidden.detail.flow.run_cancel", e, authUser.getName(), flowRunLuid);
        } catch (NotFoundException nfe) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_RUN_NOT_FOUND, "errors.resource_not_found.detail.flowrun", nfe, flowRunLuid);
        } catch (FeatureDisabledException fde) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.CANCEL_FLOW_RUNS_DISABLED,
                        "errors.forbidden.detail.flow.cancel_flow_runs_disabled", fde);
        }
        // A successful cancel returns an empty response.
        return new TsResponse();
    }

    // Run Flow task
    @Override
    public TsResponse runFlowTask(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                                  final String taskLuid)
    {
        // Run-now availability is checked before the task is looked up, so the check comes first
        // even when the task LUID is bad.
        m_restApiHelper.checkRunNowEnabled(authUser);

        String flowLuid = "";

        IBackgroundJob job;
        IFlow flow;
        IFlowRun flowRun;
        try {
            ITask task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);

            // Unlike getRunFlowTask, a task of another type is reported here as a 400. The
            // exception is not among the types caught below, so it propagates unchanged.
            if (task.getType() != ITask.TaskType.RunFlowTask) {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_FLOW_TASKS_ERROR,
                        "errors.bad_request.detail.generic_query_flow_tasks_error", new Exception(), taskLuid);
            }

            // Starts the run from the task's stored run spec and returns the ID of the new
            // background job.
            Integer jobId = m_flowService.runFlowTask(authUser, task.getId());
            job = m_schedulingService.getBackgroundJobById(authUser, jobId);
            // The flow is found through the task's run spec. Its LUID is kept for the bulked-job
            // error message.
            flow = m_flowService.getFlowRunSpec(authUser, task.getTargetId()).getFlow();
            flowLuid = flow.getLuid();

            // As in the private runFlow, the run record is found through the job ID on the flow's
            // site.
            flowRun = m_restApiHelper.getFlowRunForJobId(authUser, flow.getSiteId(), jobId);
        } catch (FeatureNotEnabledException e) {
            throw new ForbiddenRestException("Your site is not authorized to run flows.",
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.scheduling_forbidden");
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(String.format("User '%s' is not authorized to run that task", authUser.getName()),
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.task", authUser.getName(), taskLuid);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
                    "errors.resource_not_found.detail.task", e, taskLuid);
        } catch (JobBulkedException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.FLOW_RUN_BULKED,
                    "errors.bad_request.detail.flow_run_bulked", e, flowLuid);
        }

        return ViewModelObjectFactory.createRunFlowJobResponse(apiVersion, job, flow, flowRun);
    }

    // Update flow
    @Override
    public TsResponse updateFlow(final RestApiVersion apiVersion, final IAuthenticatedUser authUser, final String flowLuid,
                                 final FlowType flowPayload)
    {
        // A missing flow element fails before any lookup.
        if (flowPayload == null) {
            throw new BadRequestRestException("The flow element is missing.");
        }

        IFlow flow;
        try {
            flow = m_flowService.getFlowByLuid(authUser, flowLuid);
        } catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.update", e, authUser.getName(), flowLuid);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                    "errors.resource_not_found.detail.flow", e, flowLuid);
        }

        // Change the owner
        IUser owner;
        UserType ownerType = flowPayload.getOwner();
        // No owner ID in the payload keeps the current owner, which is loaded only so the response
        // can report it.
        if (ownerType == null || Strings.isNullOrEmpty(ownerType.getId())) {
            owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    m_userService.getUserForId(authUser, flow.getOwnerId()));
        } else {
            // The new owner is resolved from the LUID and applied before any project move. A later
            // failure does not undo the owner change within this method.
            owner = m_restApiUserHelpers.getUser(authUser, ownerType.getId());
            try {
                m_flowService.setFlowOwner(authUser, flow.getId(), owner.getId());
            } catch (FeatureNotEnabledException | ChangeOwnerPermissionDeniedException | GuestCannotBeOwnerException e) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_FLOW_OWNER_FORBIDDEN,
                        "errors.forbidden.detail.flow.update_owner", e, authUser.getName(), flowLuid);
            } catch (Exception e) {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_FLOW_ERROR,
                        "errors.bad_request.detail.generic_update_flow_error", e, flow.getLuid());
            }
        }

        // Move the flow, if required
        IProject project;
        ProjectType projectType = flowPayload.getProject();
        // No project ID keeps the flow where it is; the current parent project is loaded only for
        // the response.
        if (projectType == null || Strings.isNullOrEmpty(projectType.getId())) {
            project = m_projectService.getParentProjectForContentItem(authUser, flow);
        } else {
            project = m_restApiHelper.getProject(authUser, projectType.getId());
            try {
                // Each move failure gets its own response: no rights on the destination project,
                // no rights on the flow, or a same-named flow already in the destination, which
                // gives a 409.
                m_flowService.moveFlow(authUser, flow.getId(), project.getId());
            } catch (MoveResourceNoProjectPermissionsException e) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.MOVE_FLOW_PROJECT_PERMISSIONS_FORBIDDEN,
                        "errors.forbidden.detail.flow.move_flow_project_permissions", e, authUser.getName(), projectType.getId());
            } catch (MoveResourceNoResourcePermissionsException e) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.MOVE_FLOW_FLOW_PERMISSIONS_FORBIDDEN,
                        "errors.forbidden.detail.flow.move_flow_flow_permissions", e, authUser.getName(), flowLuid);
            } catch (ResourceWithNameExistsException | AlreadyExistsException e) {
                throw new ResourceConflictRestException(RestApiErrorResponseCode.FLOW_ALREADY_EXISTS_IN_DESTINATION,
                        "errors.resource_conflict.detail.flow_already_exists_in_destination", e, flowLuid, projectType.getId(), flow.getName());
            } catch (Exception e) {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_FLOW_ERROR,
                        "errors.bad_request.detail.generic_update_flow_error", e, flow.getLuid());
            }
        }

        // Applied last, after the owner change and the move. An empty or null description leaves
        // the stored one unchanged, so this call cannot clear a description.
        updateFlowDescription(authUser, flowPayload.getDescription(), flow.getId(), flow.getLuid());

        // The flow is re-read so the response reflects the owner, project and description as they
        // are after the updates.
        IFlow updatedFlow = m_flowService.getFlow(authUser, flow.getId());
        String flowUrl = m_urlBuilder.createAbsoluteFlowUrl(m_siteService.getSite(authUser), updatedFlow);

        return CoreContentTypes.createFlowResponse(apiVersion, updatedFlow, project, owner, flowUrl);
    }

    /**
     * Only a non-empty description is written. A too-long value surfaces as
     * InvalidParameterException and becomes a 400 naming the attribute and the configuration key.
     * Unexpected failures become a 500-class RestException rather than a 400.
     */
    private void updateFlowDescription(final IAuthenticatedUser authUser, final String description,
                                       final int flowId, final String flowLuid) {
        if (!Strings.isNullOrEmpty(description)) {
            try {
                m_flowService.setFlowDescription(authUser, flowId, description);
            } catch (PermissionDeniedException e) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                        "errors.forbidden.detail.flow.update_description", e, authUser.getName(), flowLuid);
            } catch (NotFoundException e) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                        "errors.resource_not_found.detail.flow", e, flowLuid);
            } catch (InvalidParameterException e){
                throw new BadRequestRestException(RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT,
                        "errors.bad_request.detail.attribute_value_exceeds_limit", e, "description", MAX_DESCRIPTION_LENGTH);
            } catch (Exception e) {
                throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                        "errors.internal_server_error.summary", "errors.bad_request.detail.generic_update_flow_error", e, flowLuid);
            }
        }
    }

    // Delete a flow
    @Override
    public void deleteFlow(final IAuthenticatedUser authUser, final String flowLuid)
    {
        try {
            // The flow is resolved and deleted with the caller's identity, so either step can
            // raise the permission or visibility 403.
            final IFlow flow = m_flowService.getFlowByLuid(authUser, flowLuid);
            m_flowService.deleteFlow(authUser, flow.getId());
        } catch (final UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.flow.delete_forbidden", e, authUser.getName(), flowLuid);
        } catch (final NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
                    "errors.resource_not_found.detail.flow", e, flowLuid);
        } catch (final Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_FLOW_ERROR,
                    "errors.bad_request.detail.generic_delete_flow_error", e, flowLuid);
        }
    }

    /**
     * Adds explicit permissions and maps each failure type to a REST error. Message keys are built
     * from the lower-cased string form of the content type: a type whose string form is FLOW gives
     * "errors.forbidden.detail.flow.add_permission".
     */
    private void addPermissionsForResource(final IAuthenticatedUser authUser, final AuthorizableType contentType,
                                           int resourceId, String resourceLuid, Set<ExplicitPermission> explicitPermissions,
                                           final RestApiErrorResponseCode notFoundResponseCode) {
        try {
            m_authorizationService.addPermissionsForContent(authUser, contentType, resourceId, explicitPermissions);
        } catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".add_permission", e, authUser.getName(), resourceLuid);
        } catch (ContentNotFoundException e) {
            throw new ResourceNotFoundRestException(notFoundResponseCode,
                    "errors.resource_not_found.detail." + contentType.toString().toLowerCase(), e, resourceLuid);
        } catch (InvalidCapabilityException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                    "errors.bad_request.detail.invalid_capability." + contentType.toString().toLowerCase(), e, e.getCapability().toString());
        } catch (PermissionConflictException e) {
            // On a conflict the exception names the capability and the grantee's numeric ID. The
            // grantee is looked up again so the 409 reports its LUID instead of its internal ID.
            RestApiCapability cap = RestApiCapability.fromCapability(e.getCapability());
            // Any grantee type other than User is treated as a group.
            if (e.getGranteeType() == IPermission.GranteeType.User) {
                IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getUserForId(authUser, e.getGranteeId()));
                throw new ResourceConflictRestException(RestApiErrorResponseCode.CONFLICTING_PERMISSION,
                        "errors.resource_conflict.detail.permission." + contentType.toString().toLowerCase() + ".user",
                        e, resourceLuid, cap.toString(), user.getLuid());
            } else {
                IGroup group = m_groupService.getGroupById(authUser, e.getGranteeId());
                throw new ResourceConflictRestException(RestApiErrorResponseCode.CONFLICTING_PERMISSION,
                        "errors.resource_conflict.detail.permission." + contentType.toString().toLowerCase() + ".group",
                        e, resourceLuid, cap.toString(), group.getLuid());
            }
        } catch (ForbiddenOperationException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_FORBIDDEN_PROJECT_LOCKED,
                    "errors.forbidden.detail.project.locked", e);
        }
    }

    private void deletePermissionForResource(final IAuthenticatedUser authUser,
                                             final AuthorizableType contentType, final int resourceId,
                                             String resourceLuid, final IPermission.GranteeType granteeType,
                                             final String granteeLuid, final String capabilityName,
                                             final String capabilityMode) {
        // The grantee LUID is resolved to its numeric ID first; the helper raises its own error if
        // it does not resolve.
        int granteeId = m_restApiHelper.getGranteeId(authUser, granteeType, granteeLuid, authUser.getSiteId());

        // The capability name and the mode string are both resolved before the call. If either
        // fails, the response is a 404 capability-not-found naming both values, rather than a 400.
        RestApiCapability restApiCap = RestApiCapability.fromString(capabilityName);
        IPermission.ExplicitPermissionMode mode = RestApiUtils.getPermissionFromStringAndGranteeType(capabilityMode, granteeType);
        if (restApiCap == null || mode == null) {
            throw new ResourceNotFoundRestException("Capability not found",
                RestApiErrorResponseCode.CAPABILITY_NOT_FOUND, "errors.resource_not_found.detail.capability", capabilityName,
                capabilityMode);
        }
        ICapability cap = m_authorizationService.getCapability(restApiCap.getCapability());
        // The explicit permission being removed is described by grantee, grantee type, capability
        // and mode, all of which must match.
        ExplicitPermission explicitPermission = new ExplicitPermission(granteeId, granteeType, cap, mode);

        try {
            m_authorizationService.deletePermissionForContent(authUser, contentType, resourceId, explicitPermission);
        } catch (final ContentNotFoundException e) {
            if (granteeType.equals(IPermission.GranteeType.Group)) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PERMISSION_NOT_FOUND,
                        "errors.resource_not_found.detail.permission." + contentType.toString().toLowerCase() + ".group",
                        e, resourceLuid, capabilityName, granteeLuid, capabilityMode);
            } else {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PERMISSION_NOT_FOUND,
                        "errors.resource_not_found.detail.permission." + contentType.toString().toLowerCase() + ".user",
                        e, resourceLuid, capabilityName, granteeLuid, capabilityMode);
            }
        } catch (final PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".delete_permission",
                    e, authUser.getName(), resourceLuid);
        } catch (final UnsupportedOperationException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                    "errors.bad_request.detail.invalid_capability." + contentType.toString().toLowerCase(), e, capabilityName);
        } catch (ForbiddenOperationException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_FORBIDDEN_PROJECT_LOCKED,
                    "errors.forbidden.detail.project.locked", e);
        }
    }

    // Creates a temp file for the given multipartFile. Callers are responsible for deleting the temp file.
    private File createTempFileIfNecessary(final MultipartFile file, final Map<String, String> options) throws IOException
    {
        // No multipart file means nothing to copy, and null tells publishFlow to take the file
        // from an upload session.
        if (file == null) {
            return null;
        }

        // Creates the file in the JVM's default temporary directory, with a "flow" prefix and a
        // ".tmp" suffix.
        final File tempFile = File.createTempFile("flow", ".tmp");
        boolean prepared = false;
        try {
            file.transferTo(tempFile);
            // Records the uploaded file's original name in the caller's options map, which is
            // later handed to processFlowPublishingParameters.
            options.put("originalFilename", file.getOriginalFilename());
            // The flag is set only after both steps succeed. If the copy or the map update throws,
            // finally deletes the half-written file, and the exception still propagates.
            prepared = true;
        } finally {
            if (!prepared) {
                FileUtils.deleteQuietly(tempFile);
            }
        }
        return tempFile;
    }

    /**
     * Checks a per-site feature activation; getFlowRun, getFlowRuns and cancelFlowRun call this
     * first. An inactive feature throws UnsupportedOperationException.
     */
    private void checkMaestroWebEditFeatureFlag(int siteId) {
        if (!m_featureActivationService.isFeatureActive(
                "MaestroFlowEditingServerV1", siteId)) {
            throw new UnsupportedOperationException("Not implemented.");
        }
    }
}
