/*
 * Serves view hit counts and accepts view-access events for the public analytics setup. The read
 * methods first check that the caller is the service process user, then ask IViewAnalyticsDao for
 * all-time totals per view; one returns the map as is and the other sums it. auditAccessView does
 * not write to storage itself; it passes the event to IViewAnalyticsRecorder, which decides how
 * and when it is stored. The time-range, time-series, paging and popularity queries are not backed
 * by the DAO here and either throw or return fixed values.
 */
package com.elverel.domain.publicservice;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.content.views.usage.IViewsStat;
import com.elverel.domain.content.views.usage.ViewsStatsPagingToken;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Created only when the public.view_analytics.enabled setting is on, and marked primary so Spring
 * picks it over any other bean that implements the same two interfaces.
 */
@Service
@Primary
@ConditionalOnAppConfiguration(key = "public.view_analytics.enabled")
public class PublicUsageStatsService implements IUsageStatsService, IViewUsageStatRecorder
{
    private final Logger m_logger = LoggerFactory.getLogger(PublicUsageStatsService.class);
    private final IViewAnalyticsDao m_viewAnalyticsDao;
    private final IViewAnalyticsRecorder m_viewAnalyticsNotifier;

    /**
     * Set by field injection after the constructor runs, so verifyServiceProcessUser can use it
     * only after Spring has finished wiring the bean.
     */
    @Autowired
    private IAuthorizationService m_authorizationService;

    @Autowired
    public PublicUsageStatsService(IViewAnalyticsDao viewStatsDao,
                                   IViewAnalyticsRecorder viewAnalyticsNotifier)
    {
        m_viewAnalyticsDao = viewStatsDao;
        m_viewAnalyticsNotifier = viewAnalyticsNotifier;
    }

    /**
     * @see IUsageStatsService#getAggregatedTotalHitsForViews
     */
    @Override
    public long getAggregatedTotalHitsForViews(IAuthenticatedUser user,
                                               Collection<Integer> viewIds)
    {
        // The check runs before the DAO call, so an unauthorised caller never causes a database
        // query.
        verifyServiceProcessUser(user);

        Map<Integer, Long> hitsMap = m_viewAnalyticsDao.getTotalHitsCountForViews(viewIds);
        // Only ids present in the DAO's map add to the total, and an empty map gives 0; for
        // example {3: 10, 7: 5} sums to 15.
        long aggregatedHits = hitsMap.values().stream().mapToLong(Long::longValue).sum();

        logHitsFound(aggregatedHits, viewIds);

        return aggregatedHits;
    }

    /**
     * @see IUsageStatsService#getTotalHitsMap
     */
    @Override
    public Map<Integer, Long> getTotalHitsMap(IAuthenticatedUser user,
                                              ContentType contentType,
                                              Collection<Integer> contentIds)
    {
        // The content type is checked before the caller is, so an unsupported type throws
        // UnsupportedOperationException even for a caller who would fail authorisation.
        if (contentType != ContentType.VIEW) {
            throw new UnsupportedOperationException(contentType + " is not supported");
        }

        verifyServiceProcessUser(user);

        Map<Integer, Long> hitsMap = m_viewAnalyticsDao.getTotalHitsCountForViews(contentIds);

        // The DAO map is returned unchanged; ids with no entry are not filled in with zero here.
        return hitsMap;
    }

    @Override
    public Map<Integer, Long> getLastTwoWeeksTotalHitsMap(IAuthenticatedUser user,
                                                          ContentType contentType,
                                                          Collection<Integer> contentIds)
    {
        // This method and the other range and usage-info methods below throw for every content
        // type, VIEW included; the message only repeats the type that was passed in.
        throw new UnsupportedOperationException(contentType + " is not supported");
    }

    @Override
    public Map<Integer, Long> getLastOneMonthTotalHitsMap(IAuthenticatedUser user,
                                                          ContentType contentType,
                                                          Collection<Integer> contentIds)
    {
        throw new UnsupportedOperationException(contentType + " is not supported");
    }

    @Override
    public Map<Integer, Long> getLastThreeMonthsTotalHitsMap(IAuthenticatedUser user,
                                                             ContentType contentType,
                                                             Collection<Integer> contentIds)
    {
        throw new UnsupportedOperationException(contentType + " is not supported");
    }

    @Override
    public Map<Integer, Long> getLastTwelveMonthsTotalHitsMap(IAuthenticatedUser user,
                                                              ContentType contentType,
                                                              Collection<Integer> contentIds)
    {
        throw new UnsupportedOperationException(contentType + " is not supported");
    }

    @Override
    public Map<Integer, ContentUsageInfo> getContentUsageInfo(IAuthenticatedUser authenticatedUser,
                                                              ContentType contentType,
                                                              Collection<Integer> contentIds)
    {
        throw new UnsupportedOperationException(contentType + " is not supported");
    }

    /**
     * @see IViewUsageStatRecorder#auditAccessView
     */
    @Override
    public void auditAccessView(int userId,
                                int viewId,
                                String workbookRepositoryUrl,
                                int siteId,
                                String deviceLayout,
                                Date viewedAt)
    {
        // Only the view id, repository URL, device layout and time are forwarded; userId and
        // siteId are dropped, so nothing further down can filter by user or site.
        m_viewAnalyticsNotifier.record(viewId,
                                       workbookRepositoryUrl,
                                       deviceLayout,
                                       viewedAt);
    }

    @Override
    public void deleteViewsStatsByView(IAuthenticatedUser authenticatedUser, int contentId)
    {
        // Intentionally a no-op.
    }

    private void verifyServiceProcessUser(IAuthenticatedUser user)
    {
        // Any user the authorization service does not treat as the service process user gets a
        // PermissionDeniedException with CALLING_USER_INSUFFICIENT_PERMISSIONS.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Only the Service Process User is allowed to access this data.");
        }
    }

    private void logHitsFound(long totalHits,
                              Collection<Integer> viewIds)
    {
        m_logger.debug(String.format("Found %d hits for view(s) %s", totalHits, viewIds));
    }

    @Override
    public List<Long> getHitsTimeSeries(IAuthenticatedUser user, ContentType contentType, List<Integer> contentIds, int days, int buckets) {
        return Collections.emptyList();
    }

    @Override
    public PagedResponse<IViewsStat, ViewsStatsPagingToken> getViewsStats(int siteId, final ZonedDateTime since, PagedRequestInfo<ViewsStatsPagingToken> pagingParams) {
        return null;
    }

    @Override
    public void recordUsage(IAuthenticatedUser user, ContentType contentType, int contentId, Date now) {

    }

    @Override
    public List<IViewsStat> getMostPopularViews(IAuthenticatedUser user, int maxResult, Collection<Integer> siteIds, int daysBackToSearch) {
        return new ArrayList<>();
    }

    @Override
    public void flush() {

    }
}
