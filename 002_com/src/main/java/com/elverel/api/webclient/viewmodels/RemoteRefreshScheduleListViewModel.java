/*
 * Groups remote refresh schedules with a total count, a flag for more items and an expected
 * refresh duration, all held in public final fields.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class RemoteRefreshScheduleListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<RemoteRefreshScheduleViewModel> schedules;
    public final Integer expectedRefreshDuration;

    /**
     * totalCount and expectedRefreshDuration are Integers and may be null, while moreItems is a
     * primitive and always has a value.
     */
    public RemoteRefreshScheduleListViewModel(Integer totalCount, boolean moreItems, List<RemoteRefreshScheduleViewModel> schedules,
                                              Integer expectedRefreshDuration) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.schedules = schedules;
        this.expectedRefreshDuration = expectedRefreshDuration;
    }
}
