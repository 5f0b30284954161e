package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.flows.WebClientRunFlowTasksListBuilder;
import com.elverel.api.webclient.impl.flows.WebClientServerRunFlowTasksListBuilder;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskListViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowMetadataViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowMetadataParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A facade over all flow service API controllers and provides a thin layer of application-level APIs.
 */
@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowAppService.class);

    private final ITimeZoneService m_timeZoneService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowService m_flowService;
    private final ISchedulingService m_schedulingService;
    private final IDataConnectionService m_dataConnectionService;
    private final ISiteService m_siteService;
    private final boolean m_adminSelfServiceSchedulesEnabled;
    private final ILinkedTaskService m_linkedTaskService;
    private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;
    private final IFlowParameterService m_flowParameterService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;


    /**
     * Create run flow tasks
     *
     * @param user Service caller
     * @param scheduleId id for the task's schedule
     * @param flowId id for the flow
     * @param runAllOutputs execute all output steps
     * @param isRunAllIncremental refresh all extracts
     * @param flowOutputStepIds output steps to execute
     * @param flowParameterViewModels override parameters
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.createRunFlowTask")
    public void createRunFlowTask(
        IAuthenticatedUser user,
        @PayloadParameter(value = "scheduleId", required = true) String scheduleId,
        @PayloadParameter(value = "flowId", required = true) String flowId,
        @PayloadParameter(value = "runAllOutputs", required = true) boolean runAllOutputs,
        @PayloadParameter(value = "isRunAllIncremental", required = false) Boolean isRunAllIncremental,
        @PayloadParameter(value = "flowOutputStepIds", required = true) List<String> flowOutputStepIds,
        @PayloadParameter(value = "flowRunSpecOutputStepParams", required = false) List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams,
        @PayloadParameter(value = "sendEmailWhenDone", required = false) Boolean sendEmailWhenDone,
        @PayloadParameter(value = "subscriptionFlow", required = false) SubscriptionFlowViewModel subscriptionFlowParams,
        @PayloadParameter(value = "parameterParams", required = false) List<FlowParameterParamsViewModel> flowParameterViewModels) {

        // The flag is an optional boxed Boolean, so an absent value (null) and false both mean no
        // extract refresh. Comparing against Boolean.TRUE avoids the NullPointerException that
        // unboxing null would throw.
        boolean refreshExtracts = Boolean.TRUE.equals(isRunAllIncremental);
        List<FlowRunSpecOutputStepParams> flowOutputSteps = buildFlowRunSpecOutputStepParams(
                flowOutputStepIds,
                flowRunSpecOutputStepParams,
                refreshExtracts);

        // The schedule id string is converted here and again for the subscription parameters, so
        // the task and its subscription refer to the same schedule.
        IWebClientCreateRunFlowTask creator = new WebClientCreateRunFlowTask(
                getIdFromArgument(scheduleId),
                getIdFromArgument(flowId),
                runAllOutputs,
                buildSubscriptionFlowParams(user, subscriptionFlowParams, getIdFromArgument(scheduleId)),
                flowOutputSteps,
                FlowParameterParamsViewModel.toParameters(flowParameterViewModels));
        creator.execute();
    }

    /**
     * Converts the optional subscription payload into domain parameters tied to the given
     * schedule. Returns null when no subscription was sent, and that null is handed on to the task
     * creator. When a subscription is present, both its details and its metadata must be present,
     * or this throws a NullPointerException.
     */
    private SubscriptionFlowParams buildSubscriptionFlowParams(
            IAuthenticatedUser user,
            SubscriptionFlowViewModel subscriptionFlowParams,
            int scheduleId) {
        if (subscriptionFlowParams == null) {
            return null;
        }
        SubscriptionFlowDetailsViewModel subscriptionFlowDetailsViewModel = subscriptionFlowParams
                .getSubscriptionFlowDetails();
        // The attached output format string must exactly match a constant name of
        // AttachedOutputFormat. Enum valueOf throws IllegalArgumentException for any other name
        // and NullPointerException for null, so a subscription with no format fails before any
        // task is created.
        SubscriptionFlowDetailsParams subscriptionFlowDetailsParams = new SubscriptionFlowDetailsParams(
                subscriptionFlowDetailsViewModel.getGroupIds(),
                subscriptionFlowDetailsViewModel.getOutputId(),
                null,
                subscriptionFlowDetailsViewModel.getIncludeOutputData(),
                subscriptionFlowDetailsViewModel.getIncludeLinkToOutputData(),
                subscriptionFlowDetailsViewModel.getShowRowsInEmailBody(),
                subscriptionFlowDetailsViewModel.getAttachOutputData(),
                ISubscriptionFlow.AttachedOutputFormat.valueOf(subscriptionFlowDetailsViewModel.getAttachedOutputDataFormat()));

        SubscriptionFlowMetadataViewModel subscriptionFlowMetadataViewModel = subscriptionFlowParams
                .getSubscriptionFlowMetadata();
        // The first id comes from the authenticated caller, never from the payload, so the client
        // cannot set it to another user.
        SubscriptionFlowMetadataParams subscriptionFlowMetadataParams = new SubscriptionFlowMetadataParams(
                user.getUserId(),
                subscriptionFlowMetadataViewModel.getUserIds(),
                subscriptionFlowMetadataViewModel.getTargetId(),
                subscriptionFlowMetadataViewModel.getSubject(),
                subscriptionFlowMetadataViewModel.getMessage(),
                scheduleId);
        return new SubscriptionFlowParams(subscriptionFlowDetailsParams, subscriptionFlowMetadataParams);
    }

    /**
     * Create run flow tasks
     *
     * @param user Service caller
     * @param schedule schedule for the task
     * @param flowId id for the flow
     * @param runAllOutputs execute all output steps
     * @param isRunAllIncremental refresh all extracts
     * @param flowOutputStepIds output steps to execute
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "SelfServiceSchedulesForFlow")
    @Instrumented("api.webClient.createFlowTaskSelfServiceSchedules")
    public void createFlowTaskSelfServiceSchedules(
        IAuthenticatedUser user,
        @PayloadParameter(value = "schedule", required = true) SelfServiceScheduleViewModel schedule,
        @PayloadParameter(value = "flowId", required = true) String flowId,
        @PayloadParameter(value = "runAllOutputs", required = true) boolean runAllOutputs,
        @PayloadParameter(value = "isRunAllIncremental", required = false) Boolean isRunAllIncremental,
        @PayloadParameter(value = "flowOutputStepIds", required = true) List<String> flowOutputStepIds,
        @PayloadParameter(value = "flowRunSpecOutputStepParams", required = false) List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams,
        @PayloadParameter(value = "sendEmailWhenDone", required = false) Boolean sendEmailWhenDone,
        @PayloadParameter(value = "subscriptionFlow", required = false) SubscriptionFlowViewModel subscriptionFlowParams) {
        // Same optional-flag handling as in createRunFlowTask: null counts as false.
        boolean refreshExtracts = Boolean.TRUE.equals(isRunAllIncremental);
        List<FlowRunSpecOutputStepParams> flowOutputSteps = buildFlowRunSpecOutputStepParams(flowOutputStepIds, flowRunSpecOutputStepParams, refreshExtracts);

        // Unlike createRunFlowTask, this path takes no flow parameter overrides. The schedule is
        // passed as a view model rather than an id.
        IWebClientCreateFlowTaskSelfServiceSchedules creator = new WebClientCreateFlowTaskSelfServiceSchedules(
                schedule,
                getIdFromArgument(flowId),
                runAllOutputs,
                buildSubscriptionFlowParams(user, subscriptionFlowParams, schedule.getId()),
                flowOutputSteps);
        creator.execute();
    }

    private List<FlowViewModel> createEmptyFlowViewModel() {
        return new ArrayList<FlowViewModel>();
    }

    /**
     * Lists run flow tasks across all sites for the server admin view. The caller must be a system
     * admin. The query runs through the cross-site query handler, because the results are not
     * limited to the caller's site.
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "MaestroServerV1")
    public RunFlowTaskListViewModel getRunFlowTasksForServer(
            IAuthenticatedUser user,
            LocalizationInfo effectiveLocalization,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // Only admins have this privilege
        if (!user.isSystemAdmin()) {
            // The role check comes before any service user lookup or cross-site work, so
            // non-admins are rejected without touching other sites.
            m_logger.info("Calling user does not have sufficient role privileges to execute cross site queries. User ID={}", user.getUserId());
            throw new PermissionDeniedException(CommonErrorCode.INSUFFICIENT_ROLE_PRIVILEGES);
        }
        // The flow id filter is read once, outside the cross-site lambda, and handed to the
        // builder together with the raw filter params.
        Integer param = ObjectMapper.getFilterFlowId(filterParams);
        // The builder receives both the original caller and this service process user. The service
        // process user is resolved before the query starts, not inside it.
        IAuthenticatedUser serviceCallerUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);

        // The message explains why this call needs a cross-site query. The builder is created and
        // run inside the lambda, so its service calls all happen within the cross-site query.
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Server admin tasks view requires cross site query.",
            () -> {
                WebClientRunFlowTasksListBuilder runFlowTasksListBuilder = new WebClientServerRunFlowTasksListBuilder(
                        user,
                        serviceCallerUser,
                        effectiveLocalization,
                        filterParams,
                        sortOrderClauses,
                        pagingParams,
                        param,
                        m_flowService,
                        m_dataConnectionService,
                        m_flowDataConnectionViewModelAdapter,
                        m_schedulingService,
                        m_adminSelfServiceSchedulesEnabled,
                        m_timeZoneService,
                        m_flowParameterService,
                        m_linkedTaskService,
                        m_siteService);
                return runFlowTasksListBuilder.getViewModels();
            });
    }

    /**
     * Lists run flow tasks without a role check and outside any cross-site query. Unlike the
     * server variant, the builder gets only the calling user, with no service process user and no
     * separate flow id filter value.
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getRunFlowTasks")
    public RunFlowTaskListViewModel getRunFlowTasks(
        IAuthenticatedUser user,
        LocalizationInfo effectiveLocalization,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        WebClientRunFlowTasksListBuilder runFlowTasksListBuilder = new WebClientRunFlowTasksActiveListBuilder(user, effectiveLocalization, filterParams,
                sortOrderClauses, pagingParams, m_flowService, m_dataConnectionService, m_flowDataConnectionViewModelAdapter, m_schedulingService,
                m_adminSelfServiceSchedulesEnabled, m_timeZoneService, m_flowParameterService, m_linkedTaskService, m_siteService);

        return runFlowTasksListBuilder.getViewModels();
    }

}
