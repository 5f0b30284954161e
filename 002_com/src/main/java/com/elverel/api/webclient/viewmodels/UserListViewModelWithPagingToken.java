/*
 * Generic page of user entries in public final fields, with the token for the next page, a
 * more-items flag and an optional total count.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class UserListViewModelWithPagingToken<T>
{
    public final boolean moreItems;
    public final List<T> users;
    public final String nextPageToken;
    public final Integer totalCount;

    /**
     * The token parameter is stored as nextPageToken; totalCount may be null.
     */
    public UserListViewModelWithPagingToken(String pagingToken, boolean moreItems, List<T> users, Integer totalCount)
    {
        this.nextPageToken = pagingToken;
        this.moreItems = moreItems;
        this.users = users;
        this.totalCount = totalCount;
    }
}
