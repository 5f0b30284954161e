/*
 * Groups a project listing result into public final fields that the constructor sets once and
 * callers read directly: a total count, a flag for more items, the project view models, the user
 * view models and a set of favorite strings.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ProjectListViewModel {
    public final int totalCount;
    public final boolean moreItems;
    public final List<ProjectViewModel> projects;
    public final Collection<UserViewModel> users;
    public final Set<String> favorites;

    /**
     * Each collection is stored by reference without copying, so later changes the caller makes to
     * it show through these fields.
     */
    public ProjectListViewModel(int totalCount, boolean moreItems, List<ProjectViewModel> projects,
            Collection<UserViewModel> users, Set<String> favorites) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.projects = projects;
        this.users = users;
        this.favorites = favorites;
    }
}
