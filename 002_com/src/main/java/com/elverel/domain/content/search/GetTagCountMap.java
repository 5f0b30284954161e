/*
 * Counts matching content items per tag for one content type, or across all content when no mapper
 * is given. One tag facet, sorted by value in ascending order, is requested in a single search
 * query. Its buckets are copied into a map from tag value to item count.
 */
package com.elverel.domain.content.search;

import com.google.common.collect.Maps;
import com.vallalor.contentexploration.client.data.Facet;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FacetField;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.solrcompat.FilterParamsSanitizer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GetTagCountMap {

    public static Map<String, Integer> getTagCountMapForContentType(IAuthenticatedUser user,
                                                                    IContentExplorationReader contentExplorationReader,
                                                                    ContentTypeFieldMapper contentTypeFieldMapper,
                                                                    FilterParams filterParams, boolean shouldRemoveUserField) {

        // Unlike GetMaxStatsMap no limit is set, so the facet returns as many tag values as the
        // search service gives back by default.
        FacetParams facetParam = new FacetParams(FacetField.TAGS.toString());
        facetParam.setDirection(FacetParams.ValueSortDirection.ASC);
        facetParam.setSort(FacetParams.ValueSort.BY_VALUE);

        List<FacetParams> facetParams = Collections.singletonList(facetParam);

        List<Facet> fetchingFacets;
        // Detects free-text search the same way GetOwnerNamesWithCounts does: a MATCHES clause
        // with no field name.
        boolean isContentSearch = filterParams.clauses.stream().anyMatch(clause -> clause.fieldShortName == null &&
                clause.operator == FilterClause.Operator.MATCHES);
        ContentType contentType = contentTypeFieldMapper == null ? ContentType.CONTENT : contentTypeFieldMapper.getContentType();
        try {
            fetchingFacets = contentExplorationReader
                    .runQuery(new ContentExplorationQuery.Builder()
                            .withVizportalQuery(
                                new VizportalQuery.Builder()
                                    .withUser(user)
                                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, contentType, null, isContentSearch, shouldRemoveUserField))
                                    .withFacetParams(facetParams)
                                    .build())
                            .withContentTypeFieldMapper(contentTypeFieldMapper)
                            .build()).getFacets();

        } catch (Exception e) {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // No facets gives an empty map, so callers never receive null.
        if (fetchingFacets == null || fetchingFacets.size() == 0) {
            return Maps.newHashMap();
        }

        Map<String, Integer> tagIdCount = Maps.newHashMap();
        // Only the first facet is read because one facet was requested; each count is narrowed to
        // int, and a repeated tag value would keep the last count.
        fetchingFacets.get(0).getValues().forEach(value -> tagIdCount.put(value.getValue(), (int) value.getCount()));
        return tagIdCount;
    }
}
