package com.elverel.domain.publicservice;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Data access for per-view hit counts. recordView both stores a view and returns updated totals,
 * and the caller uses those totals to decide on notifications.
 */
public interface IViewAnalyticsDao
{
    /**
     * Records a view at the specified time and returns total view counts in various time ranges
     * 
     * @param viewId          View ID
     * @param deviceLayout    Device layout e.g. default / phone
     * @param viewedAt        Date / time the view occurred
     * @param repositoryUrl   workbookRepositoryUrl
     */
    ViewCount recordView(int viewId,
                         String deviceLayout,
                         Date viewedAt,
                         String repositoryUrl);


    /**
     * Returns the all-time total hits for a number of views
     * 
     * @param viewIds  Set of view Ids
     */
    Map<Integer, Long> getTotalHitsCountForViews(Collection<Integer> viewIds);
}
