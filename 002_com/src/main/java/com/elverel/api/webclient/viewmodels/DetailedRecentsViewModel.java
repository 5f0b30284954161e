/*
 * Bundles the pieces of a recently-used listing into one response object with public final fields,
 * so callers and serializers read them directly without getters. Lists and collections are stored
 * by reference as given. Favorite id sets are the exception: they arrive as integer sets and are
 * converted once, in the constructor, into new sets of decimal strings.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The ViewModel for DetailedRecents. Similar to RecentlyUsedResource, but returns a set of
 * additional metadata to facilitate rendering of the response.
 *
 */
public class DetailedRecentsViewModel
{
    public final List<WorkbookViewModel> workbooks;
    public final List<ViewViewModel> views;
    public final Collection<UserViewModel> users;
    public final Collection<ProjectNameViewModel> projects;
    public final List<RecentlyUsedResourceViewModel> recents;
    /**
     * Boxed from the int constructor argument, so it is never null even though the field type
     * would allow it.
     */
    public final Integer totalCount;
    public final Set<String> viewFavorites;
    public final Map<String, Long> viewMaxStats;
    public final List<MetricViewModel> metrics;
    public final Set<String> metricFavorites;
    /**
     * Unlike its neighbours this field is not final, so it can be reassigned after construction.
     */
    public Set<ConnectedViewViewModel> connectedViews;
    public final Collection<ContainerViewModel> containers;
    public final List<FlowViewModel> flows;
    public final Set<String> flowFavorites;

    public DetailedRecentsViewModel( List<WorkbookViewModel> workbooks, List<ViewViewModel> views,
            Collection<UserViewModel> users, Collection<ProjectNameViewModel> projects,
            List<RecentlyUsedResourceViewModel> recents, int totalCount, Set<Integer> viewFavorites,
            Map<String, Long> viewMaxStats, List<MetricViewModel> metrics,
            Set<Integer> metricFavorites, Set<ConnectedViewViewModel> connectedViews,
            Collection<ContainerViewModel> containers, List<FlowViewModel> flows, 
            Set<Integer> flowFavorites)
    {
        this.workbooks = workbooks;
        this.users = users;
        this.projects = projects;
        this.views = views;
        this.recents = recents;
        this.totalCount = totalCount;
        this.connectedViews = connectedViews;
        this.containers = containers;
        // A null favorites set stays null rather than becoming empty; otherwise each id becomes
        // its decimal string, for example {7, 42} becomes {"7", "42"}, and since distinct integers
        // give distinct strings the set keeps its size.
        this.viewFavorites = viewFavorites == null ? null : viewFavorites.stream()
                .map( i -> Integer.toString( i))
                .collect( Collectors.toSet());
        this.viewMaxStats = viewMaxStats;
        this.metrics = metrics;
        // Same conversion as for view favorites, applied to metric ids.
        this.metricFavorites = metricFavorites == null ? null : metricFavorites.stream()
                .map( i -> Integer.toString( i))
                .collect( Collectors.toSet());
        this.flows = flows;
        // Same conversion again for flow ids; the result is a new set, so later changes to the
        // caller's set do not reach this field.
        this.flowFavorites = flowFavorites == null ? null : flowFavorites.stream()
                .map( i -> Integer.toString( i))
                .collect( Collectors.toSet());
    }
}
