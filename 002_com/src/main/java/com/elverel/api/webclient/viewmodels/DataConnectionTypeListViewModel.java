package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of data connection types, with the total count and whether more items follow.
 */
public class DataConnectionTypeListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<DataConnectionTypeViewModel> dataConnectionTypes;

    public DataConnectionTypeListViewModel(Integer totalCount, boolean moreItems, List<DataConnectionTypeViewModel> dataConnectionTypes)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.dataConnectionTypes = dataConnectionTypes;
    }
}
