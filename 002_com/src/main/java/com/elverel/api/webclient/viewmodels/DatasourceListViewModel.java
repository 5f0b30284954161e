/*
 * Holds one page of datasources with related projects, users, workbooks, containers and the
 * maxStats map. Every argument is stored as passed except favorites, which is rebuilt as a set of
 * strings. favorites is also the only non-final field, so it can be reassigned after construction.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatasourceListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<DatasourceViewModel> datasources;
    public final Collection<ProjectNameViewModel> projects;
    public final Collection<UserViewModel> users;
    public final Collection<IdNameViewModel> workbooks;
    public Set<String> favorites;
    public final Map<String, Long> maxStats;
    public final Collection<ContainerViewModel> containers;

    public DatasourceListViewModel(Integer totalCount, boolean moreItems, List<DatasourceViewModel> datasources,
            Collection<ProjectNameViewModel> projects, Collection<UserViewModel> users, Collection<IdNameViewModel> workbooks,
            Set<Integer> favorites, Map<String, Long> maxStats, Collection<ContainerViewModel> containers) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.datasources = datasources;
        this.projects = projects;
        this.workbooks = workbooks;
        this.users = users;
        // A null favorites argument leaves the field null rather than empty; otherwise each id is
        // converted, so {7, 42} becomes {"7", "42"}.
        if (favorites != null) {
            this.favorites = Sets.newHashSet();
            // Favorite IDs are exposed as strings
            for (Integer id : favorites) {
                this.favorites.add(Integer.toString(id));
            }
        }
        this.maxStats = maxStats;
        this.containers = containers;
    }
}
