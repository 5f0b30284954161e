/*
 * Read operations against Solr: paged document and name queries, grouped queries, count maps, max
 * statistics, site and favorite lookups, and distinct field values. Every method except getStats
 * takes a UserParams carrying the caller's user and system-user ids, site, admin flags, group ids
 * and language. Most methods also take a CoreProperties naming the core to read. The nested
 * classes are plain value holders for user scope, the grouping field and grouped results.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.user.SystemUserId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.common.SolrDocumentList;

public interface ISolrReader {


    SolrDocumentList query(CoreProperties coreProperties, UserParams userParams, FilterParams fp,
                           List<SortOrderClause> so, PagingParams pp);

    GroupedResult queryGroup(CoreProperties coreProperties, UserParams userParams, FilterParams fp,
                             List<SortOrderClause> so, PagingParams pp, GroupedParams groupedParams, boolean calculateTotal);

    /**
     * Overload of queryGroup that also takes a language string and a collection of document fields
     * passed as overrideFields.
     */
    GroupedResult queryGroup(CoreProperties coreProperties, UserParams userParams, FilterParams fp,
                             List<SortOrderClause> so, PagingParams pp, GroupedParams groupedParams, boolean calculateTotal,
                             String language, Collection<BaseDocumentFields.DocumentField<?>> overrideFields);

    SolrDocumentList queryNames(CoreProperties coreProperties, UserParams userParams,
                                FilterParams fp, List<SortOrderClause> so, PagingParams pp);


    /**
     * Takes an explicit collection of project ids, while the next overload selects through
     * FilterParams instead.
     */
    Map<Integer, Integer> getProjectsContentsCounts(CoreProperties coreProperties, UserParams userParams, Collection<Integer> projectIds);

    Map<Integer, Integer> getProjectsContentsCounts(CoreProperties coreProperties, UserParams userParams, FilterParams fp);

    Map<Integer, Integer> getOwnedCounts(CoreProperties coreProperties, UserParams userParams, FilterParams fp);

    Map<String, Integer> getTaggedCounts(CoreProperties coreProperties, UserParams userParams, FilterParams fp);

    Map<String, Integer> getConnectionTypeCounts(CoreProperties coreProperties, UserParams userParams, FilterParams fp);

    /**
     * Grouped counterpart of getProjectsContentsCounts, taking GroupedParams in addition.
     */
    Map<Integer, Integer> getProjectsContentsCountsGroup(CoreProperties coreProperties, UserParams userParams, Collection<Integer> projectIds, GroupedParams groupedParams);

    Map<Integer, Integer> getProjectsContentsCountsGroup(CoreProperties coreProperties, UserParams userParams, FilterParams fp, GroupedParams groupedParams);

    Map<Integer, Integer> getOwnedCountsGroup(CoreProperties coreProperties, UserParams userParams, FilterParams fp, GroupedParams groupedParams);

    Map<String, Integer> getTaggedCountsGroup(CoreProperties coreProperties, UserParams userParams, FilterParams fp, GroupedParams groupedParams);

    Map<String, Integer> getConnectionTypeCountsGroup(CoreProperties coreProperties, UserParams userParams, FilterParams fp, GroupedParams groupedParams);

    Map<String, Long> getMaxStats(CoreProperties coreProperties, UserParams userParams, FilterParams fp, Collection<String> fields);

    /**
     * Takes no CoreProperties, unlike the core-specific queries above; the same holds for
     * getFavoritesForUser and getStats.
     */
    SolrDocumentList getSitesForUser(UserParams userParams, FilterParams fp, List<SortOrderClause> so, PagingParams pp);

    SolrDocumentList getFavoritesForUser(UserParams userParams, FilterParams fp, List<SortOrderClause> so, PagingParams pp);

    SolrStats getStats();

    <T> Set<T> getDistinctFieldValues(CoreProperties coreProperties, String fieldName, UserParams userParams, FilterParams filterParams);

    /**
     * Immutable holder with public final fields and no validation; the groupIds collection is
     * stored as the caller passed it.
     */
    class UserParams {
        public final int userId;
        public final SystemUserId systemUserId;
        public final int siteId;
        public final boolean isSystemAdmin;
        public final boolean isSiteAdmin;
        public final Collection<Integer> groupIds;
        public final String language;

        public UserParams(int userId, SystemUserId systemUserId, int siteId, boolean isSystemAdmin, boolean isSiteAdmin, Collection<Integer> groupIds, String language) {
            this.userId = userId;
            this.systemUserId = systemUserId;
            this.siteId = siteId;
            this.isSystemAdmin = isSystemAdmin;
            this.isSiteAdmin = isSiteAdmin;
            this.groupIds = groupIds;
            this.language = language;
        }
    }

    /**
     * Carries the single field name given to queryGroup and to the count methods whose names end
     * in Group.
     */
    class GroupedParams {
        public final String fieldName;

        public GroupedParams(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    /**
     * Its constructor is package-private, so only code in com.elverel.domain.solr can create one;
     * it bundles per-group counts, a total count and the matching documents.
     */
    class GroupedResult {
        public final Map<String, Integer> groupsToCounts;
        public final int totalCount;
        public final SolrDocumentList documents;

        GroupedResult(Map<String, Integer> groupsToCounts, int totalCount, SolrDocumentList documents) {
            this.groupsToCounts = groupsToCounts;
            this.totalCount = totalCount;
            this.documents = documents;
        }
    }
}
