/*
 * Builds FlowViewModel lists for a user from flows and flow drafts, adding to each entry its draft
 * status, thumbnail URL, data quality indicators and parameters. createFlowViewModelsFromFlows
 * first runs batch lookups for the whole list: parameters and thumbnails for FLOW-type ids only,
 * data quality for every id. It then walks the flows in input order and looks up drafts one flow
 * at a time. The data quality path resolves indicator users through fillUnseenUsers, which fetches
 * only ids missing from a UserViewModel map, so a caller can reuse one map across calls. Data
 * quality failures are logged and give empty results instead of being thrown.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Sets;
import com.elverel.api.webclient.util.LinkHelper;
import com.elverel.api.webclient.viewmodels.ContentViewModel.DraftStatus;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowViewModelFactory
{
    private final Logger m_logger = LoggerFactory.getLogger(FlowViewModelFactory.class);
    private final IFeatureActivationService m_featureActivationService;
    private final IFlowService m_flowService;
    private final IDataQualityService m_dataQualityService;
    private final IUserService m_userService;
    private final IFlowDraftService m_flowDraftService;
    private final IFlowParameterService m_flowParameterService;

    public FlowViewModelFactory(
        IFeatureActivationService featureActivationService,
        IFlowService flowService,
        IDataQualityService dataQualityService,
        IUserService userService,
        IFlowDraftService flowDraftService,
        IFlowParameterService flowParameterService
    )
    {
        m_featureActivationService = featureActivationService;
        m_flowService = flowService;
        m_dataQualityService = dataQualityService;
        m_userService = userService;
        m_flowDraftService = flowDraftService;
        m_flowParameterService = flowParameterService;
    }

    public List<FlowViewModel> createFlowViewModelsFromFlows(
        IAuthenticatedUser user,
        List<IFlow> flows
    )
    {
        // Passing null for both collectors means no flow ids or owner ids are gathered.
        return createFlowViewModelsFromFlows(user, flows, null, null);
    }

    /**
     * flowIds and ownerIds are optional out-parameters: when non-null, each flow's id and owner id
     * are appended in input order, so a List gets a repeated owner once per flow while a Set keeps
     * it once. The returned list has one view model per input flow, in the same order.
     */
    public List<FlowViewModel> createFlowViewModelsFromFlows(
        IAuthenticatedUser user,
        List<IFlow> flows,
        List<Integer> flowIds,
        Collection<Integer> ownerIds
    )
    {
        boolean isFlowThumbnailsEnabled = m_featureActivationService.isFeatureActive("FlowThumbnails", user.getSiteId());
        boolean isFlowParametersEnabled = m_flowParameterService.isFlowParametersEnabledForUser(user);
        // Only FLOW-type ids go to the parameter and thumbnail lookups, so drafts in the list
        // never get parameters or a thumbnail.
        List<Integer> requestedFlowIds =
            flows.stream()
                .filter(flow -> flow.getType() == ContentType.FLOW)
                .map(IFlow::getId)
                .collect(Collectors.toList());
        // When parameters are disabled, this empty map gives every flow an empty parameter list
        // through the getOrDefault below.
        Map<Integer, List<IFlowParameter>> flowParameters = isFlowParametersEnabled ?
                m_flowParameterService.findParametersByFlowIds(user, requestedFlowIds) :
            Collections.emptyMap();
        // Default empty set so the `.contains(flow.getId())` in the loop over flows doesn't error if FlowThumbnails is inactive
        Set<Integer> flowIdsWithThumbnails = new HashSet<>();
        if (isFlowThumbnailsEnabled) {
            flowIdsWithThumbnails =
                m_flowService.filterFlowIdsWithThumbnails(user, requestedFlowIds);
        }
        List<FlowViewModel> flowViewModels = new ArrayList<>();
        Map<Integer, UserViewModel> userViewModelMap = new HashMap<>();
        // Unlike requestedFlowIds, this set also holds draft ids, but indicators are attached
        // later only to FLOW entries.
        Set<Integer> flowIdentifiers = flows.stream().map(IFlow::getId).collect(Collectors.toSet());
        // A fresh map is created on each call, so fetched users are shared by all flows in this
        // call but not kept beyond it.
        Map<Integer, List<DataQualityIndicatorViewModel>> flowIndicatorMap = getDataQualityIndicatorViewModels(user,
            flowIdentifiers, userViewModelMap);
        int userId = user.getUserId();
        for (IFlow flow : flows) {
            // These defaults leave a flow without draft info when editing is disabled or its type
            // is neither FLOW nor FLOW_DRAFT.
            DraftStatus draftStatus = DraftStatus.NONE;
            String thumbnailUrl = null;
            List<DataQualityIndicatorViewModel> dataQualityIndicatorViewModels = null;
            String draftId = null;
            String draftLuid = null;
            if (m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId())) {
                switch(flow.getType()) {
                    case FLOW:
                        // A draft is fetched only when the current user is among the flow's draft
                        // owners; an empty Optional leaves the status at NONE.
                        if (flow.getContentDraftOwnerIds().contains(userId)) {
                            Optional<IFlowDraft> optionalFlowDraft = m_flowDraftService.getDraftByUserAndFlowId(user, flow.getId());
                            if (optionalFlowDraft.isPresent()) {
                                IFlowDraft flowDraft = optionalFlowDraft.get();
                                draftId = Integer.toString(flowDraft.getId());
                                draftLuid = flowDraft.getLuid();
                                draftStatus = DraftStatus.UNPUBLISHED_CHANGES;
                            }
                        }
                        break;
                    // A FLOW_DRAFT item is itself the draft, so its own id and luid are reported
                    // and its status is UNPUBLISHED.
                    case FLOW_DRAFT:
                        draftId = Integer.toString(flow.getId());
                        draftLuid = flow.getLuid();
                        draftStatus = DraftStatus.UNPUBLISHED;
                        break;
                    default:
                        break;
                }
            }

            if (flow.getType().equals(ContentType.FLOW)) {
                // FLOW entries always get a non-null list, which is empty if the lookup failed or
                // found nothing; other types keep null.
                dataQualityIndicatorViewModels = flowIndicatorMap.getOrDefault(flow.getId(), Collections.emptyList());
                if (isFlowThumbnailsEnabled) {
                    // Built for every FLOW while the feature is on, passing whether the id was
                    // among those the flow service reported as having thumbnails.
                    thumbnailUrl =
                        LinkHelper.getFlowThumbnailUrl(flow.getId(), flowIdsWithThumbnails.contains(flow.getId()), flow.getUpdatedAt(), true);
                }
            }
            if (ownerIds != null) {
                ownerIds.add(flow.getOwnerId());
            }
            if (flowIds != null) {
                flowIds.add(flow.getId());
            }
            List<FlowParameterViewModel> flowParameterViewModels =
                flowParameters
                    .getOrDefault(flow.getId(), Collections.emptyList())
                    .stream()
                    .map(FlowParameterViewModel::new)
                    .collect(Collectors.toList());

            flowViewModels.add(new FlowViewModel(
                flow,
                thumbnailUrl,
                dataQualityIndicatorViewModels,
                flowParameterViewModels,
                draftId,
                draftLuid,
                draftStatus
            ));
        }
        return flowViewModels;
    }

    /**
     * Single-flow form of the batch lookup: wraps the id in a one-element set and returns its
     * list, or an empty list when the flow has no indicators or the lookup failed. A non-null
     * userViewModelMap gains any users fetched along the way.
     */
    public List<DataQualityIndicatorViewModel> getDataQualityIndicatorViewModels(IAuthenticatedUser user, int flowId,
                                                                                Map<Integer, UserViewModel> userViewModelMap)
    {
        Map<Integer, List<DataQualityIndicatorViewModel>> flowIndicatorMap = getDataQualityIndicatorViewModels(user,
            Collections.singleton(flowId), userViewModelMap);
        return flowIndicatorMap.getOrDefault(flowId, Collections.emptyList());
    }

    /**
     * Returns a map from flow id to indicator view models, holding only the flows for which the
     * service returned indicators. Every indicator category is requested. Any exception is logged
     * and the entries built before it are returned, so callers must expect missing keys.
     */
    public Map<Integer, List<DataQualityIndicatorViewModel>> getDataQualityIndicatorViewModels(IAuthenticatedUser user, Set<Integer> flowIds,
                                                                                               Map<Integer, UserViewModel> userViewModelMap)
    {
        Map<Integer, List<DataQualityIndicatorViewModel>> result = new HashMap<>();

        try {
            // Get the Data Quality for all the flows simultaneously
            Map<Integer, Collection<IDataQualityIndicator>> flowIndicators =
                m_dataQualityService.getDataQualityIndicators(user, ContentType.FLOW, flowIds, Set.of(IDataQualityIndicator.IndicatorCategory.values()));

            // A null map is replaced locally so fillUnseenUsers has somewhere to store users; the
            // caller then sees none of them.
            if (userViewModelMap == null) {
                userViewModelMap = new HashMap<>();
            }
            // Add any users that we don't yet know about
            fillUnseenUsers(user, flowIndicators, userViewModelMap);
            // The lambda below needs an effectively final variable, and userViewModelMap may have
            // been reassigned above.
            Map<Integer, UserViewModel> finalUserViewModelMap = userViewModelMap;

            for (Integer flowId : flowIndicators.keySet()) {
                if (result.containsKey(flowId)) {
                    continue;
                }

                List<DataQualityIndicatorViewModel> indicators =
                    flowIndicators
                        .getOrDefault(flowId, Collections.emptyList())
                        .stream()
                        .map(indicator -> {
                            UserViewModel userViewModel;
                            // An indicator with a user id uses the fetched UserViewModel when one
                            // exists. Otherwise, for example when limited visibility blocked the
                            // lookup, a view model built from the indicator's display name is used
                            // instead.
                            if (indicator.getUserId().isPresent()) {
                                userViewModel =
                                    finalUserViewModelMap.getOrDefault(
                                        indicator.getUserId().get(),
                                        new UserViewModel(indicator.getUserDisplayName())
                                    );
                            } else {
                                userViewModel = new UserViewModel(indicator.getUserDisplayName());
                            }

                            return new DataQualityIndicatorViewModel(indicator, userViewModel);
                        })
                        .collect(Collectors.toList());

                result.put(flowId, indicators);
            }
        } catch (Exception e) {
            m_logger.error("Error getting Data Quality for flowIds {}", flowIds, e);
        }

        return result;
    }

    /**
     * Add any "unseen" users from the indicators collection to the viewModels
     */
    private void fillUnseenUsers(IAuthenticatedUser user, Map<Integer, Collection<IDataQualityIndicator>> indicators,
                                 Map<Integer, UserViewModel> userViewModelMap)
    {
        // Collects the distinct user ids across all indicators and skips indicators that have
        // none.
        Set<Integer> userIds = indicators.values().stream()
            .flatMap(Collection::stream)
            .map(IDataQualityIndicator::getUserId)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toSet());

        // Only ids absent from the map are fetched: for indicator users {5, 7} with 5 already
        // mapped, only 7 is queried.
        Collection<Integer> unseenUsers = Sets.difference(userIds, userViewModelMap.keySet());

        if (!unseenUsers.isEmpty()) {
            try {
                List<IUser> owners = m_userService.getUsers(user, unseenUsers);
                for (IUser unseen : owners) {
                    userViewModelMap.put(unseen.getId(), new UserViewModel(unseen));
                }
            } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
                m_logger.debug("Not adding any users because user visibility is LIMITED and user is not an admin or creator.");
            }
        }
    }
}
