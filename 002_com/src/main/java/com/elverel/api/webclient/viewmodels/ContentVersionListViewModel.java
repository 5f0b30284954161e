/*
 * Immutable page of versions of one view model type, with a flag for more items and a total count
 * that may be null.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class ContentVersionListViewModel<T extends ContentVersionViewModel>
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<T> versions;

    public ContentVersionListViewModel( List<T> versions, boolean moreItems, Integer totalCount )
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.versions = versions;
    }
}
