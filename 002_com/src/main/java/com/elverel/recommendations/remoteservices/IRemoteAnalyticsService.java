package com.elverel.recommendations.remoteservices;

import java.time.ZonedDateTime;

/**
 *  Provides access to the remote analytics services endpoints.
 */
public interface IRemoteAnalyticsService {

    /**
     * Fetch a page of aggregated views stat from the remote services.
     *
     * @param siteId the site to fetch stats for
     * @param lastTrainingStartTime the last time training started to filter on modified date
     * @param startPagingToken the start next page token row, null if this is the first fetch
     * @param pageSize the size of the page
     * @return the paged response
     */
    IRemotePagedResponse<IRemoteViewsStat, IRemoteViewsStatsPagingToken> getViewsStats(int siteId, ZonedDateTime lastTrainingStartTime, IRemoteViewsStatsPagingToken startPagingToken, int pageSize);
}
