/*
 * Declares view hit statistics for a user: the total for one view, the aggregated total for a set
 * of views, the total over the last two weeks, and a time series over numDays in steps of
 * intervalDays. It also declares a check of which statistic types a resource type supports.
 * StatType names each statistic and maps it to and from its Solr field name.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IAnalyticsService {

    public long getTotalHitsForView(final IAuthenticatedUser user, int viewId);
    public long getAggregatedTotalHitsForViews(final IAuthenticatedUser user, final Collection<Integer> viewIds);
    public long getLastTwoWeeksAggregatedTotalHitsForViews(final IAuthenticatedUser user, final Collection<Integer> viewIds);

    public List<Integer> getHitsTimeSeries(final IAuthenticatedUser user, List<Integer> viewIds, int numDays, int intervalDays);

    public void verifyStatTypesSupported(final IResource.Type resourceType, final Collection<StatType> statTypes);

    public static enum StatType {
        HITS_TOTAL("hits_total"),
        HITS_LAST_TWO_WEEKS_TOTAL("hits_last_two_weeks_total"),
        FAVORITES_TOTAL("favorites_total");

        private String m_solrName;

        private StatType(String solrName) {
            m_solrName = solrName;
        }

        public String toSolrName() {
            return m_solrName;
        }

        /**
         * Filled once when the enum class loads, with each constant keyed by its Solr name. An
         * unknown name or null gives null, because HashMap.get returns null for an absent key.
         */
        private static final Map<String, StatType> STRING_TO_ENUM;
        static {
            STRING_TO_ENUM = new HashMap<String, StatType>();
            for (StatType e : values() ) {
                STRING_TO_ENUM.put(e.m_solrName, e);
            }
        }

        /**
         * For example, "hits_total" gives HITS_TOTAL.
         */
        public static StatType fromSolrName(String type) {
            return STRING_TO_ENUM.get(type);
        }
    }
}
