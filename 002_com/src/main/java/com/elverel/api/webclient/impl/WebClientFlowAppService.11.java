package com.elverel.api.webclient.impl;
import com.google.common.collect.Sets;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.impl.flows.WebClientRunFlowTasksListBuilder;
import com.elverel.api.webclient.impl.flows.WebClientSiteRunFlowTasksListBuilder;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.SelfServiceSchedulesHelper;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContentVersionListViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoListViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoViewModel;
import com.elverel.api.webclient.viewmodels.KeychainViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskListViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowInfoViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.connectivity.dataconnection.KeychainAttributes;
import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.publishing.RevertResourceParams;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService {

    private static final String FLOW = "Flow";

    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowAppService.class);

    private final ITimeZoneService                     m_timeZoneService;
    private final IAuthorizationService                m_authorizationService;
    private final IFlowService                         m_flowService;
    private final ISchedulingService                   m_schedulingService;
    private final WebClientCommon                      m_webClientCommon;
    private final IDataConnectionService               m_dataConnectionService;
    private final ISessionService                      m_sessionService;
    private final ISiteService                         m_siteService;
    private final ISiteSettingsService                 m_siteSettingsService;
    private final boolean                              m_adminSelfServiceSchedulesEnabled;
    private final IFeatureActivationService            m_featureActivationService;
    private final SelfServiceSchedulesHelper           m_selfServiceSchedulesHelper;
    private final ILinkedTaskService                   m_linkedTaskService;
    private final FlowDataConnectionViewModelAdapter   m_flowDataConnectionViewModelAdapter;
    private final IFlowParameterService                m_flowParameterService;

    public void createFlowTaskSelfServiceSchedules(
            IAuthenticatedUser user,
            SelfServiceScheduleViewModel scheduleIn,
            String flowIdIn,
            boolean runAllOutputs,
            Boolean isRunAllIncremental,
            List flowOutputStepIdsIn,
            List flowRunSpecOutputStepParams,
            Boolean sendEmailWhenDone,
            SubscriptionFlowViewModel subscriptionFlowParams
            ) {
        // Reject request if user is on an site without self-service schedules enabled
        final ISite site = m_siteService.getSite(user, user.getSiteId());
        // The site must have self-service schedules enabled before a schedule is created;
        // otherwise nothing is written.
        if (!isSelfServiceSchedulesEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, String.format("SelfServiceSchedules for flow is not enabled for site %d", site.getId()));
        }
        
        final ScheduleAttributes scheduleAttributes = m_selfServiceSchedulesHelper.buildAttributesForSelfServiceSchedule(scheduleIn, user, ISchedule.ScheduledAction.FLOW);
        // The schedule is created first because its id is needed both for the new task and for the
        // subscription parameters.
        final ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);

        final int flowId = UtilMethods.fromString(flowIdIn);
        final List<Integer> flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        m_flowService.createRunFlowTask(user, createdSchedule.getId(), flowId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams),
                                        sendEmailWhenDone,
                                        buildSubscriptionFlowParams(user, subscriptionFlowParams, createdSchedule.getId()),
                                        null);
    }

    public RunFlowTaskListViewModel getRunFlowTasks(
            IAuthenticatedUser user,
            final LocalizationInfo effectiveLocalization,
            final PagingParams pagingParams,
            final FilterParams filterParams,
            final List sortOrderClauses
    ) {

        // The site-wide builder is used only when linked-task scheduling and the feature flag are
        // both on; otherwise the older listing path answers.
        if (isLinkedTaskSchedulingEnabled(user.getSiteId()) && m_featureActivationService.isFeatureActive("LinkedTasksSP2Enabled")) {
            final Integer flowId = ObjectMapper.getFilterFlowId(filterParams);

            // The builder gets the service process user as well as the caller.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

             WebClientRunFlowTasksListBuilder builder = new WebClientSiteRunFlowTasksListBuilder(user,
                                    serviceProcessUser,
                                    effectiveLocalization,
                                    filterParams,
                                    sortOrderClauses,
                                    pagingParams,
                                    flowId,
                                    m_flowService,
                                    m_dataConnectionService,
                                    m_flowDataConnectionViewModelAdapter,
                                    m_schedulingService,
                                    m_adminSelfServiceSchedulesEnabled,
                                    m_timeZoneService,
                                    m_flowParameterService,
                                    m_linkedTaskService,
                                    m_siteService);

            return builder.getViewModels();
        } else {
            return getRunFlowTasksDeprecated(user, effectiveLocalization, pagingParams, filterParams, sortOrderClauses);
        }
    }

    public BatchedVoidActionResultViewModel runFlows(
            final IAuthenticatedUser user,
            final Boolean isRunAllIncremental,
            final List ids,
            final List runFlowParams
    ) {
        // Run-now must be enabled on the site before any flow in the batch is started.
        if(!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        // Ids are deduplicated through a HashSet only on this path, so each flow runs once per
        // request but the run order is not kept.
        if(runFlowParams == null || runFlowParams.isEmpty() || !m_flowParameterService.isFlowParametersEnabledForUser(user)) {
            final List<Integer> flowIdsDeduped = new ArrayList<>(new HashSet<Integer>(ids));
            return ForEachTargetById.execute((Integer flowId) -> {
                m_flowService.runFlow(user, flowId, isRunAllIncremental);
            }, flowIdsDeduped);
        } else {
            final List flowIds = (List) runFlowParams.stream().map(params -> Integer.toString(((RunFlowParams)params).getId())).collect(Collectors.toList());
            final Map runFlowParamsMap = ObjectMapper.mapRunFlowParams(runFlowParams);
            return ForEachTargetById.execute((Integer flowId) -> {
                        m_flowService.runFlow(user, flowId, isRunAllIncremental, ObjectMapper.mapFlowParametersParams((List) runFlowParamsMap.get(flowId)));
                    } , flowIds);
        }
    }

    public void runFlowOnOutputSteps(
            IAuthenticatedUser user,
            String flowIdIn,
            List flowOutputStepIdsIn,
            List flowRunSpecOutputStepParams,
            List flowParameterViewModels
    ) {
        // The same run-now check as the batch path applies to a single flow.
        if(!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        final int flowId = UtilMethods.fromString(flowIdIn);
        final List<Integer> flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        // Runs on chosen output steps are never incremental.
        m_flowService.runFlow(user, flowId, false, flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams), ObjectMapper.mapFlowParametersParams(flowParameterViewModels));
    }

    public BatchedVoidActionResultViewModel runFlowTasks(
            final IAuthenticatedUser user,
            final List ids) {

        if(!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        // Duplicate task ids are removed so each task runs once per request; the HashSet does not
        // keep the input order.
        final List<Integer> taskIdsDeduped = new ArrayList<>(new HashSet<Integer>(ids));
        return ForEachTargetById.execute((Integer taskId) -> {
            m_flowService.runFlowTask(user, taskId);
        }, taskIdsDeduped);
    }

    public BatchedVoidActionResultViewModel setRunFlowTasksSchedule(
            IAuthenticatedUser user,
            List ids,
            String scheduleIdIn
    ) {
        // The schedule id is parsed once before the batch, so an unparseable id fails before any
        // task changes.
        final int scheduleId = UtilMethods.fromString(scheduleIdIn);

        return ForEachTargetById.execute((final Integer flowId) -> {
            m_flowService.setRunFlowTaskSchedule(user, scheduleId, flowId);
        }, ids);
    }

    public BatchedVoidActionResultViewModel setRunFlowTasksSelfServiceSchedule(
            IAuthenticatedUser user,
            List ids,
            SelfServiceScheduleViewModel scheduleIn
    ) {
        HashSet<Integer> siteIds = getSiteIdsForTasks(ids);

        // Tasks spanning more than one site need a system admin; a single site passes to the
        // per-site flag check.
        if (siteIds.size() > 1){
            if (!user.isSystemAdmin()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Current user does not have permissions to change task state from multiple sites.");
            }
        }
        verifySelfServiceScheduleFlagForSites(siteIds);

        // One schedule is created and shared by every task in the batch, so it exists before any
        // task is assigned.
        final ScheduleAttributes scheduleAttributes = m_selfServiceSchedulesHelper.buildAttributesForSelfServiceSchedule(scheduleIn, user, ISchedule.ScheduledAction.FLOW);
        final ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);

        return ForEachTargetById.execute((final Integer flowId) -> {
            m_flowService.setRunFlowTaskSchedule(user, createdSchedule.getId(), flowId);
        }, ids);
    }

    public BatchedVoidActionResultViewModel setRunFlowTasksPriority(
            IAuthenticatedUser user,
            List ids,
            int priority
    ) {
        // The admin check runs before any task is touched, so a refused call changes no priority.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()){
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to change task priority.)");
        }
        return ForEachTargetById.execute((final Integer flowId) -> {
            m_flowService.setRunFlowTaskPriority(user, priority, flowId);
        }, ids);
    }

    public void setRunFlowTaskOutputSteps(
            IAuthenticatedUser user,
            String id,
            String scheduleIdIn,
            boolean runAllOutputs,
            Boolean isRunAllIncremental,
            List flowOutputStepIdsIn,
            List flowRunSpecOutputStepParams,
            Boolean sendEmailWhenDone,
            SubscriptionFlowViewModel subscriptionFlowParams,
            List flowParameterViewModels
    ) {
        final IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        final int taskId = UtilMethods.fromString(id);
        final List<Integer> flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        final ITask task = m_schedulingService.findTaskById(taskId);
        // The task is updated only if it exists, belongs to the caller's site and is a run-flow
        // task; any other id returns without error or change.
        if ((task != null) && (task.getSiteId() == user.getSiteId()) && (task.getType() == ITask.TaskType.RunFlowTask)) {
            // The current run spec is read as the service process user, and its trigger type is
            // carried over to the new spec.
            final IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(svcUser, task.getTargetId());
            final int flowId = flowRunSpec.getFlow().getId();
            // Site settings for flow parameters are checked only while the parameters feature flag
            // is on for the user.
            if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(user)){
                m_flowParameterService.validateSiteSettingsForFlowRun(svcUser, flowId);
            }
            // An existing matching run spec is reused when one exists, else a new one is created;
            // the task is then pointed at that spec id.
            final int newFlowRunSpecId = m_flowService.findOrCreateFlowRunSpec(svcUser, flowId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams), flowRunSpec.getTriggerType(), ObjectMapper.mapFlowParametersParams(flowParameterViewModels));

            m_flowService.updateRunFlowTask(user, taskId, null, null, newFlowRunSpecId);
        }
    }

    public BatchedVoidActionResultViewModel deleteRunFlowTasks(
            IAuthenticatedUser user,
            List ids
    ) {
        return ForEachTargetById.execute((final Integer flowId) -> {
            m_flowService.deleteRunFlowTask(user, flowId);
        }, ids);
    }

    public ContentVersionListViewModel getFlowVersions(
            IAuthenticatedUser user,
            FilterParams filterParams,
            PagingParams pagingParams

    ) {
        final Integer flowId = ObjectMapper.getFilterFlowId(filterParams);

        // The flow id is required because versions are listed per flow.
        if (flowId == null) {
            throw new IllegalArgumentException("Missing flow id in filter params");
        }

        final PageOfItems pageOfFlows = m_flowService.getFlowVersions(user, flowId, ObjectMapper.mapPagingParams(pagingParams));

        // Site prefix and flow are fetched once and shared by every version item in the page.
        final ISite site = m_siteService.getSite(user, user.getSiteId());
        final String sitePrefix = site.getPrefix();
        final IFlow flow = m_flowService.getFlow(user, flowId);
        return getFlowContentVersions(user, pageOfFlows, item ->  getFlowContentVersion(sitePrefix, flow, item));
    }

    public BatchedVoidActionResultViewModel deleteFlowVersions(
            IAuthenticatedUser user,
            List ids
    ) {
        // Ids here are strings that carry both the flow id and the version, so execute2 is used
        // instead of the integer form.
        return ForEachTargetById.execute2((final String flowIdAndVersion) -> {
            m_flowService.deleteFlowVersion(user, flowIdAndVersion);
        }, ids);
    }

    public BatchedVoidActionResultViewModel removeTagsFromFlows(
            IAuthenticatedUser user,
            List ids,
            List tags
    ) {
        // Tags are collected into a set once, so duplicate tags are applied once and the same set
        // is reused for each flow.
        final Set<String> tagSet = Sets.newHashSet(tags);
        return ForEachTargetById.execute((final Integer flowId) -> {
            m_flowService.removeTagsFromFlow(user, tagSet, flowId);
        }, ids);
    }

    public BatchedVoidActionResultViewModel addTagsToFlows(
            IAuthenticatedUser user,
            List ids,
            List tags
    ) {
        // As with removal, the tag set is built once before looping over flows.
        final Set<String> tagSet = Sets.newHashSet(tags);
        return ForEachTargetById.execute((final Integer flowId) -> {
            m_flowService.addTagsToFlow(user, tagSet, flowId);
        }, ids);
    }

    public DataConnectionAuthenticationInfoListViewModel revertFlow(
            IAuthenticatedUser user,
            String id,
            Integer version,
            List credentialList,
            String encryptedPasswordKeyId,
            final LocalizationInfo localizationInfo) {

        // The finally block deletes the encryption token whether the revert succeeds, returns an
        // auth failure or throws, so the key id can be used by this call only.
        try {
            // A null credential list is treated as empty, so the revert still runs with no
            // keychains.
            if (credentialList == null) {
                credentialList = Collections.emptyList();
            }
            m_logger.debug("Found " + credentialList.size() + " credential(s)");
            List<KeychainAttributes> keychains = (List<KeychainAttributes>)credentialList.stream().map(item -> {
                KeychainViewModel credentials = (KeychainViewModel)item;
                String encryptedPassword = credentials.getEncryptedPassword();
                // A credential with no encrypted password falls back to the plain password field;
                // only non-empty encrypted values are decrypted with the session key.
                if (encryptedPassword == null || encryptedPassword.isEmpty()) {
                    encryptedPassword = credentials.getPassword();
                } else {
                    encryptedPassword = m_sessionService.decryptPayload(encryptedPasswordKeyId, encryptedPassword);
                }
                return new KeychainAttributes(credentials.getDataConnectionId(), credentials.getUsername(), encryptedPassword, credentials.getEmbed());
            }).collect(Collectors.toList());
            IRevertResourceParams params = new RevertResourceParams.Builder().withLocale(localizationInfo).build();
            ConnectionAuthenticationException authException =
                m_flowService.revertFlow(user, UtilMethods.fromString(id), version, params, keychains);
            // A null result means every connection authenticated; otherwise the failed connections
            // are returned for the client to prompt on.
            if (authException == null) {
                return new DataConnectionAuthenticationInfoListViewModel(false);
            }
            DataConnectionAuthenticationInfoViewModel authenticationViewModel =
                m_webClientCommon.buildFailedConnections(authException, localizationInfo);
            return new DataConnectionAuthenticationInfoListViewModel(authenticationViewModel);
        } finally {
            if (encryptedPasswordKeyId != null && !encryptedPasswordKeyId.isEmpty()) {
                m_sessionService.deleteEncryptionToken(encryptedPasswordKeyId);
            }
        }
    }

    public void resumeRunFlowTasks(
            IAuthenticatedUser user,
            List ids) {
        // Each id must be a String parseable as a task id; all tasks are resumed in one call, so
        // there is no per-id result.
        List<Integer> taskIds = (List<Integer>)ids.stream().map(id -> UtilMethods.fromString((String)id)).collect(Collectors.toList());
        m_flowService.resumeFlowTasks(user, taskIds);
    }

    public SubscriptionFlowInfoViewModel getRunFlowTaskSubscriptionFlow(
          final IAuthenticatedUser user,
          final String id) {

        int taskId = UtilMethods.fromString(id);
        ISubscriptionFlow subscriptionFlow = m_flowService.getSubscriptionFlowForTask(user, taskId);
        return SubscriptionFlowInfoViewModelAdapter.createSubscriptionFlowInfoViewModel(subscriptionFlow);
    }

}
