/*
 * Answers metric searches by building a content-exploration query and turning its hits into domain
 * metric objects. getMetrics passes the caller's paging, filters and sort clauses through the
 * truncator and sanitizers, then runs the query with the metric field mapper. It then fills in
 * each hit's content using the reflection-built registration before mapping it. The count and
 * facet methods hand the same reader and metric field mapper to shared helpers. The capability
 * service supplies one sanitizer flag, which both the metric query and the tag counts use.
 */
package com.elverel.domain.content.metrics.search;

import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableMetric;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricFieldMappers;
import com.elverel.domain.content.search.GetMaxStatsMap;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.content.search.GetTagCountMap;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class MetricSearchService implements IMetricSearchService {
    private final IContentExplorationReader m_contentExplorationReader;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IContentRegistration m_contentRegistration;
    private final IUserCapabilityService m_userCapabilityService;

    public MetricSearchService(IContentExplorationReader contentExplorationReader,
            VizportalPageTruncator vizportalPageTruncator,
            IUserCapabilityService userCapabilityService) {
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
        // Built once per instance by scanning the named package; getMetrics relies on it so that
        // populateContent can turn each raw hit into a typed object that can be cast to
        // ISearchableMetric.
        m_contentRegistration = ReflectionContentRegistrationFactory.create(new String[]{"com.vallalor.voltron.types"});
        m_userCapabilityService = userCapabilityService;
    }

    @Instrumented("service.search.getMaxStatsMap")
    @Override
    public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
            ContentType contentType, Collection<String> statParams) {
        // Copies statParams into a new ArrayList for the helper; the filter and the metric field
        // mapper decide which documents feed the maximums.
        return GetMaxStatsMap.getMaxStatsMapForContentType(
                user,
                m_contentExplorationReader,
                MetricFieldMappers.MAPPER,
                filterParams,
                new ArrayList<>(statParams));
    }

    @Instrumented("service.search.getMetrics")
    @Override
    public PageOfItems<IMetric> getMetrics(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        ContentCollectionPage<ContentResponse> page;
        try {
            // The capability check runs inside the try, so its failures are wrapped too; its
            // result goes unchanged into the sanitizer's last argument, as getTagToMetricCountMap
            // passes it to its helper.
            boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            page  = m_contentExplorationReader
                    .runQuery(new ContentExplorationQuery.Builder()
                    .withVizportalQuery(new VizportalQuery.Builder()
                    .withUser(user)
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withFilterParams(
                            FilterParamsSanitizer.sanitize(filterParams,
                                    ContentType.METRIC,
                                    null,
                                    true,
                                    shouldRemoveUserField
                            )
                    )
                    .withSortOrderClauses(
                            SortOrderSanitizer.sanitize(
                                    sortOrderClauses
                            )
                    )
                    .build())
                    .withContentTypeFieldMapper(MetricFieldMappers.MAPPER)
                    .build())
                    .getHits();
        } catch (Exception e) {
            // Any failure while sanitizing, building or running the query, runtime exceptions
            // included, surfaces as one SearchServiceClientException carrying SEARCH_SERVICE_ERROR
            // with the cause attached.
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // A null page or a null item list yields an empty page with total 0 and no further pages,
        // rather than an error.
        if (page == null) {
            return new PageOfItems<>(Collections.emptyList(), 0, false);
        }

        List<ContentResponse> items = page.getItems();
        if (items == null) {
            return new PageOfItems<>(Collections.emptyList(), 0, false);
        }
        // Must run before the mapping below: getContent is read right after, and the cast to
        // ISearchableMetric depends on the content this call fills in.
        items.forEach(contentResponse -> contentResponse.populateContent(m_contentRegistration));

        List<IMetric> metricsList = page.getItems().stream()
                .map(c -> (ISearchableMetric) c.getContent())
                .map(SearchableMetricMapper::map)
                .collect(Collectors.toList());

        // With a zero-based index, take pageIndex 2, limit 20, 20 items and total 65: 40 + 20 = 60
        // < 65, so moreItems is true. At pageIndex 3 with 5 items, 60 + 5 = 65 is not below 65, so
        // it is false.
        long itemsInPreviousPages = page.getPageIndex() * page.getLimit();
        boolean moreItems = itemsInPreviousPages + page.getItems().size() < page.getTotal();

        // The reported total is the full match count from the query, not the size of this page.
        return new PageOfItems<>(metricsList, MapperUtil.convert(page.getTotal()), moreItems);
    }

    @Instrumented("service.search.getTagToMetricCountMap")
    @Override
    public Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
        return GetTagCountMap.getTagCountMapForContentType(
            user,
            m_contentExplorationReader,
            MetricFieldMappers.MAPPER,
            filterParams,
            shouldRemoveUserField
        );
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType type,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Passes the truncator along with the metric field mapper so the shared helper handles
        // owner-facet paging; unlike the tag counts, no capability check is made here.
        return GetOwnerNamesWithCounts.queryForType(
            user,
            m_contentExplorationReader,
            m_vizportalPageTruncator,
            MetricFieldMappers.MAPPER,
            filterParams,
            sortOrderClauses,
            pagingParams);
    }

}
