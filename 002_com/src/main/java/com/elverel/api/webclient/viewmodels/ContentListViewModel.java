/*
 * One page of content items plus related users, with a total count and a flag saying whether more
 * items exist.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Lists;

import java.util.Collection;

public class ContentListViewModel
{
    public Integer totalCount;
    public boolean moreItems;
    public Collection<ContentViewModel> content;
    public Collection<UserViewModel> users;

    /**
     * Starts with empty mutable lists, a count of 0 and moreItems false, which stands for an empty
     * result.
     */
    public ContentListViewModel()
    {
        content = Lists.newArrayList();
        users = Lists.newArrayList();
        totalCount = 0;
    }

    /**
     * Stores the given collections as they were passed in.
     */
    public ContentListViewModel( int totalCount, boolean moreItems, Collection<ContentViewModel> content, Collection<UserViewModel> users )
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.content = content;
        this.users = users;
    }
}
