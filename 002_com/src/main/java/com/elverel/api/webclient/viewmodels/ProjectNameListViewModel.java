package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of project names, with the total count and whether more items follow.
 */
public class ProjectNameListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<ProjectNameViewModel> projects;

    public ProjectNameListViewModel(Integer totalCount, boolean moreItems, List<ProjectNameViewModel> projects)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.projects = projects;
    }
}
