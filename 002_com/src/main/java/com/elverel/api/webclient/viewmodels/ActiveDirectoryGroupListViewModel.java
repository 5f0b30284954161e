package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * Active Directory groups found by a name search, and whether the search found more groups than
 * were returned.
 */
public class ActiveDirectoryGroupListViewModel
{
    public final boolean moreItems;
    public final List<ActiveDirectoryGroupViewModel> groups;

    public ActiveDirectoryGroupListViewModel(boolean moreItems, List<ActiveDirectoryGroupViewModel> groups)
    {
        this.moreItems = moreItems;
        this.groups = groups;
    }
}
