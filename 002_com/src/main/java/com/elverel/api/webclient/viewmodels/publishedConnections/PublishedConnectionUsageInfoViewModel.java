package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.api.webclient.viewmodels.publishedConnections.common.ContentUsageInfo;

/**
 * Class PublishedConnectionUsageInfoViewModel.
 */
public class PublishedConnectionUsageInfoViewModel extends ContentUsageInfo {

    /**
     * Initializes a new instance of the PublishedConnectionUsageInfoViewModel class.
     * @param histTotal This is the total number of times this object has been accessed.
     * @param hitsLastOneMonthTotal The number of times this content has been accessed in the last month.
     * @param hitsLastThreeMonthsTotal The number of times this content has been accessed in the last three months.
     * @param hitsLastTwelveMonthsTotal The number of times this content has been accessed in the last year
     */
    public PublishedConnectionUsageInfoViewModel(final Long histTotal,
                                          final Long hitsLastOneMonthTotal,
                                          final Long hitsLastThreeMonthsTotal,
                                          final Long hitsLastTwelveMonthsTotal) {
        // The four counts are boxed Long values and are passed on unchanged, so any of them may be
        // null. Nothing here checks that a longer period's count is at least a shorter one's.
        super(histTotal, hitsLastOneMonthTotal, hitsLastThreeMonthsTotal, hitsLastTwelveMonthsTotal);
    }
}
