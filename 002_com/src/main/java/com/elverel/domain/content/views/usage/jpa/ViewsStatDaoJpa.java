/*
 * Reads and writes ViewsStat rows in views_stats through the inherited entity manager and base
 * query helpers. Lookups by view, user and device use JPQL on the entity. Aggregate reports use
 * native SQL that sums nviews and takes max(time) per group, then returns a single total, id-keyed
 * maps, or unsaved ViewsStat objects rebuilt from the rows. Sums too large for the target int or
 * long are clamped to its maximum with a warning. Site usage is paged by keyset on (user_id,
 * view_id), resuming strictly after the pair held in the paging token.
 */
package com.elverel.domain.content.views.usage.jpa;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.content.views.usage.IViewsStat;
import com.elverel.domain.content.views.usage.ViewsStatsPagingToken;
import com.elverel.domain.content.views.usage.dao.IViewsStatDao;
import com.elverel.domain.content.views.usage.entity.ViewsStat;

import java.math.BigInteger;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Performs read / write actions on the ViewsStat entity.
 */
@Repository
public class ViewsStatDaoJpa extends BaseDaoJpa<ViewsStat> implements IViewsStatDao
{
    /**
     * Logs the warnings raised when a summed hit count is clamped.
     */
    private final Logger m_logger;

    /**
     * Binds the base DAO to the ViewsStat entity class.
     */
    protected ViewsStatDaoJpa()
    {
        super(ViewsStat.class);
        m_logger = LoggerFactory.getLogger(ViewsStatDaoJpa.class);
    }

    @Override
    public List<ViewsStat> findByView(int viewId)
    {
        // Positional parameter ?1 receives viewId; every raw row for the view is returned, across
        // all users, sites and device types.
        return this.queryForMultipleResults("SELECT vs FROM ViewsStat vs WHERE vs.viewId = ?1", viewId);
    }

    @Override
    public ArrayList<IViewsStat> findBySiteGroupedByUserAndViewId(
            int siteId,
            ZonedDateTime since,
            PagedRequestInfo<ViewsStatsPagingToken> pagingParams)
    {
        // Both checks throw NullPointerException, so a missing paging request or page size fails
        // before any SQL is built; the page size is always bound into LIMIT.
        Objects.requireNonNull(pagingParams, "paging params should not be null");
        Preconditions.checkNotNull(pagingParams.getPageSize(), "Page size is required");

        ViewsStatsPagingToken pageToken = pagingParams.getPageToken();
        // With a token, the row-value comparison keeps only groups strictly after (startUserId,
        // startViewId) in the same user-then-view order as ORDER BY, so pages neither overlap nor
        // skip; for token (5, 12) the page starts at the next existing pair, such as (5, 13) or
        // (6, 1). With no token the page starts at the smallest pair. The since filter is
        // exclusive.
        String queryString = "SELECT user_id, view_id, COALESCE(sum(nviews), 0), max(time) FROM views_stats "
                + "WHERE site_id = :siteId "
                + (pageToken == null ? " " : "AND (user_id, view_id)>(:startUserId, :startViewId) ")
                + (since == null ? " " : "AND time > :since ")
                + "GROUP BY user_id, view_id "
                + "ORDER BY user_id, view_id "
                + "LIMIT :pageSize";
        Query query = m_entityManager.createNativeQuery(queryString)
                .setParameter("siteId", siteId)
                .setParameter("pageSize", pagingParams.getPageSize());
        // Named parameters are bound only when their clause was appended above, because binding a
        // name absent from the SQL fails.
        if (pageToken != null)
        {
            query.setParameter("startUserId", pageToken.startUserId);
            query.setParameter("startViewId", pageToken.startViewId);
        }
        if (since != null)
        {
            // The zoned time is reduced to its instant, so the comparison does not depend on the
            // caller's time zone.
            query.setParameter("since", Date.from(since.toInstant()), TemporalType.TIMESTAMP);
        }
        @SuppressWarnings("unchecked")
        List<Object[]> queryResult = query.getResultList();
        ArrayList<IViewsStat> viewsStatList = new ArrayList<>();
        for (Object[] row : queryResult)
        {
            // Columns follow the SELECT order: user, view, summed hits, latest time.
            Integer userId = ((Integer)row[0]);
            Integer viewId = ((Integer)row[1]);
            int nViews;
            try
            {
                // The sum arrives as a BigInteger; intValueExact throws when it exceeds int range,
                // so a total of 3,000,000,000 is clamped to 2,147,483,647 below.
                nViews = ((BigInteger)row[2]).intValueExact();
            }
            catch (ArithmeticException e)
            {
                m_logger.warn(
                        String.format(
                                "The number of times user %d has seen view %d is greater than max int value (%d). " +
                                "Truncation to max value.",
                                userId,
                                viewId,
                                Integer.MAX_VALUE),
                        e);
                nViews = Integer.MAX_VALUE;
            }

            // max(time) of the group, the most recent hit for this user and view.
            Date lastViewed = (Date)row[3];
            // A transient result holder that is never passed to the entity manager; id and device
            // type are null because one row merges many stored records, possibly of several device
            // types.
            ViewsStat viewsStat = new ViewsStat();
            viewsStat.setDeviceType(null);
            viewsStat.setId(null);
            viewsStat.setSiteId(siteId);
            viewsStat.setViewId(viewId);
            viewsStat.setUserId(userId);
            viewsStat.setNViews(nViews);
            viewsStat.setTime(lastViewed);
            viewsStatList.add(viewsStat);
        }
        return viewsStatList;
    }

    @Override
    public long getViewsStatCountsForSite(int siteId)
    {
        // Counts raw ViewsStat rows of the site, not distinct users or views.
        return queryForCount("SELECT COUNT(*) FROM ViewsStat vs WHERE vs.siteId = ?1", siteId);
    }

    @Override
    public ViewsStat find(int viewId, int userId, String deviceType)
    {
        String query = " SELECT vs FROM ViewsStat vs " +
                " WHERE vs.viewId = :view_id " +
                " AND vs.userId = :user_id ";
        // JPQL '=' against a null parameter matches nothing, so a null device type needs an IS
        // NULL test instead.
        if(null == deviceType)
        {
            query += " AND vs.deviceType IS NULL ";
        }
        else
        {
            query += " AND vs.deviceType = :device_type ";
        }

        TypedQuery<ViewsStat> typedQuery = m_entityManager.createQuery(query, ViewsStat.class);
        typedQuery.setParameter("view_id", viewId);
        typedQuery.setParameter("user_id", userId);
        // The device_type placeholder exists only in the second branch, so it is bound only then.
        if(null != deviceType)
        {
            typedQuery.setParameter("device_type", deviceType);
        }

        // getResultList avoids the exceptions getSingleResult throws for zero or several matches;
        // the first element is returned, or null when none match.
        List<ViewsStat> resultList = typedQuery.getResultList();
        if(resultList.size() > 0)
        {
            return resultList.get(0);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getAggregatedTotalHitsForViews(Collection<Integer> viewIds)
    {
        // Null or empty input returns 0 without running a query.
        if (viewIds == null || viewIds.size() == 0)
        {
            return 0;
        }

        String queryStr = "SELECT sum(nViews) FROM views_stats WHERE views_stats.view_id IN (:viewIds)";
        Query query = m_entityManager.createNativeQuery(queryStr);
        query.setParameter("viewIds", viewIds);

        // Cast to Number rather than a concrete type, so any numeric type the driver returns for
        // the sum is accepted.
        Number nViews = (Number)query.getSingleResult();

        if (nViews == null)
        {
            // no matching views_stats rows
            return 0;
        }

        return nViews.longValue();
    }

    @Override
    public Map<Integer, Long> getTotalHitsCountForViews(Collection<Integer> viewIds)
    {
        // Null or empty input returns an empty mutable map without querying.
        if (viewIds == null || viewIds.isEmpty())
        {
            return new HashMap<>();
        }

        // Yields one row per view id that has hits; getTotalHitsCount fills in zero for the
        // others.
        String querySql = "SELECT sum(nViews), view_id " +
                "FROM views_stats " +
                "WHERE views_stats.view_id IN (:ids) " +
                "GROUP BY views_stats.view_id";

        return getTotalHitsCount(viewIds, querySql);
    }

    @Override
    public Map<Integer, Long> getTotalHitsCountForWorkbooks(Collection<Integer> workbookIds)
    {
        if (workbookIds == null || workbookIds.isEmpty())
        {
            return new HashMap<>();
        }

        // Joins views_stats to workbooks through views.workbook_id, giving one summed row per
        // workbook that has hits.
        String querySql = "SELECT sum(nViews), workbooks.id " +
                "FROM views_stats, views, workbooks " +
                " WHERE views_stats.view_id = views.id AND views.workbook_id = workbooks.id " +
                " AND workbooks.id IN (:ids) " +
                " GROUP BY workbooks.id";

        return getTotalHitsCount(workbookIds, querySql);
    }

    /**
     * Shared by both hit-count methods; the SQL must bind its id list as :ids and select the sum
     * first and the grouping id second. Every requested id is first mapped to 0, so ids with no
     * rows still appear: ids {3, 8} with hits only on 3 (sum 40) give {3=40, 8=0}.
     */
    private Map<Integer, Long> getTotalHitsCount(Collection<Integer> ids, String querySql)
    {
        if (ids == null || ids.isEmpty())
        {
            return Maps.newHashMap();
        }

        // Maps.toMap returns an immutable map, so it is copied into a HashMap that the loop can
        // update; duplicate ids collapse to one key.
        Map<Integer, Long> totalHitsCount = Maps.newHashMap(Maps.toMap(ids, id -> 0L));

        Query query = m_entityManager.createNativeQuery(querySql);
        query.setParameter("ids", ids);

        @SuppressWarnings("unchecked")
        List<Object[]> result = query.getResultList();

        for (Object[] row : result)
        {
            // if not views_stats record exists, row[0] will also be null
            Long hitsTotal = 0L;
            try
            {
                if (row[0] != null)
                {
                    // longValueExact throws ArithmeticException for sums beyond Long.MAX_VALUE,
                    // which the catch clamps to that value.
                    hitsTotal = ((BigInteger)row[0]).longValueExact();
                }
            }
            catch (ArithmeticException e)
            {
                m_logger.warn(
                        "The total number of hits per view is greater than  max Long value '9223372036854775807'. " +
                                "truncating to Max value",
                        e);

                hitsTotal = Long.MAX_VALUE;
            }

            // The grouping id, a view or workbook id depending on the SQL, overwrites the zero
            // seeded for it.
            Integer viewId = (Integer)row[1];

            totalHitsCount.put(viewId, hitsTotal);
        }

        return totalHitsCount;
    }

    @Override
    public Map<Integer, Date> getLastHitForViews(Collection<Integer> viewIds)
    {
        if (viewIds == null || viewIds.isEmpty())
        {
            return Maps.newHashMap();
        }

        // Unlike the hit-count maps, ids without rows are not pre-filled, so they are absent from
        // the result.
        Map<Integer, Date> lastHitMap = new HashMap<>();

        Query query = m_entityManager.createNativeQuery("SELECT max(time), view_id " +
                "FROM views_stats " +
                "WHERE views_stats.view_id IN (:ids) " +
                "GROUP BY views_stats.view_id");
        query.setParameter("ids", viewIds);

        @SuppressWarnings("unchecked")
        List<Object[]> result = query.getResultList();

        for (Object[] row : result)
        {
            // Starts as the current time, which is what gets stored when max(time) is null.
            Date lastHit = new Date();
            // if not views_stats record exists, row[0] will also be null
            if (row[0] != null)
            {
                lastHit = (Date)row[0];
            }
            Integer viewId = (Integer)row[1];

            lastHitMap.put(viewId, lastHit);
        }

        return lastHitMap;
    }

    @Override
    public List<IViewsStat> getRecentMostViewedViewsStatsForSites(int maxResults, Collection<Integer> siteIds, int maxDays)
    {
        List<IViewsStat> viewsStatList = new ArrayList<>();

        // siteIds must not be null; an empty collection returns an empty list without querying.
        if (siteIds.isEmpty())
        {
            return viewsStatList;
        }

        // Upper bound for maxDays: 365*100 = 36500 days.
        int oneYearInDays = 365*100;

        // Sums hits per site and view within the last maxDays days, most viewed first, with equal
        // sums ordered by ascending view id.
        String nativeQuery = "SELECT vs.site_id, vs.view_id, COALESCE(sum(vs.nViews), 0) as viewsum " +
                "FROM views_stats vs " +
                "WHERE vs.site_id IN (:siteIds) AND vs.time > (CURRENT_TIMESTAMP - :maxDays *  (INTERVAL '1 day')) " +
                "GROUP BY vs.site_id, vs.view_id " +
                "ORDER BY viewsum DESC, vs.view_id ASC";
        Query query = m_entityManager.createNativeQuery(nativeQuery);
        query.setParameter("siteIds", siteIds);
        // maxDays is clamped to the range 0..36500, so -5 becomes 0 and only rows timed after now
        // match, while 50000 becomes 36500.
        query.setParameter("maxDays", Math.min(Math.max(0, maxDays), oneYearInDays));
        // Caps the number of rows returned, as a LIMIT clause would.
        query.setMaxResults(maxResults);

        @SuppressWarnings("unchecked")
        List<Object[]> queryResult = query.getResultList();
        for (Object[] row : queryResult)
        {
            Integer siteId = ((Integer) row[0]);
            Integer viewId = ((Integer) row[1]);
            int nViews;
            try
            {
                // Clamped to Integer.MAX_VALUE on overflow, as in
                // findBySiteGroupedByUserAndViewId.
                nViews = ((BigInteger) row[2]).intValueExact();
            }
            catch (ArithmeticException e)
            {
                m_logger.warn(String.format(
                        "The number of times users have seen view %d is greater than max int value (%d). " +
                                "Truncation to max value.",
                        viewId,
                        Integer.MAX_VALUE),
                        e);
                nViews = Integer.MAX_VALUE;
            }

            // Only site, view and summed hits are set; user, device type, time and id stay null.
            ViewsStat viewsStat = new ViewsStat();
            viewsStat.setSiteId(siteId);
            viewsStat.setViewId(viewId);
            viewsStat.setNViews(nViews);

            viewsStatList.add(viewsStat);
        }


        return viewsStatList;
    }

    @Override
    public void deleteByView(int viewId)
    {
        // pending views_stats entries in the persistence context won't be deleted
        // by the bulk delete unless they are flushed to the db first
        m_entityManager.flush();

        Query query = m_entityManager.createQuery("DELETE FROM ViewsStat viewsStat WHERE viewsStat.viewId = :view_id");
        query.setParameter("view_id", viewId);
        // The bulk delete runs directly in the database, so ViewsStat objects already loaded in
        // the persistence context are not removed from it.
        query.executeUpdate();
    }
}
