package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of site names with their ids, with the total count and whether more items follow.
 */
public class SiteNameWithIdListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<SiteNameWithIdViewModel> siteNames;

    public SiteNameWithIdListViewModel(Integer totalCount, boolean moreItems, List<SiteNameWithIdViewModel> siteNames)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.siteNames = siteNames;
    }
}
