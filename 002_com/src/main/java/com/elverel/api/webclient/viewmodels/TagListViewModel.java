package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of tags, with the total count and whether more items follow.
 */
public class TagListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<TagViewModel> tags;

    public TagListViewModel(Integer totalCount, boolean moreItems, List<TagViewModel> tags)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.tags = tags;
    }
}
