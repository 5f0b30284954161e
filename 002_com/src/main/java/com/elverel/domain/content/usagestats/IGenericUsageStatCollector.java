package com.elverel.domain.content.usagestats;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Generic interface definition for all usage stat collector. Some of the methods will make more sense
 * for content types, some of the methods will make more sense for a custom content type. However, generic
 * implementation of this interface should provide default implementation for all methods.
 *
 */
interface IGenericUsageStatCollector {

    /**
     * These are the same operations as IContentUsageStatCollector, but the content type is passed
     * in as a string, so one implementation can serve several types.
     */
    void recordUsage(String normalizedContentType, int contentId, Date accessedAt, int siteId);

    Map<Integer, Long> getTotalHitsMapForContent(String normalizedContentType, Collection<Integer> customViewIds);

    Map<Integer, Long> getTotalHitsMapInRecentDays(String normalizedContentType, Collection<Integer> customViewIds, int observableDays);

    List<Long> getHitsTimeSeries(String normalizedContentType, List<Integer> ids, int daysPerPeriod, int periods);

    /**
     * This takes no content type, so nothing in its arguments limits it to one type.
     */
    void aggregateRecords(boolean aggregateAll);

    void flush(String normalizedContentType);

    void cleanRecordsForContent(String normalizedContentType, int customViewId, int siteId);

    /**
     * Like aggregateRecords, this carries no content type, only a site.
     */
    void cleanRecordsForSite(int siteId);
}
