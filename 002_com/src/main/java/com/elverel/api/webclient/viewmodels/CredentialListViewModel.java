package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of saved credentials, with the total count and whether more items follow.
 */
public class CredentialListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<CredentialViewModel> credentials;

    public CredentialListViewModel(Integer totalCount, boolean moreItems, List<CredentialViewModel> credentials)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.credentials = credentials;
    }
}
