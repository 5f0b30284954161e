/*
 * Bundles a page of flow view models with a total count and a more-items flag. It also carries
 * users, project names, containers, a set of favorite strings and a map of named maximum
 * statistics. Every field is public and final and holds the collection exactly as passed.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowListViewModel {

    public FlowListViewModel(Integer totalCount, boolean moreItems, List<FlowViewModel> flows,
                             Collection<UserViewModel> users, Collection<ProjectNameViewModel> projects,
                             Set<String> favorites, Map<String, Long> maxStats,
                             Collection<ContainerViewModel> containers ){
        // totalCount is a boxed Integer, so a caller may pass null.
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.flows = flows;
        this.users = users;
        this.projects = projects;
        this.favorites = favorites;
        this.maxStats = maxStats;
        this.containers = containers;
    }

    public final Integer totalCount;

    public final boolean moreItems;

    public final List<FlowViewModel> flows;

    public final Collection<UserViewModel> users;

    public final Collection<ProjectNameViewModel> projects;

    public final Set<String> favorites;

    public final Map<String, Long> maxStats;

    public final Collection<ContainerViewModel> containers;
}
