package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;

import java.util.List;

/**
 * One page of users, with the total count and whether more users follow.
 */
public class UserListViewModel<T>
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<T> users;

    public UserListViewModel(Integer totalCount, boolean moreItems, List<T> users)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.users = users;
    }

    /**
     * The page as a list view. The user views are already in the caller's language, so the
     * localization does not change them.
     */
    public static <T> UserListViewModel<T> fromPageOfItems(PageOfItems<T> page, LocalizationInfo localizationInfo)
    {
        return new UserListViewModel<>(page.totalCount, page.moreItems, page.itemsInPage);
    }
}
