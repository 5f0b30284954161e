/*
 * One page of views for the client, held in public fields. Alongside the views it carries the
 * related workbooks, users, projects, containers, recents, max stats and acceleration data.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Sets;
import com.elverel.api.webclient.viewmodels.dataacceleration.ViewDataAccelerationViewModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<ViewViewModel> views;
    public final Collection<LimitedWorkbookViewModel> workbooks;
    public final Collection<UserViewModel> users;
    public final Collection<ProjectNameViewModel> projects;
    /**
     * Not final because it is assigned only when favorites are passed; otherwise it stays null.
     */
    public Set<String> favorites;
    public final Map<String, Long> maxStats;
    public final List<RecentlyUsedResourceViewModel> recents;
    public final Collection<ContainerViewModel> containers;
    public final List<ViewDataAccelerationViewModel> viewAccelerations;
    
    public ViewListViewModel(Integer totalCount, boolean moreItems, List<ViewViewModel> views,
            Collection<LimitedWorkbookViewModel> workbooks,
            Collection<UserViewModel> users, Collection<ProjectNameViewModel> projects, 
            Set<Integer> favorites, Map<String, Long> maxStats,
            List<RecentlyUsedResourceViewModel> recents,
            Collection<ContainerViewModel> containers,
            List<ViewDataAccelerationViewModel> ViewAccelerations)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.views = views;
        this.workbooks = workbooks;
        this.users = users;
        this.projects = projects;
        // Favorite ids arrive as integers and are stored as strings, e.g. {7, 12} becomes {"7",
        // "12"}. A null set leaves the field null rather than empty, and a null element throws
        // during unboxing.
        if (favorites != null)
        {
            this.favorites = Sets.newHashSet();
            for (Integer id : favorites)
            {
                this.favorites.add(Integer.toString(id));
            }
        }
        
        // The remaining collections are stored as given, without copying.
        this.maxStats = maxStats;
        this.recents = recents;
        this.containers = containers;
        this.viewAccelerations = ViewAccelerations;
    }
}
