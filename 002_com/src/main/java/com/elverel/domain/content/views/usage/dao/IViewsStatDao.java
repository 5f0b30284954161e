package com.elverel.domain.content.views.usage.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.content.views.usage.IViewsStat;
import com.elverel.domain.content.views.usage.ViewsStatsPagingToken;
import com.elverel.domain.content.views.usage.entity.ViewsStat;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IViewsStatDao extends IBaseDao<ViewsStat>
{
    List<ViewsStat> findByView(int viewId);

    /**
     * Returns views usage, a collection of IViewsStat, which are grouped by the pair [userId, viewId].
     *
     * @param siteId ID of the site.
     * @param since get views usage data since; null if no constraint is needed.
     * @param pagingParams ViewsStatsPagingToken for paging; may only be null to get the first chunk
     *                     of a paging sequence.
     *
     * @return a collection of ViewsStat instances.
     */
    ArrayList<IViewsStat> findBySiteGroupedByUserAndViewId(
            int siteId,
            ZonedDateTime since,
            PagedRequestInfo<ViewsStatsPagingToken> pagingParams);

    long getViewsStatCountsForSite(int siteId);

    /**
     * Returns null when no row matches. A null deviceLayout matches only rows whose device type is
     * null.
     */
    ViewsStat find(int viewId, int userId, String deviceLayout);

    /**
     * Returns 0 for a null or empty collection, or when no rows match.
     */
    long getAggregatedTotalHitsForViews(Collection<Integer> viewIds);

    /**
     * The JPA implementation returns an entry for every requested id; ids without rows map to 0.
     */
    Map<Integer, Long> getTotalHitsCountForViews(Collection<Integer> viewIds);

    Map<Integer, Long> getTotalHitsCountForWorkbooks(Collection<Integer> workbookIds);

    /**
     * Only ids that have rows appear in the returned map.
     */
    Map<Integer, Date> getLastHitForViews(Collection<Integer> viewIds);

    List<IViewsStat> getRecentMostViewedViewsStatsForSites(int maxResults, Collection<Integer> siteIds, int maxDays);

    /**
     * Deletes all views_stats pointing to the specified view
     * @param viewId The ID of the view whose views_stats will be deleted
     */
    void deleteByView(int viewId);
}
