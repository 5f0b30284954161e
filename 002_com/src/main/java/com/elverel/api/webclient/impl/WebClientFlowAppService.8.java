package com.elverel.api.webclient.impl;
import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContentVersionListViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowVersionViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.Pair;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * WebClientFlowAppService is the interface by which the client makes flow-related calls to the server.
 */
@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService {

  private final IFlowService m_flowService;
  private final IUserService m_userService;

  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.runFlowTasks")
  public BatchedVoidActionResultViewModel runFlowTasks(IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids) {
        return m_flowService.runFlowTasks(authUser, ids);
  }

  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.setRunFlowTasksSchedule")
  public BatchedVoidActionResultViewModel setRunFlowTasksSchedule(IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter("scheduleId") String scheduleId) {
    return m_flowService.setRunFlowTasksSchedule(authUser, ids, scheduleId);
  }

  /**
   * Sets a self service schedule for run flow tasks.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "SelfServiceSchedulesForFlow")
  @Instrumented("api.webClient.setRunFlowTasksSelfServiceSchedule")
  public BatchedVoidActionResultViewModel setRunFlowTasksSelfServiceSchedule(
      IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter(value = "schedule", required = true) SelfServiceScheduleViewModel schedule
  ) {
    return m_flowService.setRunFlowTasksSelfServiceSchedule(authUser, ids, schedule);
  }

  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.setRunFlowTasksPriority")
  public BatchedVoidActionResultViewModel setRunFlowTasksPriority(
      IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter("priority") int priority) {
    return m_flowService.setRunFlowTasksPriority(authUser, ids, priority);
  }

  /**
   * Returns nothing. Failures surface only as exceptions from the flow service.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.setRunFlowTaskOutputSteps")
  public void setRunFlowTaskOutputSteps(
      IAuthenticatedUser authUser,
      @PayloadParameter("id") String id,
      @PayloadParameter(value = "scheduleId", required = false) String scheduleId,
      @PayloadParameter(value = "runAllOutputs", required = true) boolean runAllOutputs,
      @PayloadParameter(value = "isRunAllIncremental", required = false) Boolean isRunAllIncremental,
      @PayloadParameter(value = "flowOutputStepIds", required = true) List<String> flowOutputStepIds,
      @PayloadParameter(value = "flowRunSpecOutputStepParams", required = false) List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams,
      @PayloadParameter(value = "sendEmailWhenDone", required = false) Boolean sendEmailWhenDoneNullable,
      @PayloadParameter(value = "subscriptionFlow", required = false) SubscriptionFlowViewModel subscriptionFlowNullable,
      @PayloadParameter(value = "parameterParams", required = false) List<FlowParameterParamsViewModel> flowParameterParams) {
    // A missing isRunAllIncremental is treated as false. The service always receives a non-null
    // value.
    Boolean isRunAllIncrementalParam = false;
      if (isRunAllIncremental != null) {
        isRunAllIncrementalParam = isRunAllIncremental;
      }

      // A missing sendEmailWhenDone is treated as false, in the same way.
      Boolean sendEmailWhenDone = false;
      if (sendEmailWhenDoneNullable != null) {
        sendEmailWhenDone = sendEmailWhenDoneNullable;
      }

      SubscriptionFlowViewModel subscriptionFlow = null;
      boolean isFlowSubscriptionEnabled = isFlowSubscriptionEnabled();
      
      // The subscription is passed on only when one was sent and the subscription feature flag is
      // on. Otherwise the service receives null, even if the client sent one.
      if (subscriptionFlowNullable != null && isFlowSubscriptionEnabled) {
        subscriptionFlow = subscriptionFlowNullable;
        
        // For a run that does not cover all outputs, the subscription is rebuilt from its section
        // alone, with an empty list as the second constructor argument, so only the section is
        // passed on. Without a section the caller's object is passed as given.
        if (subscriptionFlow.getSubscriptionSection() != null && !runAllOutputs) {
          subscriptionFlow = new SubscriptionFlowViewModel(subscriptionFlow.getSubscriptionSection(), Collections.emptyList());
        }
      }

      m_flowService.runFlowTaskOutputSteps(authUser, id, scheduleId, runAllOutputs, isRunAllIncrementalParam, flowOutputStepIds,
          flowRunSpecOutputStepParams,
          sendEmailWhenDone,
          subscriptionFlow,
          flowParameterParams);
    }

    private boolean isFlowSubscriptionEnabled() {
      return m_flowService.isFlowSubscriptionFeatureFlagEnabled();
    }

    @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.deleteRunFlowTasks")
  public BatchedVoidActionResultViewModel deleteRunFlowTasks(IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids) {
    return m_flowService.deleteRunFlowTasks(authUser, ids);
  }

  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented(value = "api.webClient.getFlowVersions")
  public ContentVersionListViewModel<FlowVersionViewModel> getFlowVersions(IAuthenticatedUser authUser,
      @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
      @PayloadParameter(value = "page", required = false) PagingParams pagingParams) {
    PageOfItems<IResourceVersion> versions = m_flowService.getVersions(authUser, filterParams, pagingParams);
    Function<Pair<IResourceVersion, String>, FlowVersionViewModel> constructor = pair -> {
      IResourceVersion version = pair.getLeft();
      String publisherName = pair.getRight();
      // The flow is fetched separately for each version, using the version's parent resource id.
      IFlow flow = m_flowService.getFlowUnchecked(version.getParentResourceId());
      return createFlowVersionViewModel(authUser.getSiteUrl(), flow, version, publisherName);
    };

    return getFlowContentVersions(authUser, versions, constructor);
  }

  /**
   * Resolves publisher ids to friendly names for one page of versions, then builds a view model
   * for each version through the supplied constructor.
   */
  private ContentVersionListViewModel<FlowVersionViewModel> getFlowContentVersions(IAuthenticatedUser authUser,
      PageOfItems<IResourceVersion> versions,
      Function<Pair<IResourceVersion, String>, FlowVersionViewModel> constructor) {
        // Publisher ids are collected into a set, so each user is looked up once. Three versions
        // by the same publisher give one id.
        Collection<String> userIds = versions.itemsInPage.stream()
            .map(IResourceVersion::getPublisherId)
            .collect(Collectors.toSet());

        Collection<IUser> users;
        try {
          // If the caller may not see other users, the lookup falls back to the caller's own user
          // alone. Versions by other publishers then get a null publisher name instead of failing
          // the whole request.
          users = m_userService.getUsersForIds(authUser, userIds);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
          users = Lists.newArrayList(authUser.getUser());
        }

        Map<String, String> usernames = new HashMap<>();
        // Null entries from the lookup are skipped. For a repeated id, the last entry written
        // wins.
        users.stream().filter(user -> user != null).forEach(user -> usernames.put(user.getId(),
            user.getSystemUser().getFriendlyName()));
        // Lists.transform returns a lazy view. The constructor, including its flow lookup, runs
        // again each time an element is read, not once here.
        List<FlowVersionViewModel> flowVersionViewModels = Lists.transform(versions.itemsInPage,
            (e) -> {
              // The name is null when the publisher was filtered out, not returned, or hidden by
              // the visibility fallback.
              String publisherName = usernames.get(e.getPublisherId());
              Pair<IResourceVersion, String> pair = new Pair<>(e, publisherName);
              return constructor.apply(pair);
            });
        // moreItems and totalCount come unchanged from the service page, so paging reflects
        // versions, not distinct publishers.
        return new ContentVersionListViewModel<>(flowVersionViewModels, versions.moreItems, versions.totalCount);
  }

  /**
   * Package-private. The site prefix is used only to build the download link.
   */
  FlowVersionViewModel createFlowVersionViewModel(String sitePrefix, IFlow flow,
                                                  IResourceVersion flowVersion,
                                                  String publisherName) {
    String downloadUri = null;
    // Versions whose content is deleted get a null download URI, so the client has no link to
    // offer.
    if (!flowVersion.isContentDeleted()) {
      // Any file type other than TFLX, including null, falls back to the TFL extension.
      String fileType = flow.getFileType() == IFlow.FileType.TFLX ? IFlow.FileType.TFLX.getValue() : IFlow.FileType.TFL.getValue();
      downloadUri = VizportalLinkHelper.getFlowVersionDownloadUrl(sitePrefix, flow.getLuid(), flowVersion.getVersionNumber(), fileType);
    }
    return new FlowVersionViewModel(flowVersion, publisherName, downloadUri);
  }
}
