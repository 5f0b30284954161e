package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of the values of a field with their item counts, with the total count and whether more items follow.
 */
public class FieldValueListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<FieldValueViewModel> fieldValues;

    public FieldValueListViewModel(Integer totalCount, boolean moreItems, List<FieldValueViewModel> fieldValues)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.fieldValues = fieldValues;
    }
}
