package com.elverel.domain.content.usagestats;

import com.elverel.domain.content.ContentType;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Object interface that defines common usage stat collector functionalities for a particular content type.
 * All methods described here are operations that are needed application wide for a supported content type;
 * but not all supported content type needs all of them. For example:
 * - getHandledContentType() - all collectors would need this in order to determine what collector instance
 * is responsible handling what they need.
 * - recordUsage(int contentId, Date accessedAt, int siteId) - obviously only content types that supports
 * this functionality needs such implementation.
 * - getTotalHitsMapInRecentDays(Collection<Integer> contentIds, int observableDays), only make sense for per-content
 * type collectors, and makes no sense to have generic implementations in all content type.
 *
 */
interface IContentUsageStatCollector {
    /**
     * Get the content type handled by this usage stat collector. Some of the methods defined here can only be meaningful
     * for specific content type, and that mapping is maintained within the implementation of this method.
     * @return the content type handled by this usage stat collector. Can never be null
     */
    ContentType getHandledContentType();

    /**
     * Recording access event to the content. It is used for recording access events for content like data sources, workbooks, custom views etc.
     * @param customViewId the content id of the content within the content type
     * @param accessedAt the timestamp for this access
     * @param siteId the site where the content belongs to
     */
    void recordUsage(int customViewId, Date accessedAt, int siteId);

    /**
     * Get total hits for a list of objects
     * @param customViewIds a list of ids for the content within the same content type
     * @return a map with the content id as the key, and hit count as value
     */
    Map<Integer, Long> getTotalHitsMapForContent(Collection<Integer> customViewIds);

    /**
     * Get observed total hits for a list of objects
     * @param customViewIds a list of ids for the content within the same content type
     * @param observableDays observed time range
     * @return a map with the content id as the key, and hit count as value
     */
    Map<Integer, Long> getTotalHitsMapInRecentDays(Collection<Integer> customViewIds, int observableDays);

    /**
     * Unlike the map lookups, this takes an ordered List of ids and returns a plain List of
     * counts. The result carries no id keys, so callers cannot look up a count by content id.
     */
    List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods);

    /**
     * Distill historical detailed usage records into day/month/year level summary. Usage stat collectors are responsible
     * for implementing the aggregation logic for the content type they are handling. Some content types might have
     * absolutely nothing to do, and it is fine for them to do nothing.
     * @param aggregateAll a boolean indicating if everything needs to be aggregated
     */
    void aggregateRecords(boolean aggregateAll);

    /**
     * This method is used for force flushing any buffered record manipulation.
     */
    void flush();

    /**
     * Clean up all usage stat records for the disposed content object
     * @param customViewId the disposed content id
     * @param siteId the site containing the content
     */
    void cleanRecordsForContent(int customViewId, int siteId);

    /**
     * Clean up all usage stat records for the site
     * @param siteId the id of the site
     */
    void cleanRecordsForSite(int siteId);
}
