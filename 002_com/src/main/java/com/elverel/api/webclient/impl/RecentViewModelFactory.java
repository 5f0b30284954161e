/*
 * Builds the detailed recents view model by turning the recent-items data's owners, limited
 * workbooks and recently used resources into view models and indexing every content list by id.
 * For each recently used resource it then resolves the matching workbook, view, metric or flow,
 * along with that content's owner, project and container. Each resolved resource is wrapped by
 * ComparableRecentlyUsedResourceFactory, the wrappers are ordered by RecentlyUsedResourceSorter
 * using the mapped sort clauses, and the recently used view models are read back in that order.
 * Content lists and favorites go into the result as given; only the recents list is reordered.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.shared.impl.RecentItemsData;
import com.elverel.api.shared.utils.IComparableRecentlyUsedResource;
import com.elverel.api.shared.utils.RecentlyUsedResourceSorter;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.ConnectedViewViewModel;
import com.elverel.api.webclient.viewmodels.ContainerViewModel;
import com.elverel.api.webclient.viewmodels.DetailedRecentsViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.LimitedWorkbookViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.RecentlyUsedResourceViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IRecentlyUsedResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members; the logger is the only shared state, so nothing is kept between calls.
 */
public class RecentViewModelFactory
{
    private static Logger s_logger = LoggerFactory.getLogger(RecentViewModelFactory.class);

    public static DetailedRecentsViewModel createDetailedRecentsViewModel(RecentItemsData recentItemsData,
                                                                          List<WorkbookViewModel> workbookViewModels,
                                                                          List<ViewViewModel> viewModels,
                                                                          List<SortOrderClause> sortOrderClauses,
                                                                          List<MetricViewModel> metricViewModels,
                                                                          Set<ConnectedViewViewModel> connectedViewViewModels,
                                                                          List<ProjectNameViewModel> projectNameViewModels,
                                                                          List<ContainerViewModel> containerViewModels,
                                                                          List<FlowViewModel> flowViewModels)
    {
        // Owners of the recent items become the user view models that are both returned in the
        // result and indexed by id for the owner lookups below.
        List<UserViewModel> userViewModels = recentItemsData.owners()
                                                            .stream()
                                                            .map(UserViewModel::new)
                                                            .collect(Collectors.toList());
        // Limited workbooks supply a view's project and owner, since the view is reached only
        // through its workbook id.
        List<LimitedWorkbookViewModel> limitedWorkbookViewModels = recentItemsData.limitedWorkbooks()
                                                                                  .stream()
                                                                                  .map(LimitedWorkbookViewModel::new)
                                                                                  .collect(Collectors.toList());
        // Keyed by the recently used resource's own integer id, not by the content's object id;
        // the same map turns the sorted wrappers back into view models at the end, and a repeated
        // resource id makes Collectors.toMap throw IllegalStateException.
        Map<Integer, RecentlyUsedResourceViewModel> recentlyUsedViewModelMap = recentItemsData.recentlyUsedResources()
                                                                                              .stream()
                                                                                              .collect(Collectors.toMap(IRecentlyUsedResource::getId,
                                                                                                                        RecentlyUsedResourceViewModel::new));
        // Content maps are keyed by each model's string id and looked up below with a recently
        // used resource's object id.
        Map<String, ViewViewModel> viewViewModelMap = createIdToViewModelMapping(viewModels);
        Map<String, WorkbookViewModel> workbookViewModelMap = createIdToWorkbookModelMapping(workbookViewModels);
        Map<String, LimitedWorkbookViewModel> limitedWorkbookViewModelMap = createIdToLimitedWorkbookModelMapping(limitedWorkbookViewModels);
        Map<String, ProjectNameViewModel> projectViewModelMap = createIdToProjectNameModelMapping(projectNameViewModels);
        Map<String, UserViewModel> userViewModelMap = createIdToUserModelMapping(userViewModels);
        Map<String, MetricViewModel> metricViewModelMap = createIdToMetricModelMapping(metricViewModels);
        Map<String, FlowViewModel> flowViewModelMap = createIdToFlowModelMapping(flowViewModels);

        ComparableRecentlyUsedResourceFactory recentlyUsedResourceFactory = new ComparableRecentlyUsedResourceFactory();
        List<IComparableRecentlyUsedResource> comparableRecentlyUsedResources = new ArrayList<>();
        // Walks the raw resources in their input order; each one adds exactly one wrapper or
        // aborts the whole build.
        for (IRecentlyUsedResource recentlyUsedResource : recentItemsData.recentlyUsedResources())
        {
            RecentlyUsedResourceViewModel recentlyUsedResourceViewModel = recentlyUsedViewModelMap.get(recentlyUsedResource.getId());
            IComparableRecentlyUsedResource wrapper = null;
            // Locals declared in the WORKBOOK case stay in scope for the later cases, which only
            // reassign them; bracing or moving that case would stop the others compiling.
            switch (recentlyUsedResource.getType())
            {
            case WORKBOOK:
                WorkbookViewModel workbookViewModel = workbookViewModelMap.get(recentlyUsedResourceViewModel.getObjectId());
                UserViewModel userViewModel = userViewModelMap.get(workbookViewModel.getOwnerId());
                ProjectNameViewModel projectNameViewModel = projectViewModelMap.get(workbookViewModel.getProjectId());
                // Container contents are matched by numeric id, so the workbook id is parsed here
                // and a non-numeric id throws NumberFormatException.
                ContainerViewModel containerViewModel = findContainerViewModelForContent(containerViewModels, ContentType.WORKBOOK, Integer.parseInt(workbookViewModel.getId()));

                wrapper = recentlyUsedResourceFactory.getRecentlyUsedResourceObject(workbookViewModel,
                                                                                    userViewModel,
                                                                                    projectNameViewModel,
                                                                                    recentlyUsedResourceViewModel,
                                                                                    recentlyUsedResource.getId(),
                                                                                    containerViewModel);
                break;
            case VIEW:
                ViewViewModel viewViewModel = viewViewModelMap.get(recentlyUsedResourceViewModel.getObjectId());
                // A view's project and owner come from its limited workbook, not from the view
                // itself.
                LimitedWorkbookViewModel limitedWorkbookViewModel = limitedWorkbookViewModelMap.get(viewViewModel.getWorkbookId());
                projectNameViewModel = projectViewModelMap.get(limitedWorkbookViewModel.getProjectId());
                // Searched under WORKBOOK with the view's workbook id, so a view reports its
                // workbook's container rather than one of its own.
                containerViewModel = findContainerViewModelForContent(containerViewModels, ContentType.WORKBOOK, Integer.parseInt(viewViewModel.getWorkbookId()));
                userViewModel = userViewModelMap.get(limitedWorkbookViewModel.getOwnerId());

                wrapper = recentlyUsedResourceFactory.getRecentlyUsedResourceObject(viewViewModel,
                                                                                    userViewModel,
                                                                                    projectNameViewModel,
                                                                                    recentlyUsedResourceViewModel,
                                                                                    limitedWorkbookViewModel,
                                                                                    recentlyUsedResource.getId(),
                                                                                    containerViewModel);
                break;
            case METRIC:
                MetricViewModel metricViewModel = metricViewModelMap.get(recentlyUsedResourceViewModel.getObjectId());
                userViewModel = userViewModelMap.get(metricViewModel.getOwnerId());
                projectNameViewModel = projectViewModelMap.get(metricViewModel.getProjectId());
                // Metrics are matched under their own METRIC content type and id.
                containerViewModel = findContainerViewModelForContent(containerViewModels, ContentType.METRIC, Integer.parseInt(metricViewModel.getId()));

                wrapper = recentlyUsedResourceFactory.getRecentlyUsedResourceObject(metricViewModel,
                                                                                    userViewModel,
                                                                                    projectNameViewModel,
                                                                                    recentlyUsedResourceViewModel,
                                                                                    recentlyUsedResource.getId(),
                                                                                    containerViewModel);
                break;
            case FLOW:
                FlowViewModel flowViewModel = flowViewModelMap.get(recentlyUsedResourceViewModel.getObjectId());
                userViewModel = userViewModelMap.get(flowViewModel.getOwnerId());
                projectNameViewModel = projectViewModelMap.get(flowViewModel.getProjectId());
                // Flows likewise use their own FLOW content type and id.
                containerViewModel = findContainerViewModelForContent(containerViewModels, ContentType.FLOW, Integer.parseInt(flowViewModel.getId()));

                wrapper = recentlyUsedResourceFactory.getRecentlyUsedResourceObject(flowViewModel,
                                                                                    userViewModel,
                                                                                    projectNameViewModel,
                                                                                    recentlyUsedResourceViewModel,
                                                                                    recentlyUsedResource.getId(),
                                                                                    containerViewModel);
                break;
            // Any other content type logs an error and throws UnsupportedOperationException, so
            // the call returns no partial result.
            default:
                s_logger.error("Throwing UnsupportedOperationException: DetailedRecentsViewModel attribute for content type: {} is not implemented", recentlyUsedResource.getType().toString());
                throw new UnsupportedOperationException(String.format("DetailedRecentsViewModel attribute for content type: %s is not implemented", recentlyUsedResource.getType().toString()));
            }

            // Wrappers keep the input order here; the sort below reorders this list in place.
            comparableRecentlyUsedResources.add(wrapper);
        }
        // The webclient sort clauses are first converted by ObjectMapper into the form the shared
        // sorter is called with.
        RecentlyUsedResourceSorter.sort(comparableRecentlyUsedResources, ObjectMapper.mapSortOrderClauses(sortOrderClauses));
        // Each wrapper was built with its recently used resource id, so this lookup yields view
        // models in sorted order; if the sorter puts resource 42 before 7, the list holds 42's
        // view model first.
        List<RecentlyUsedResourceViewModel> recentlyUsedViewModels = comparableRecentlyUsedResources.stream()
                                                                                                    .map(comparableRecentlyUsedResource -> recentlyUsedViewModelMap.get(comparableRecentlyUsedResource.getId()))
                                                                                                    .collect(Collectors.toList());
        // The count passed is the size of the sorted list, which equals the number of recently
        // used resources.
        return new DetailedRecentsViewModel(workbookViewModels, viewModels, userViewModels, projectNameViewModels, recentlyUsedViewModels,
                                            recentlyUsedViewModels.size(), recentItemsData.viewFavorites(), recentItemsData.viewsStatsMap(),
                                            metricViewModels, recentItemsData.metricFavorites(), connectedViewViewModels, containerViewModels,
                                            flowViewModels, recentItemsData.flowFavorites());
    }

    /**
     * Each id map helper uses Collectors.toMap, which throws IllegalStateException if two models
     * share an id, so every input list must have unique ids.
     */
    private static Map<String, FlowViewModel> createIdToFlowModelMapping(List<FlowViewModel> flowViewModels)
    {
        return flowViewModels.stream().collect(Collectors.toMap(FlowViewModel::getId, model -> model));
    }

    /**
     * Indexes metrics for the METRIC case.
     */
    private static Map<String, MetricViewModel> createIdToMetricModelMapping(List<MetricViewModel> metricViewModels)
    {
        return metricViewModels.stream().collect(Collectors.toMap(MetricViewModel::getId, model -> model));
    }

    /**
     * Indexes views for the VIEW case.
     */
    private static Map<String, ViewViewModel> createIdToViewModelMapping(List<ViewViewModel> viewViewModels)
    {
        return viewViewModels.stream().collect(Collectors.toMap(ViewViewModel::getId, model -> model));
    }

    private static Map<String, WorkbookViewModel> createIdToWorkbookModelMapping(List<WorkbookViewModel> workbookViewModels)
    {
        return workbookViewModels.stream().collect(Collectors.toMap(WorkbookViewModel::getId, model -> model));
    }

    /**
     * Indexes limited workbooks, used only to reach a view's workbook.
     */
    private static Map<String, LimitedWorkbookViewModel> createIdToLimitedWorkbookModelMapping(List<LimitedWorkbookViewModel> workbookViewModels)
    {
        return workbookViewModels.stream().collect(Collectors.toMap(LimitedWorkbookViewModel::getId, model -> model));
    }

    private static Map<String, ProjectNameViewModel> createIdToProjectNameModelMapping(List<ProjectNameViewModel> projectViewModels)
    {
        return projectViewModels.stream().collect(Collectors.toMap(ProjectNameViewModel::getId, model -> model));
    }

    /**
     * Indexes users for the owner lookup in every content case.
     */
    private static Map<String, UserViewModel> createIdToUserModelMapping(List<UserViewModel> userViewModels)
    {
        return userViewModels.stream().collect(Collectors.toMap(UserViewModel::getId, model -> model));
    }

    /**
     * Returns the first container in list order whose contents list the id under the given type,
     * or null if the list is null, empty or has no match; a container with contents {WORKBOOK: [7,
     * 9]} matches WORKBOOK 9 but not METRIC 9.
     */
    private static ContainerViewModel findContainerViewModelForContent(List<ContainerViewModel> containerViewModels, ContentType contentType, int contentId)
    {
        if (containerViewModels == null || containerViewModels.isEmpty())
        {
            return null;
        }

        for (ContainerViewModel containerViewModel : containerViewModels)
        {
            // Null contents, or no entry for the type, skip the container instead of failing.
            if (containerViewModel.getContents() != null &&
                containerViewModel.getContents().get(contentType) != null &&
                containerViewModel.getContents().get(contentType).contains(contentId))
            {
                return containerViewModel;
            }
        }

        return null;
    }
}
