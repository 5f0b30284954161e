package com.elverel.domain.content.usagestats.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.usagestats.entity.UsageStatistic;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Every method takes a site id alongside the content identifiers, matching the site_id,
 * content_type and content_id columns of UsageStatistic. Totals and series points are Long, like
 * UsageStatistic's access count, while the aggregation entities keep their view counts as Integer.
 * A content id counts only together with its type and site.
 */
public interface IUsageStatisticDao extends IBaseDao<UsageStatistic> {

    /**
     * Get a map of totals for a specific content type for a set of
     * content ids.
     * @param contentType content type to query
     * @param contentIds content ids to query
     * @param siteId id of the site to constrain to
     * @return a map of content id to total hits
     */
    public Map<Integer, Long> getTotalHitsMap(String contentType, Collection<Integer> contentIds, int siteId);

    /**
     * Gets a time series of hit counts for the given content items.
     * @param contentType Type of content to retrieve data for
     * @param contentIds Ids of the content items
     * @param siteId Site to limit data to
     * @param numDays Number of days covered by the series
     * @return the hit counts of the series
     */
    public List<Long> getHitsTimeSeries(String contentType, List<Integer> contentIds, int siteId, int numDays);

    /**
     * Aggregates a specific set of usage stats records.
     * @param date date to aggregate partition created for date.getYear()
     * @param siteId id of site to aggregate across
     * @param binSize number of hits above which the aggregation will take place
     * @param aggregateRecent if true, also aggregate recent records
     */
    public void aggregateRecords(DateTime date, int siteId, int binSize, boolean aggregateRecent);

    /**
     * Clean all usage statistics records for a certain item.
     * @param contentType content type to clean
     * @param contentId id of the content item
     * @param siteId id of site containing content
     */
    public void cleanRecordsForContent(
            String contentType,
            int contentId,
            int siteId);

    /**
     * Clean all usage statistics records for a specific site.
     * @param siteId id of site to clean
     */
    public void cleanRecordsForSite(int siteId);
}
