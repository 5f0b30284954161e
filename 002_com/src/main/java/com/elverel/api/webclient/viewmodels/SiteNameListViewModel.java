package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of site names, with the total count and whether more items follow.
 */
public class SiteNameListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<SiteNameViewModel> siteNames;

    public SiteNameListViewModel(Integer totalCount, boolean moreItems, List<SiteNameViewModel> siteNames)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.siteNames = siteNames;
    }
}
