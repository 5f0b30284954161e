/*
 * Adds owned-item counts to a user search result view.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.IUserSearchResult;

public class UserWithPublicInfoViewModel extends UserSearchResultViewModel
{
    private ItemCountsViewModel m_itemCounts;
    
    public UserWithPublicInfoViewModel(IUserSearchResult userSearchResult, ItemCountsViewModel itemCounts, String userImageUrl)
    {
        super(userSearchResult, userImageUrl);
        m_itemCounts = itemCounts;
    }
    
    public UserWithPublicInfoViewModel(IUserSearchResult userSearchResult, String userImageUrl)
    {
        // Leaves the item counts null, so getOwnedItemCounts returns null for objects built this
        // way.
        this(userSearchResult, null, userImageUrl);
    }

    public ItemCountsViewModel getOwnedItemCounts()
    {
        return m_itemCounts;
    }
}
