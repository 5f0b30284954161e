/*
 * Records and reads per-user view hit statistics through the views-stat DAO. auditAccessView adds
 * one hit for a view, user and device layout, or creates a first record for them. getViewsStats
 * returns site-wide statistics a page at a time, and its page size is capped by a limit read once
 * from app config. The aggregate, most-popular and delete operations first check that the caller
 * is the Service Process User.
 */
package com.elverel.domain.content.views.usage;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.content.views.usage.dao.IViewsStatDao;
import com.elverel.domain.content.views.usage.entity.ViewsStat;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for view usage statistics.
 */
@Component
public class ViewUsageStatRecorder implements IViewUsageStatRecorder
{
    private final Logger m_logger = LoggerFactory.getLogger(ViewUsageStatRecorder.class);
    /**
     * Config key for the largest page size getViewsStats will return.
     */
    private static final String VIZPORTAL_MAX_VIEWS_STATS_PAGE_SIZE = "vizportal.max_views_stats_page_size";

    private final IViewsStatDao m_viewsStatDao;
    private final int m_maxPageSize;

    @Autowired
    public ViewUsageStatRecorder(IAppConfig appConfig, IViewsStatDao viewsStatDao)
    {

        m_viewsStatDao = viewsStatDao;
        // Read once here, so a config change takes effect only when a new recorder is built.
        m_maxPageSize = appConfig.getInt(VIZPORTAL_MAX_VIEWS_STATS_PAGE_SIZE);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessView(final int userId,
                                final int viewId, final String workbookRepositoryUrl, final int siteId, final String deviceLayout, final Date viewedAt)
    {
        // recordViewsStat runs inside the transaction opened for this call, so its lookup and its
        // insert or update commit or roll back together.
        recordViewsStat(userId, viewId, siteId, deviceLayout, viewedAt);
    }


    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long getAggregatedTotalHitsForViews(IAuthenticatedUser user, Collection<Integer> viewIds)
    {
        verifyServiceProcessUser(user);
        long aggregatedTotalHits = m_viewsStatDao.getAggregatedTotalHitsForViews(viewIds);
        // The suffix is added only for more than one id, for example "Found 3 hits for view [5]"
        // or "Found 9 hits for views [5, 7]".
        m_logger.debug(String.format("Found %d hits for view%s %s", aggregatedTotalHits, viewIds.size() > 1 ? "s" : "", viewIds));
        return aggregatedTotalHits;
    }

    private static void setViewsStatsPagingParams(final PagedRequestInfo<ViewsStatsPagingToken> pagingParams, final int maxPageSize)
    {
        Objects.requireNonNull(pagingParams, "paging params should not be null");
        // Clamps the page size on the caller's own request object, so the later full-page check
        // sees the clamped value. With a limit of 100, sizes 0, -1 or 250 become 100, and 40 is
        // left as is.
        if (pagingParams.getPageSize() <= 0 || pagingParams.getPageSize() > maxPageSize) {
            pagingParams.setPageSize(maxPageSize);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PagedResponse<IViewsStat, ViewsStatsPagingToken> getViewsStats(final int siteId, final ZonedDateTime since,
                                                                          final PagedRequestInfo<ViewsStatsPagingToken> pagingParams)
    {
        Objects.requireNonNull(pagingParams, "paging params should not be null");
        setViewsStatsPagingParams(pagingParams, m_maxPageSize);
        List<IViewsStat> stats = m_viewsStatDao.findBySiteGroupedByUserAndViewId(siteId, since, pagingParams);
        ViewsStatsPagingToken nextPageToken = null;

        // A next token is made only when the page came back full. With a page size of 100, 100
        // rows give a token built from the last row's user id and view id, and 37 rows give null.
        // A last page that is exactly full still gets a token, and the request that follows it
        // returns an empty list.
        if (stats.size() == pagingParams.getPageSize()) {
            IViewsStat lastRecord = stats.get(stats.size() - 1);
            nextPageToken = new ViewsStatsPagingToken(lastRecord.getUserId(), lastRecord.getViewId());
        }

        return new PagedResponse<>(stats, nextPageToken);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IViewsStat> getMostPopularViews(final IAuthenticatedUser user, final int maxResults, final Collection<Integer> siteIds, final int maxDays)
    {
        verifyServiceProcessUser(user);
        return m_viewsStatDao.getRecentMostViewedViewsStatsForSites(maxResults, siteIds, maxDays);
    }

    /**
     * Deletes view stats for the specified view
     * This logic need to be executed as the Service Process User
     */
    @Override
    public void deleteViewsStatsByView(final IAuthenticatedUser user, final int viewId)
    {
        verifyServiceProcessUser(user);
        m_viewsStatDao.deleteByView(viewId);
    }

    /**
     * Associates the view stat details with the view
     *
     * @param userId      The userId accessing the view.
     * @param viewId      The viewId of the view being viewed.
     * @param siteId      The site id.
     * @param deviceLayout The device which the user accessed the view.
     * @param viewedAt    The date that the view was viewed by the user.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void recordViewsStat(final int userId, final int viewId, final int siteId, final String deviceLayout, final Date viewedAt)
    {
        // Statistics are kept per view, user and device layout, so the same user viewing on two
        // layouts has two records.
        ViewsStat existingViewsStat = m_viewsStatDao.find(viewId, userId, deviceLayout);
        if (existingViewsStat == null) {
            // A first view starts the count at 1 with the time it was viewed.
            ViewsStat viewsStat = new ViewsStat(userId, viewId, siteId, deviceLayout, 1, viewedAt);
            m_viewsStatDao.persist(viewsStat);
        } else {
            // The record returned by find is changed in place, and no further DAO call is made for
            // the update.
            existingViewsStat.setNViews(existingViewsStat.getNViews() + 1);
            existingViewsStat.setTime(viewedAt);
        }
    }

    private void verifyServiceProcessUser(final IAuthenticatedUser user)
    {
        // The user is dereferenced without a null check, so a null user ends in a
        // NullPointerException rather than PermissionDeniedException.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only the Service Process User is allowed to access this data.");
        }
    }
}
