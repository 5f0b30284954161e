/*
 * Holds one page of a workbook listing as public fields for the web client. The counts, workbooks,
 * users, projects, stats and containers are stored as passed in; the one conversion turns favorite
 * ids from integers into decimal strings.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkbookListViewModel {

    public final Integer totalCount;
    public final boolean moreItems;
    public final List<WorkbookViewModel> workbooks;
    public final Collection<UserViewModel> users;
    public final Collection<ProjectNameViewModel> projects;
    /**
     * Left null when the constructor gets null favorites, rather than becoming an empty set.
     */
    public Set<String> favorites;
    public final Map<String, Long> maxStats;
    public final Collection<ContainerViewModel> containers;

    public WorkbookListViewModel(Integer totalCount, boolean moreItems, List<WorkbookViewModel> workbooks, Collection<UserViewModel> users,
            Collection<ProjectNameViewModel> projects, Set<Integer> favorites, Map<String, Long> maxStats, Collection<ContainerViewModel> containers) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.workbooks = workbooks;
        this.users = users;
        this.projects = projects;
        if (favorites != null) {
            this.favorites = Sets.newHashSet();
            // For example, favorites {7, 42} become {"7", "42"}; no two ids can collide because
            // each integer has one decimal string.
            for (Integer id : favorites) {
                this.favorites.add(Integer.toString(id));
            }
        }
        this.maxStats = maxStats;
        this.containers = containers;
    }
}
