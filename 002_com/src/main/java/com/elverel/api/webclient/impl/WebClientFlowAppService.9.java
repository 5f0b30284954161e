package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.util.ContentVersionUtils;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoListViewModel;
import com.elverel.api.webclient.viewmodels.FlowVersionViewModel;
import com.elverel.api.webclient.viewmodels.KeychainViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowInfoViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.RunFlowParams;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.Pair;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowAppService.class);

    private final IFlowService m_flowService;

    private final ISchedulingService m_schedulingService;

    private final WebClientCommon m_webClientCommon;

    private final ISiteService m_siteService;

    private final IExtractEncryptionApiService m_extractEncryptionApiService;

    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.deleteFlowVersions")
    public BatchedVoidActionResultViewModel deleteFlowVersions(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) final List<String> ids)
        throws Exception
    {
        return WebClientCommon.runForEachIntegerVersionedId(
            ids,
            id -> deleteFlowVersion(user, id)
        );
    }

    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.removeTagsFromFlows")
    public BatchedVoidActionResultViewModel removeTagsFromFlows(
        final IAuthenticatedUser user,
        @PayloadParameter("ids") final List<String> ids,
        @PayloadParameter("tags") final List<String> tags)
    {
        final Set<String> parsedTags = new HashSet<>(tags);
        return WebClientCommon.runForEachInteger(
            ids,
            id -> removeTagsFromFlow(user, parsedTags, id)
        );
    }

    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.addTagsToFlows")
    public BatchedVoidActionResultViewModel addTagsToFlows(
        final IAuthenticatedUser user,
        @PayloadParameter("ids") final List<String> ids,
        @PayloadParameter("tags") final List<String> tags)
    {
        final Set<String> parsedTags = new HashSet<>(tags);
        return WebClientCommon.runForEachInteger(
            ids,
            id -> addTagsToFlow(user, parsedTags, id)
        );
    }

    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        dependencies = "FileServer",
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.revertFlow")
    public DataConnectionAuthenticationInfoListViewModel revertFlow(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) final String id,
        @PayloadParameter(value = "version", required = true) final Integer version,
        @PayloadParameter(value = "keychains", required = false) final List<KeychainViewModel> credentialList,
        @PayloadParameter(value = "encryptedPasswordKeyId", required = false) final String encryptedPasswordKeyId,
        final LocalizationInfo localizationInfo)
    {
        final List<KeychainAttributes> keychainAttributes = credentialList.stream()
            .map(p -> toKeychainAttributes(encryptedPasswordKeyId, p))
            .collect(Collectors.toList());

        return WebClientCommon.runForInteger(
            id,
            convertFlowId -> m_flowService.revertFlowVersion(
                user,
                convertFlowId,
                version,
                keychainAttributes,
                localizationInfo,
                false).getConnectionsFoundInRevision());
    }

    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow Web Authoring")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.resumeRunFlowTasks")
    public void resumeRunFlowTasks(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) final List<String> ids)
    {
        WebClientCommon.runForEachInteger(
            ids,
            convertFlowRunSpecId -> {
                m_schedulingService.resumeExecutionFor(convertFlowRunSpecId);
            }
        );
    }

    private boolean isSelfServiceSchedulesEnabled(final ISite userSite)
    {
        return userSite.getSiteSettings().isSelfServiceScheduleForFlowEnabled();
    }

    private boolean verifySelfServiceScheduleFlagForSites(final HashSet<Integer> siteIds)
    {
        for (final Integer id: siteIds)
        {
            ISite userSite = m_siteService.getSite(id);
            if (!isSelfServiceSchedulesEnabled(userSite)) {
                throw new FeatureNotEnabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED,
                    "Some targeted sites are migrated to self service schedules while others are not. ");
            }
        }
        return true;
    }

    private HashSet<Integer> getSiteIdsForTasks(final List<String> ids)
    {
        HashSet<Integer> siteIds = new HashSet<>();
        for (final String id: ids)
        {
            int taskId = UtilMethods.fromString(id);
            ITask task = m_schedulingService.findTaskById(taskId);
            if (task != null)
            {
                siteIds.add(task.getSiteId());
            }
        }
        return siteIds;
    }

    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "FlowOutputSubscriptionsV1Enabled")
    @Instrumented("api.webClient.getRunFlowTaskSubscriptionFlow")
    public SubscriptionFlowInfoViewModel getRunFlowTaskSubscriptionFlow(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "taskId", required = true) final String id)
    {
        return WebClientCommon.runForInteger(
            id,
            convertFlowId -> {
                Pair<IFlow, IResourceVersion> flowPair = m_flowService.getFlowVersionForTask(user, convertFlowId);
                return new SubscriptionFlowInfoViewModel(flowPair.first, flowPair.second);
            }
        );
    }

    private KeychainAttributes toKeychainAttributes(
        final String encryptedPasswordKeyId,
        final KeychainViewModel credentials)
    {
        return m_webClientCommon.createKeychainAttributes(credentials, encryptedPasswordKeyId);
    }

    private void addTagsToFlow(
        final IAuthenticatedUser user,
        final Set<String> parsedTags,
        final Integer id) throws Exception
    {
        m_flowService.addFlowTags(user, id, parsedTags);
    }

    private void removeTagsFromFlow(
        final IAuthenticatedUser user,
        final Set<String> parsedTags,
        final Integer id) throws Exception
    {
        m_flowService.removeFlowTags(user, id, parsedTags);
    }

    private void deleteFlowVersion(final IAuthenticatedUser user, final String id) throws Exception
    {
        Pair<Integer, Integer> parsedId = ContentVersionUtils.parseVersionId(id);
        int flowId = parsedId.first;
        int version = parsedId.second;
        m_flowService.removeFlowVersionContent(user, flowId, version);
    }

    private FlowVersionViewModel flowVersionViewModelWithPublisher(
        final Map<Integer, String> publisherNames,
        final Function<Object, FlowVersionViewModel> viewModelConstructor,
        final IResourceVersion flow)
    {
        Integer publisherId = flow.getPublisherId();
        String name = publisherNames.get(publisherId);
        if (name == null)
        {
            m_logger.info("Could not find user for publisher id " + flow.getPublisherId());
        }
        return viewModelConstructor.apply(new Pair<>(flow, name));
    }

    private FlowVersionViewModel flowVersionViewModelOf(
        final String serverScope,
        final IFlow flow,
        final Pair<IResourceVersion, String> flowPair)
    {
        return createFlowVersionViewModel(serverScope, flow, flowPair.first, flowPair.second);
    }

    private void deleteRunFlowTask(final IAuthenticatedUser user, final Integer flowTaskId) throws Exception
    {
        m_flowService.deleteRunFlowTask(user, flowTaskId);
    }

    private void setRunFlowTaskPriority(
        final IAuthenticatedUser user,
        final int priority,
        final Integer flowTaskId) throws Exception
    {
        m_flowService.updateRunFlowTask(user, flowTaskId, null, priority, null);
    }

    private void setRunFlowTaskSelfServiceSchedule(
        final IAuthenticatedUser user,
        final ISchedule createdSchedule,
        final Integer flowTaskId) throws Exception
    {
        m_flowService.updateRunFlowTask(user, flowTaskId, createdSchedule.getId(), null, null);
    }

    private void setRunFlowTaskSchedule(
        final IAuthenticatedUser user,
        final int scheduleId,
        final Integer flowTaskId) throws Exception
    {
        m_flowService.updateRunFlowTask(user, flowTaskId, scheduleId, null, null);
    }

    private void runFlowTask(final IAuthenticatedUser user, final Integer id) throws Exception
    {
        m_flowService.runFlowTask(user, id);
    }

    private void runFlowWithParams(
        final IAuthenticatedUser user,
        final Boolean isRunAllIncremental,
        final Map<Integer, RunFlowParams> runFlowParamsById,
        final Integer id) throws Exception
    {
        m_flowService.runFlow(user, isRunAllIncremental, runFlowParamsById.get(id));
    }

    private void runFlowById(
        final IAuthenticatedUser user,
        final Boolean isRunAllIncremental,
        final Integer id) throws Exception
    {
        m_flowService.runFlow(user, id, isRunAllIncremental);
    }

    private static IFlowRunSpec flowRunSpecFor(final Map<Integer, IFlowRunSpec> flowRunSpecsById, final Integer id)
    {
        return flowRunSpecsById.get(id);
    }

    private void deleteFlow(final IAuthenticatedUser user, final Integer id) throws Exception
    {
        m_flowService.deleteFlow(user, id);
    }

    private void performExtractEncryptionActionOnFlow(
        final ContentAction action,
        final IAuthenticatedUser actingUser,
        final Integer flowId) throws Exception
    {
        m_extractEncryptionApiService.performExtractEncryptionActionOnFlow(flowId, action, actingUser);
    }

    private void moveFlowToProject(
        final IAuthenticatedUser user,
        final int projectId,
        final Integer id) throws Exception
    {
        m_flowService.moveFlow(user, id, projectId);
    }

    private void setFlowOwner(final IAuthenticatedUser user, final int newOwnerId, final Integer id) throws Exception
    {
        m_flowService.setFlowOwner(user, id, newOwnerId);
    }

}
