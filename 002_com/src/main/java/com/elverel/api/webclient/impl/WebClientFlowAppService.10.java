package com.elverel.api.webclient.impl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.LinkHelper;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedFlowViewModel;
import com.elverel.api.webclient.viewmodels.FlowDraftViewModel;
import com.elverel.api.webclient.viewmodels.FlowInputStepListViewModel;
import com.elverel.api.webclient.viewmodels.FlowListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunListViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.ContentWithRunPermissionListViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.ContentWithRunPermissionViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;

/**
 * Web client application service for flows.
 */
@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService
{
    private static final String FLOW = "Flow";

    private final IAuthorizationService m_authorizationService;

    private final IFlowService m_flowService;

    private final WebClientCommon m_webClientCommon;

    private final IDataConnectionService m_dataConnectionService;

    private final ISiteService m_siteService;

    private final IExtractEncryptionApiService m_extractEncryptionApiService;

    private final IAdminService m_adminService;

    private final IFlowDraftService m_flowDraftService;

    private final boolean m_isFlowThumbnailsEnabled;

    private final IFeatureActivationService m_featureActivationService;

    private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;

    private final FlowViewModelFactory m_flowViewModelFactory;

    private final IFlowParameterService m_flowParameterService;

    /**
     * Lists one page of flows for the user. Owners, projects, favorites and, when enabled,
     * containers are resolved only for the flows on that page.
     */
    static final FlowListViewModel getFlows_aroundBody0(WebClientFlowAppService self, IAuthenticatedUser user,
                                                        PagingParams pagingParams, FilterParams filterParams,
                                                        List sortOrderClauses, JoinPoint point)
    {
        // A null id means the list is not filtered by datasource. Only then can drafts be
        // included.
        Integer datasourceId = ObjectMapper.getFilterDatasourceId(filterParams);
        // Drafts are only included when the list is not filtered by datasource
        boolean queryContentCore = datasourceId == null && self.m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId());

        // The datasource filter holds a unified data connection id, and this rewrites it in place.
        // It assumes the datasource clause is the first clause. It must run before mapFilterParams
        // below, or the query would use the unified id. The caller's FilterParams object is
        // changed too.
        if (datasourceId != null)
        {
            // The datasource filter holds a unified data connection id; query by the published datasource id instead
            filterParams.clauses.get(0).value = self.m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(datasourceId).toString();
        }

        // This must run before the filter params are mapped below, so that the rewritten favorites
        // clause is what gets queried.
        if (self.m_featureActivationService.isFeatureActive("UseCollectionsFavorites"))
        {
            self.m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.FLOW);
        }

        PageOfItems<IFlow> flowsPage;
        if (queryContentCore)
        {
            flowsPage = self.m_flowService.getFlowsWithDraftsForUser(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        }
        else
        {
            flowsPage = self.m_flowService.getFlowsWithoutDraftsForUser(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        }

        // An empty page returns early and skips the owner, project, favorite and container
        // lookups. totalCount and moreItems are still passed through, so paging stays consistent.
        if (flowsPage.itemsInPage.size() == 0)
        {
            // Only the flow list gets a placeholder. Every other list in the result is null.
            return new FlowListViewModel(flowsPage.totalCount, flowsPage.moreItems, self.createEmptyFlowViewModel(), null, null, null, null, null);
        }

        Set<Integer> ownerIds = new HashSet<>();
        List<Integer> flowIds = new ArrayList<>();
        // flowIds and ownerIds start empty and are filled by this call as it walks the page. The
        // user, project and favorite lookups below read them, so this call must come first.
        List flowViewModels = self.m_flowViewModelFactory.createFlowViewModelsFromFlows(user, flowsPage.itemsInPage, flowIds, ownerIds);
        List<UserViewModel> userViewModels = self.m_webClientCommon.getUserViewModels(user, ownerIds);
        List<ProjectNameViewModel> projectNameViewModels = self.m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.FLOW, flowIds);
        // Favorites come back as string ids, not integers.
        Set<String> favorites = self.getFavoriteFlowIds(user, flowIds);

        Collection containerViewModels = null;
        // Container view models are built only when PersonalSpace is active for the user's site.
        // Otherwise the list is null in the result.
        if (self.m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId()))
        {
            containerViewModels = self.m_webClientCommon.createContainerViewModelsFromContentItems(user, ContentType.FLOW, flowsPage.itemsInPage);
        }

        // The seventh argument is always null here.
        return new FlowListViewModel(flowsPage.totalCount, flowsPage.moreItems, flowViewModels, userViewModels,
                projectNameViewModels, favorites, null, containerViewModels);
    }

    /**
     * Lists a page of published flows without drafts. Each flow is flagged with whether the user
     * may run it.
     */
    static final ContentWithRunPermissionListViewModel getFlowsWithRunPermissions_aroundBody2(WebClientFlowAppService self,
                                                                                             IAuthenticatedUser user,
                                                                                             PagingParams pagingParams,
                                                                                             FilterParams filterParams,
                                                                                             List sortOrderClauses,
                                                                                             JoinPoint point)
    {
        PageOfItems<IFlow> flowsPage = self.m_flowService.getFlowsWithoutDraftsForUser(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        List<Integer> flowIds = flowsPage.itemsInPage.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
        // Capabilities are fetched in one call for every flow on the page, keyed by flow id.
        Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> permissions = self.m_authorizationService.getUserCapabilitiesForContents(user, AuthorizableType.FLOW, flowIds);

        List<ContentWithRunPermissionViewModel> contents = Lists.newArrayList();
        for (IFlow flow : flowsPage.itemsInPage)
        {
            int id = flow.getId();
            // This relies on the result having an entry, with an execute capability, for every
            // flow id on the page. A missing entry makes get return null here.
            contents.add(new ContentWithRunPermissionViewModel(id, flow.getName(), permissions.get(id).get(Cap.execute).isAllowed()));
        }

        return new ContentWithRunPermissionListViewModel(flowsPage.totalCount, flowsPage.moreItems, contents);
    }

    /**
     * Builds the detail view of one flow: owner, project, site prefix, favorite flag, thumbnail,
     * draft and parameters.
     */
    static final DetailedFlowViewModel getFlow_aroundBody4(WebClientFlowAppService self, IAuthenticatedUser user,
                                                           String id, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        IFlow flow = self.m_flowService.getFlow(user, flowId);
        List<FlowParameterViewModel> flowParameterViewModels;

        if (self.m_flowParameterService.isFlowParametersEnabledForUser(user))
        {
            Map<Integer, List<IFlowParameter>> parametersMap = self.m_flowParameterService.findParametersByFlowIds(user,
                    Collections.singleton(flowId));
            // A flow with no parameters has no key in the map and gets an empty list.
            List<IFlowParameter> parameters = parametersMap.getOrDefault(flowId, Collections.emptyList());

            flowParameterViewModels = parameters.stream().map(FlowParameterViewModel::new).collect(Collectors.toList());
        }
        else
        {
            flowParameterViewModels = Collections.emptyList();
        }

        List<UserViewModel> userViewModels = self.m_webClientCommon.getUserViewModels(user, Lists.newArrayList(flow.getOwnerId()));
        // An owner that resolves to no user view model leaves the owner null rather than failing.
        UserViewModel userViewModel = userViewModels.size() > 0 ? userViewModels.get(0) : null;
        List<ProjectNameViewModel> projectNameViewModels = self.m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.FLOW, Lists.newArrayList(flow.getId()));
        // The same applies to the project: with no match it stays null.
        ProjectNameViewModel projectNameViewModel = projectNameViewModels.size() > 0 ? projectNameViewModels.get(0) : null;
        ISite site = self.m_siteService.getSite(user, user.getSiteId());
        // The favorite set holds string ids, so the check in the constructor below uses the raw
        // request string id, not flowId.
        Set<String> favoritedFlows = self.getFavoriteFlowIds(user, Lists.newArrayList(flowId));

        // Whether a thumbnail exists is decided only by a non-null thumbnail id.
        String thumbnailUrl = LinkHelper.getFlowThumbnailUrl(flowId, flow.getThumbnailId() != null, flow.getUpdatedAt(), self.m_isFlowThumbnailsEnabled);

        FlowDraftViewModel flowDraftViewModel = null;

        // A draft is shown only when flow editing is enabled for the user's site, a draft exists
        // for this user and flow, and that draft is not virtual.
        if (self.m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId()))
        {
            Optional<IFlowDraft> flowDraft = self.m_flowDraftService.getDraftByUserAndFlowId(user, flow.getId());
            if (flowDraft.isPresent())
            {
                IFlowDraft f = flowDraft.get();
                if (!f.getIsVirtualDraft())
                {
                    flowDraftViewModel = new FlowDraftViewModel(flowDraft.get());
                }
            }
        }

        List dataQualityIndicatorViewModels = self.m_flowViewModelFactory.getDataQualityIndicatorViewModels(user, flowId, new HashMap<>());

        return new DetailedFlowViewModel(
                flow, userViewModel, projectNameViewModel, site.getPrefix(), favoritedFlows.contains(id), flow.getUpdatedAt(),
                thumbnailUrl, dataQualityIndicatorViewModels, flowDraftViewModel, flowParameterViewModels, self.m_flowParameterService.flowContainsParameters(user, flowId));
    }

    static final BatchedVoidActionResultViewModel setFlowsOwner_aroundBody6(WebClientFlowAppService self,
                                                                            IAuthenticatedUser user, String ownerId,
                                                                            List ids, JoinPoint point)
    {
        // The owner id is parsed once, before the per-id loop, and reused for every flow in ids.
        int targetOwnerId = UtilMethods.fromString(ownerId);
        return ForEachTargetById.execute((id) -> self._lambda$setFlowsOwner$2(user, targetOwnerId, id), ids);
    }

    static final BatchedVoidActionResultViewModel moveFlowsToProject_aroundBody8(WebClientFlowAppService self,
                                                                                 IAuthenticatedUser user, String projectId,
                                                                                 List ids, JoinPoint point)
    {
        // The project id is likewise parsed once and shared by every flow in the batch.
        int targetProjectId = UtilMethods.fromString(projectId);
        return ForEachTargetById.execute((id) -> self._lambda$moveFlowsToProject$3(user, targetProjectId, id), ids);
    }

    static final void setFlowDescription_aroundBody10(WebClientFlowAppService self, IAuthenticatedUser user,
                                                      String id, String description, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        // Both null and "" are stored as "". For example, null becomes "" before the service call.
        description = StringUtils.defaultIfEmpty(description, "");
        self.m_flowService.setFlowDescription(user, flowId, description);
    }

    static final Map<String, Boolean> getFlowActions_aroundBody12(WebClientFlowAppService self, IAuthenticatedUser user,
                                                                  String id, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        Map<String, Boolean> actionsMapWithStringKeys = Maps.newHashMap();

        Map<ContentAction, Boolean> actionsMap = self.m_flowService.getFlowActions(user, flowId);

        // Encryption availability is checked as the site's service process user, not as the
        // caller.
        IAuthenticatedUser serviceProcessUser = self.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // This runs on actionsMap before its keys are converted, so whatever it changes there
        // shows up in the returned map.
        self.m_extractEncryptionApiService.updateFlowActionAvailability(flowId, actionsMap, serviceProcessUser);

        for (Map.Entry<ContentAction, Boolean> entry : actionsMap.entrySet())
        {
            // If two actions convert to the same string key, the later entry overwrites the
            // earlier one.
            actionsMapWithStringKeys.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
        }

        return actionsMapWithStringKeys;
    }

    static final BatchedVoidActionResultViewModel performExtractEncryptionActionOnFlows_aroundBody14(WebClientFlowAppService self,
                                                                                                    IAuthenticatedUser user,
                                                                                                    List ids, String type,
                                                                                                    JoinPoint point)
    {
        // The server-wide setting is checked first. When encryption is disabled the call throws
        // before the type string is parsed or any flow is touched.
        if (!self.m_adminService.isExtractEncryptionEnabled())
        {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        ContentAction action = WebClientAppUtils.extractEncryptionContentActionFromString(type);
        return ForEachTargetById.execute((id) -> self._lambda$performExtractEncryptionActionOnFlows$4(action, user, id), ids);
    }

    static final FlowInputStepListViewModel getFlowInputSteps_aroundBody16(WebClientFlowAppService self,
                                                                           IAuthenticatedUser user, String id,
                                                                           JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);

        List inputSteps = self.m_flowService.findInputStepsForFlow(user, flowId);
        return new FlowInputStepListViewModel(self.convertToFlowInputStepViewModel(inputSteps));
    }

    static final FlowOutputStepListViewModel getFlowOutputSteps_aroundBody18(WebClientFlowAppService self,
                                                                             IAuthenticatedUser user,
                                                                             LocalizationInfo effectiveLocalization,
                                                                             String id, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);

        List<IFlowOutputStep> outputSteps = self.m_flowService.findOutputStepsForFlow(user, flowId);

        List<Integer> outputStepIds = outputSteps.stream().map(IFlowOutputStep::getId).collect(Collectors.toList());

        // When flow parameters are disabled for the user, every output step is treated as having
        // no parameters.
        Map<Integer, List<IFlowParameter>> flowOutputStepsParameters = Collections.emptyMap();

        if (self.m_flowParameterService.isFlowParametersEnabledForUser(user))
        {
            flowOutputStepsParameters = self.m_flowParameterService.findParametersForFlowOutputSteps(user, outputStepIds, true);
        }

        IAuthenticatedUser serviceProcessUser = self.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Collecting into a set removes duplicates, so a connection shared by several output steps
        // is fetched once.
        Set<Integer> dataConnectionIds = outputSteps.stream().flatMap(o -> o.getAllDataConnectionIds().stream()).collect(Collectors.toSet());
        com.elverel.domain.FilterParams filterParams = self.m_flowDataConnectionViewModelAdapter.getFilterParamsForDataConnectionIds(dataConnectionIds);
        // This asks for page 0 with a size of Integer.MAX_VALUE, so that every matching connection
        // comes back in a single page.
        com.elverel.domain.PagingParams pagingParams = new com.elverel.domain.PagingParams(0, Integer.MAX_VALUE);
        // Connections are read as the service process user with no sort order. The user-scoped
        // project names are built from this list further down.
        PageOfItems dataConnectionPage = self.m_dataConnectionService.getDataConnections(serviceProcessUser, filterParams, null, pagingParams);
        // The page items are copied into a list for the project-name and datasource-name helpers.
        List dataConnectionList = new ArrayList<>(dataConnectionPage.itemsInPage);

        return new FlowOutputStepListViewModel(self.convertToFlowOutputStepViewModel(serviceProcessUser, outputSteps, flowOutputStepsParameters),
                self.m_flowDataConnectionViewModelAdapter.convertToDataConnectionViewModel(dataConnectionPage.itemsInPage, effectiveLocalization),
                self.m_webClientCommon.createProjectNameViewModelsFromUnifiedDataConnections(user, dataConnectionList),
                self.m_webClientCommon.createDatasourceNameViewModels(dataConnectionList));
    }

    static final BatchedVoidActionResultViewModel deleteFlows_aroundBody20(WebClientFlowAppService self,
                                                                           IAuthenticatedUser user, List ids,
                                                                           JoinPoint point)
    {
        return ForEachTargetById.execute((id) -> self._lambda$deleteFlows$6(user, id), ids);
    }

    static final FlowOutputStepRunListViewModel getFlowOutputStepRuns_aroundBody22(WebClientFlowAppService self,
                                                                                   IAuthenticatedUser user,
                                                                                   LocalizationInfo effectiveLocalization,
                                                                                   FilterParams filterParams,
                                                                                   List sortOrderClauses,
                                                                                   PagingParams pagingParams,
                                                                                   JoinPoint point)
    {
        PageOfItems flowOutputStepRunsPage = self.m_flowService.getFlowOutputStepRuns(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

        return self.convertFlowOutputStepRunsToViewModel(user, flowOutputStepRunsPage, effectiveLocalization);
    }

    static final FlowOutputStepRunListViewModel getMostRecentFlowOutputStepRun_aroundBody24(WebClientFlowAppService self,
                                                                                            IAuthenticatedUser user,
                                                                                            LocalizationInfo effectiveLocalization,
                                                                                            String id,
                                                                                            boolean completedRunsOnly,
                                                                                            JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        // Only this one flow is queried. completedRunsOnly is passed through unchanged.
        List flowOutputStepRuns = self.m_flowService.getMostRecentFlowOutputStepRunsForFlows(user, Collections.singletonList(flowId), completedRunsOnly, false);

        // The run list is wrapped as a single page whose totalCount equals its size, with
        // moreItems false. For example, 3 runs give a total of 3 and no further pages.
        return self.convertFlowOutputStepRunsToViewModel(user, new PageOfItems(flowOutputStepRuns, flowOutputStepRuns.size(), false), effectiveLocalization);
    }

    static final void setFlowName_aroundBody26(WebClientFlowAppService self, IAuthenticatedUser user, String id,
                                               String name, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        self.m_flowService.setFlowNameById(user, flowId, name);
    }

    /**
     * Schedule, flow and output step ids arrive as strings and are converted to integers before
     * the task is created.
     */
    static final void createRunFlowTask_aroundBody28(WebClientFlowAppService self, IAuthenticatedUser user,
                                                     String scheduleIdIn, String flowIdIn, boolean runAllOutputs,
                                                     Boolean isRunAllIncremental, List flowOutputStepIdsIn,
                                                     List flowRunSpecOutputStepParams, Boolean sendEmailWhenDone,
                                                     SubscriptionFlowViewModel subscriptionFlowParams,
                                                     List flowParameterViewModels, JoinPoint point)
    {
        int scheduleId = UtilMethods.fromString(scheduleIdIn);
        int flowId = UtilMethods.fromString(flowIdIn);
        List flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        self.m_flowService.createRunFlowTask(user, scheduleId, flowId, runAllOutputs, isRunAllIncremental,
                flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams), sendEmailWhenDone,
                self.buildSubscriptionFlowParams(user, subscriptionFlowParams, scheduleId),
                ObjectMapper.mapFlowParametersParams(flowParameterViewModels));
    }
}
