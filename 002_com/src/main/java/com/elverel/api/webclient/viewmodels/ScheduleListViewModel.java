package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of schedules, with the total count and whether more items follow.
 */
public class ScheduleListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<ScheduleViewModel> schedules;

    public ScheduleListViewModel(Integer totalCount, boolean moreItems, List<ScheduleViewModel> schedules)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.schedules = schedules;
    }
}
