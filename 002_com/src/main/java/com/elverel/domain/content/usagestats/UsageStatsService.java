package com.elverel.domain.content.usagestats;

import com.google.common.base.Preconditions;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Routes usage-stat reads, writes, aggregation, flushing and deletion either to a per-type legacy
 * collector or to the generic collector, which is keyed by the lowercase type name. The
 * "CMPMetricsAggregationsToUsageStats" flag picks the route and is read again on every call. Only
 * the indexed-type set is fixed at construction.
 */
@Service
public class UsageStatsService implements IUsageStatsService 
{
    private final Logger m_logger = LoggerFactory.getLogger(UsageStatsService.class);

    private final IFeatureFlagService m_featureFlagService;

    /**
     * Lowercase type names whose generic queues are flushed. Empty if the flag was off when the
     * service was built.
     */
    private final Set<String> m_supportedIndexedTypes;

    /**
     * Unmodifiable. A type with no entry here is always served by the generic collector.
     */
    private final Map<ContentType, IContentUsageStatCollector> m_statCollectors;
    private final IGenericUsageStatCollector m_genericUsageStatCollector;
    private final ViewUsageStatCollector m_viewUsageStatCollector;

    // Limits on how far back day level data can be queried.
    public static final int DAY_LEVEL_AGE_LIMIT_IN_WEEKS = 26;
    /**
     * 26 * 7 = 182 days. This caps time series requests and marks where month-level data becomes
     * necessary.
     */
    public static final int DAY_LEVEL_AGE_LIMIT_IN_DAYS = DAY_LEVEL_AGE_LIMIT_IN_WEEKS * 7;

    // Limit on how far back month level data can be queried.
    public static final int MONTH_LEVEL_AGE_LIMIT_IN_DAYS = 366;

    @Autowired
    public UsageStatsService(
            IFeatureFlagService featureFlagService,
            GenericUsageStatCollector genericUsageStatCollector,
            WorkbookUsageStatCollector workbookUsageStatCollector,
            ViewUsageStatCollector viewUsageStatCollector,
            MetricUsageStatCollector metricUsageStatCollector,
            DatasourceUsageStatCollector datasourceUsageStatCollector,
            CustomViewUsageStatCollector customViewUsageStatCollector,
            CollectionUsageStatCollector collectionUsageStatCollector) 
    {
        m_featureFlagService = featureFlagService;
        m_genericUsageStatCollector = genericUsageStatCollector;
        m_viewUsageStatCollector = viewUsageStatCollector;

        // Conditionally add to set of supported indexed types to migrate.
        Set<String> supportedIndexedTypes = new HashSet<String>() {
            {
                // Read only once. Turning the flag on later does not add these types to flush()
                // until the service is rebuilt.
                if (m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
                    // These names must match the type.toString().toLowerCase() keys that every
                    // other generic call uses.
                    add(ContentType.VIEW.toString().toLowerCase());
                    add(ContentType.DATASOURCE.toString().toLowerCase());
                    add(ContentType.METRIC.toString().toLowerCase());
                }
            }
        };
        m_supportedIndexedTypes = Collections.unmodifiableSet(supportedIndexedTypes);

        // Legacy type specific collectors; types without one are handled by the generic stat collector.
        Map<ContentType, IContentUsageStatCollector> legacyMap = new HashMap<ContentType, IContentUsageStatCollector>() {
            {
                // WORKBOOK is mapped even though its collector rejects recordUsage, so recording a
                // workbook use through this service throws.
                put(ContentType.COLLECTION, collectionUsageStatCollector);
                put(ContentType.CUSTOMVIEW, customViewUsageStatCollector);
                put(ContentType.DATASOURCE, datasourceUsageStatCollector);
                put(ContentType.METRIC, metricUsageStatCollector);
                put(ContentType.VIEW, viewUsageStatCollector);
                put(ContentType.WORKBOOK, workbookUsageStatCollector);
            }
        };
        m_statCollectors = Collections.unmodifiableMap(legacyMap);

    }

    /**
     * @param user the calling user
     * @param type the type to get the total stats
     * @param ids the ids of content for stats
     * @return a map of ids to the total hit count
     */
    @Override
    public Map<Integer, Long> getTotalHitsMap(IAuthenticatedUser user, ContentType type, Collection<Integer> ids) {
        // Ids with no hits may be absent from the returned map, and callers treat a missing id as
        // zero.
        IContentUsageStatCollector typeSpecificStatCollector = m_statCollectors.get(type);
        // Use the legacy collector for its type unless the migration to generic stats is enabled
        if (typeSpecificStatCollector != null
                && (!m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null))) {
            return typeSpecificStatCollector.getTotalHitsMapForContent(ids);
        } else {
            // Get stats for content type supported by generic stat collector.
            return m_genericUsageStatCollector.getTotalHitsMapForContent(type.toString().toLowerCase(), ids);
        }
    }

    /**
     * @param user the calling user
     * @param type the type to get the total stats
     * @param ids the ids of content for stats
     * @return map of ids to the total hit count during the last two weeks
     */
    @Override
    public Map<Integer, Long> getLastTwoWeeksTotalHitsMap (IAuthenticatedUser user, ContentType type, Collection<Integer> ids) {
        return getTotalHitsMapInRecentDays(user, ids, 14, type);
    }

    /**
     * @param user the calling user
     * @param type the type to get the total stats
     * @param ids the ids of content for stats
     * @return map of ids to the total hit count during the last one month
     */
    @Override
    public Map<Integer, Long> getLastOneMonthTotalHitsMap (IAuthenticatedUser user, ContentType type, Collection<Integer> ids) {
        return getTotalHitsMapInRecentMonths(user, ids, 1, type);
    }

    /**
     * @param user the calling user
     * @param type the type to get the total stats
     * @param ids the ids of content for stats
     * @return map of ids to the total hit count during the last three months
     */
    @Override
    public Map<Integer, Long> getLastThreeMonthsTotalHitsMap (IAuthenticatedUser user, ContentType type, Collection<Integer> ids) {
        return getTotalHitsMapInRecentMonths(user, ids, 3, type);
    }

    /**
     * @param user the calling user
     * @param type the type to get the total stats
     * @param ids the ids of content for stats
     * @return map of ids to the total hit count during the last twelve months
     */
    @Override
    public Map<Integer, Long> getLastTwelveMonthsTotalHitsMap (IAuthenticatedUser user, ContentType type, Collection<Integer> ids) {
        return getTotalHitsMapInRecentMonths(user, ids, 12, type);
    }

    /**
     * @param user the calling user.
     * @param type the type to get the total stats.
     * @param ids the ids of content for stats.
     * @param daysPerPeriod the number of days per period of aggregation.
     * @param periods the number of timesteps in the time series.
     * @return a list of hits per period in time series.
     */
    @Override
    public List<Long> getHitsTimeSeries(IAuthenticatedUser user, ContentType type, List<Integer> ids, int daysPerPeriod, int periods) {

        // Zero and negative values are rejected before multiplying. For example, 7-day periods
        // over 26 periods give 182 days and pass, while 27 periods give 189 and are rejected.
        if (daysPerPeriod > 0 && periods > 0) { 
            int daysRequested = daysPerPeriod * periods;
            if (daysRequested > DAY_LEVEL_AGE_LIMIT_IN_DAYS) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        String.format("Total days requested must not exceed %d", DAY_LEVEL_AGE_LIMIT_IN_DAYS));
            }

            // With the flag on, every type goes to the generic collector. With it off, only VIEW
            // supports time series and other types throw.
            if (m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
                return m_genericUsageStatCollector.getHitsTimeSeries(type.toString().toLowerCase(), ids, daysPerPeriod, periods);
            } else {
                // Get stat for content type supported by view stat collector 
                if (type == ContentType.VIEW) {
                    return m_statCollectors.get(ContentType.VIEW).getHitsTimeSeries(ids, daysPerPeriod, periods);
                } else {
                    throw new UnsupportedOperationException(String.format("Type %s does not support hits timeseries", type));
                }
            }       

        } else {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Parameters 'daysPerPeriod' and 'periods' must be positive integers.");
        }
    }

    /**
     * @param user the calling user
     * @param type the type to get the content stats for
     * @param ids the ids to get the content stats for
     * @return a map of content ids to a content object storing the total hit count and the hit counts
     * for the last two weeks, the last month, the last three months and the last twelve months.
     */
    @Override
    public Map<Integer, ContentUsageInfo> getContentUsageInfo(IAuthenticatedUser user, ContentType type, Collection<Integer> ids) {
        // Each of the five lookups reads the flag separately, so a flag change mid-call can mix
        // stores. Duplicate ids collapse to one entry. An empty collection yields an empty map
        // after five queries.
        Map<Integer, ContentUsageInfo> contentUsageInfoMap = new HashMap<>();
        Map<Integer, Long> hitsTotalMap = getTotalHitsMap(user, type, ids);
        Map<Integer, Long> twoWeekMap = getLastTwoWeeksTotalHitsMap(user, type, ids);
        Map<Integer, Long> oneMonthMap = getLastOneMonthTotalHitsMap(user, type, ids);
        Map<Integer, Long> threeMonthMap = getLastThreeMonthsTotalHitsMap(user, type, ids);
        Map<Integer, Long> twelveMonthMap = getLastTwelveMonthsTotalHitsMap(user, type, ids);

        for (Integer id: ids) {
            Long hitsTotal = hitsTotalMap.getOrDefault(id, 0L);
            Long twoWeeksTotal = twoWeekMap.getOrDefault(id, 0L);
            Long oneMonthTotal = oneMonthMap.getOrDefault(id, 0L);
            Long threeMonthTotal = threeMonthMap.getOrDefault(id, 0L);
            Long twelveMonthTotal = twelveMonthMap.getOrDefault(id, 0L);
            ContentUsageInfo contentUsageInfo = new ContentUsageInfo(hitsTotal,
                    twoWeeksTotal, oneMonthTotal, threeMonthTotal, twelveMonthTotal);
            contentUsageInfoMap.put(id, contentUsageInfo);
        }
        return contentUsageInfoMap;
    }

    /**
     * Records usage for a piece of content
     * @param user the calling user
     * @param contentType the type of content that was used
     * @param contentId the id of the content that was used
     * @param usageTime date object representing when the usage occurred
     */
    @Override
    public void recordUsage(IAuthenticatedUser user, ContentType contentType, int contentId, Date usageTime)
    {
        // The user is required because the site id always comes from it.
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(contentType);
        Preconditions.checkNotNull(usageTime);


        // For WORKBOOK this call throws UnsupportedOperationException before anything is written.
        IContentUsageStatCollector typeSpecificStatCollector = m_statCollectors.get(contentType);
        if (typeSpecificStatCollector != null) {
            // Insert to stores supported by legacy endpoint
            typeSpecificStatCollector.recordUsage(contentId, usageTime, user.getSiteId());

            // A view use is also recorded on the DATASOURCE collector, and the view's id is passed
            // unchanged.
            if (contentType == ContentType.VIEW) {
                // Special record for datasource usage recording when a view is used.
                m_statCollectors.get(ContentType.DATASOURCE).recordUsage(contentId, usageTime, user.getSiteId());
            }
        }

        // Insert into generic stats for types not supported by the usage stat collectors.
        // Or when processing records of legacy supported types that have been migrated to generic stats.
        if (typeSpecificStatCollector == null
                || m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
            // With the flag on, mapped types are written to both stores, so either read path has
            // data. Unmapped types are written here only.
            m_genericUsageStatCollector.recordUsage(contentType.toString().toLowerCase(), contentId, usageTime, user.getSiteId());
        }
    }

    /** Not declared on IUsageStatsService either; AggregateAnalyticsAllWorker calls it on this class. */
    public void aggregateAnalytics(boolean aggregateAll) {
        // Aggregates only the legacy collectors, regardless of the flag. Generic records are
        // aggregated separately by aggregateUsageStatistics.
        m_statCollectors.values().stream()
            .forEach(c -> c.aggregateRecords(aggregateAll));
    }

    /**
     * Not declared on IUsageStatsService, so callers need this concrete class.
     */
    public void aggregateUsageStatistics(boolean aggregateAll) {
        m_genericUsageStatCollector.aggregateRecords(aggregateAll);
    }

    /**
     * Get aggregated hits in recent months.
     * The number of months is converted into a number of days, which is then aggregated.
     */
    private Map<Integer, Long> getTotalHitsMapInRecentMonths(IAuthenticatedUser user, Collection<Integer> ids, int months,
                                                             ContentType contentType) {
        // The limit is checked against the plain month count only. The expanded count below is not
        // rechecked and can exceed 366. For example, on 15 May, 12 months back is 365 days, which
        // is over 182. Counting from 30 April instead gives 380 days in a non-leap span.
        int days = calculateDaysInRecentMonths(months, false);

        if (days > MONTH_LEVEL_AGE_LIMIT_IN_DAYS) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    String.format("Number of days requested must not exceed %d", MONTH_LEVEL_AGE_LIMIT_IN_DAYS));
        }

        // Beyond the day level limit, count from the start of the first calendar month.
        if (queryWillRequireMonthAggregationData(days)) {
            // Month-level data covers whole calendar months, so the window is widened to the start
            // of the first month.
            days = calculateDaysInRecentMonths(months, true);
        }
        return getTotalHitsMapInRecentDays(user, ids, days, contentType);
    }

    /**
     * Get the number of days starting from today up to the given number of months ago.
     *
     * @param months number of months to compute.
     * @param withEntireFirstCalendarMonth if true, the days are counted back to the last day
     *                                     of the calendar month before the first month,
     *                                     so that the whole first calendar month is included.
     * @return number of calendar days to select data from starting today back to the past.
     */
    private int calculateDaysInRecentMonths(int months, boolean withEntireFirstCalendarMonth) {
        DateTime now = new DateTime();
        DateTime then = now.minusMonths(months);
        if (withEntireFirstCalendarMonth) {
            // The first day of that month minus one day gives the last day of the previous month.
            then = then.withDayOfMonth(1).minusDays(1);
        }
        // Counts whole days between two instants in the default time zone, including the current
        // time of day.
        return Days.daysBetween(then, now).getDays();
    }

    /**
     * @param days number of calendar days from today back to the past.
     * @return true if query will need data for months.
     */
    private boolean queryWillRequireMonthAggregationData(int days) {
        // Strictly greater, so exactly 182 days still uses day-level data.
        return days > DAY_LEVEL_AGE_LIMIT_IN_DAYS;
    }

    /**
     * @param ids the ids of content for stats
     * @param days the number of days ago to aggregate stats for
     * @return a map of ids to the total hit count in recent days defined by input
     */
    private Map<Integer, Long> getTotalHitsMapInRecentDays (IAuthenticatedUser user, Collection<Integer> ids, int days, ContentType contentType) {
        // Uses the same routing rule as getTotalHitsMap, so totals and recent-day counts come from
        // the same store.
        IContentUsageStatCollector typeSpecificStatCollector = m_statCollectors.get(contentType);
        // Use the legacy collector for its type unless the migration to generic stats is enabled
        if (typeSpecificStatCollector != null
                && (!m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null))) {
            return typeSpecificStatCollector.getTotalHitsMapInRecentDays(ids, days);
        } else {
            // Get stats for content type supported by generic stat collector.
            return m_genericUsageStatCollector.getTotalHitsMapInRecentDays(contentType.toString().toLowerCase(), ids, days);
        }
    }

    /**
     * Flushes the queued usage records of the generic collector for the supported indexed types,
     * and of the legacy collectors while the migration to generic stats is disabled.
     */
    @Override
    public void flush() {
        // Generic queues are flushed only for the types captured at construction. Legacy
        // collectors are flushed only while the flag is off at call time.
        m_supportedIndexedTypes.stream()
            .forEach(c -> m_genericUsageStatCollector.flush(c));
        if (!m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
            m_statCollectors.values().stream()
                .forEach(c -> c.flush());
        }
    }

    /**
     * Deletes all usage stat records for the piece of content represented by the given content type and
     * content id
     * @param user the user calling the delete
     * @param contentType the type of content to remove usage stats
     * @param contentId the id of the content to remove usage stats
     */
    void deleteRecordsForContent(IAuthenticatedUser user, ContentType contentType, int contentId)
    {
        // The site id is checked up front because both stores are cleaned by site.
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(user.getSiteId());
        Preconditions.checkNotNull(contentType);
        // Only the service process user is allowed to delete records
        verifyServiceProcessUser(user);

        // First, remove records for legacy datastore.
        IContentUsageStatCollector typeSpecificStatCollector = m_statCollectors.get(contentType);
        // The legacy store is cleaned even with the flag on, because recordUsage keeps writing
        // there for mapped types.
        if (typeSpecificStatCollector != null) {
            typeSpecificStatCollector.cleanRecordsForContent(contentId, user.getSiteId());
        }

        // Second, remove records for generic datastore when a type is supported there.
        if (typeSpecificStatCollector == null
                || m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
            m_genericUsageStatCollector.cleanRecordsForContent(contentType.toString().toLowerCase(), contentId, user.getSiteId());
        }
    }

    /**
     * Deletes all usage stat records for the site represented by the given site id
     * @param user the user calling the delete
     * @param siteId the id of the site to remove usage stats
     */
    void deleteRecordsForSite(IAuthenticatedUser user, int siteId)
    {
        // Every legacy collector is cleared regardless of the flag, then the generic store.
        // Nothing is deleted unless the permission check passes.
        Preconditions.checkNotNull(user);
        // Only the service process user is allowed to delete records
        verifyServiceProcessUser(user);

        // First, remove records for legacy datastore.
        m_statCollectors.values().stream()
            .forEach(sc -> sc.cleanRecordsForSite(siteId));

        // Second, remove records for generic datastore.
        m_genericUsageStatCollector.cleanRecordsForSite(siteId);
    }

    /**
     * Throws PermissionDeniedException for any other user. Both delete methods call it before
     * touching data.
     */
    private void verifyServiceProcessUser(IAuthenticatedUser user) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only the Service Process User is allowed to perform this action.");
        }
    }
}
