package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of groups, with the total count and whether more items follow.
 */
public class GroupListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<GroupViewModel> groups;

    public GroupListViewModel(Integer totalCount, boolean moreItems, List<GroupViewModel> groups)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.groups = groups;
    }
}
