package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * List of background jobs details with the total
 * count and more items indicator
 */
public class BackgroundJobListViewModel {

    public final Integer totalCount;
    public final boolean moreItems;
    public final List<BackgroundJobViewModel> backgroundJobs;

    /**
     * moreItems is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public BackgroundJobListViewModel(Integer totalCount, Boolean moreItems,
                                      List<BackgroundJobViewModel> backgroundJobs) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.backgroundJobs = backgroundJobs;
    }
}
