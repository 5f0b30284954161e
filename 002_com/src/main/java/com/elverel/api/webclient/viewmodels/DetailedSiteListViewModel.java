package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of sites with their details, with the total count and whether more items follow.
 */
public class DetailedSiteListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<DetailedSiteViewModel> sites;

    public DetailedSiteListViewModel(Integer totalCount, boolean moreItems, List<DetailedSiteViewModel> sites)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.sites = sites;
    }
}
