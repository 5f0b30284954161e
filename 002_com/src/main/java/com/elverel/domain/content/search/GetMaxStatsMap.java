/*
 * Finds, for each requested statistic, its largest value among the content items that match the
 * filters. It builds one facet per stat, runs a single search query, and hands the facets to
 * FacetConvertor to build the name-to-maximum map. Stat names come in as client names and are
 * resolved through MaxStat and STATS_MAP to search field names.
 */
package com.elverel.domain.content.search;

import com.google.common.collect.ImmutableMap;
import com.vallalor.contentexploration.client.data.Facet;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FilterParams;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FacetConvertor;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.solrcompat.FilterParamsSanitizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetMaxStatsMap {

    /**
     * Client-facing stat names; each name in statParams must match one constant exactly, including
     * case.
     */
    enum MaxStat {
        hitsTotal,
        hitsLastOneMonthTotal,
        hitsLastThreeMonthsTotal,
        hitsLastTwelveMonthsTotal,
        favoritesTotal,
        subscriptionsTotal,
        connectedWorkbooksCount
    };

    /**
     * Translates each client stat to the search field that is faceted on; the one-, three- and
     * twelve-month hit stats read the small, medium and large span fields.
     */
    static final ImmutableMap<MaxStat, String> STATS_MAP = new ImmutableMap.Builder<MaxStat, String>()
            .put(MaxStat.hitsTotal, "hitsTotal")
            .put(MaxStat.hitsLastOneMonthTotal, "hitsSmallSpanTotal")
            .put(MaxStat.hitsLastThreeMonthsTotal, "hitsMediumSpanTotal")
            .put(MaxStat.hitsLastTwelveMonthsTotal, "hitsLargeSpanTotal")
            .put(MaxStat.favoritesTotal, "favoritesTotal")
            .put(MaxStat.subscriptionsTotal, "subscriptionsTotal")
            .put(MaxStat.connectedWorkbooksCount, "connectedWorkbooksCount")
            .build();

    public static Map<String, Long> getMaxStatsMapForContentType(IAuthenticatedUser user,
                IContentExplorationReader contentExplorationReader, ContentTypeFieldMapper contentDescriptor, FilterParams filterParams, List<String> statParams) {

        List<FacetParams> facetParams = new ArrayList<>();

        for (String clientStatName : statParams) {

            // valueOf throws IllegalArgumentException for any name that is not a MaxStat constant,
            // so an unknown stat stops the whole call before any query runs.
            MaxStat statNameEnum = MaxStat.valueOf(clientStatName);
            String fieldName = STATS_MAP.get((statNameEnum));
            if (fieldName == null) {
                throw new IllegalArgumentException(statParams + "is not supported in crass");
            }

            // Sorting the facet by value in descending order with a limit of 1 leaves only the
            // largest value, which is the maximum; for values 3, 17 and 8 the single bucket
            // returned is 17.
            FacetParams facetParam = new FacetParams(fieldName);
            facetParam.setDirection(FacetParams.ValueSortDirection.DESC);
            facetParam.setLimit(1);
            facetParam.setSort(FacetParams.ValueSort.BY_VALUE);
            facetParams.add(facetParam);
        }

        List<Facet> facets;
        // Any failure while building or running the query, checked or unchecked, is rethrown as a
        // search-service error that keeps the cause.
        try {
            facets = contentExplorationReader
                .runQuery(new ContentExplorationQuery.Builder()
                    .withVizportalQuery(
                        new VizportalQuery.Builder()
                            .withUser(user)
                            .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, contentDescriptor.getContentType()))
                            .withFacetParams(facetParams)
                            .build()
                    )
                    .withContentTypeFieldMapper(contentDescriptor)
                    .build()
                ).getFacets();
        } catch (Exception e) {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // With no facets the caller gets an empty mutable map and the converter is never called.
        if (facets == null || facets.size() == 0) {
            return new HashMap<String, Long>();
        } else {
            // The original client stat names go to the converter with the facets, so the result
            // keys are client names rather than search field names.
            return FacetConvertor.parseFacetValuesIntoMaxStat(statParams, facets);
        }
    }
}
