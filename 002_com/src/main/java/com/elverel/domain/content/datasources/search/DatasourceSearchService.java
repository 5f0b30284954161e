/*
 * Answers datasource listing and count requests by building queries for a content exploration
 * reader, running them, and turning the results into domain objects or count maps. Each query path
 * sanitizes the caller's filters for a content type and attaches a field mapper before calling the
 * reader, and any exception along the way is rethrown as a search service error. The listing path
 * also turns each hit into a typed object through a content registration and trims the page to the
 * requested start index. Max-stats and tag-count requests are delegated to shared helpers with the
 * datasource mapper.
 */
package com.elverel.domain.content.datasources.search;

import com.google.common.collect.Maps;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;
import com.vallalor.contentexploration.client.data.Collapse;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.contentexploration.client.data.Facet;
import com.vallalor.voltron.types.ISearchableDatasource;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistration;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.DataConnectionsFieldMappers;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.search.indexing.SearchableDatasourceDomainMapper;
import com.elverel.domain.content.search.GetMaxStatsMap;
import com.elverel.domain.content.search.GetTagCountMap;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.FacetField;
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
public class DatasourceSearchService implements IDatasourceSearchService {
    private final IContentExplorationReader m_contentExplorationReader;
    /**
     * Created in the constructor from a fixed package name rather than injected; populateContent
     * uses it to turn each hit into a typed object.
     */
    private final IContentRegistration m_contentRegistration;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IUserCapabilityService m_userCapabilityService;

    public DatasourceSearchService(IContentExplorationReader contentExplorationReader, VizportalPageTruncator vizportalPageTruncator, IUserCapabilityService userCapabilityService) {
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
        m_contentRegistration = new ReflectionContentRegistration(new String[]{"com.vallalor.voltron.types"});
        m_userCapabilityService = userCapabilityService;
    }

    @Override
    public PageOfItems<IDatasource> getDatasources(final IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams) {
        // Ensure filterParams is not null in case no filters were specified and then add constant filters.
        if (filterParams != null && filterParams.clauses != null) {
            // Copies the clause list so that adding the publish filter below leaves the caller's
            // FilterParams unchanged; operatorAnd is carried over.
            filterParams = new FilterParams(filterParams.operatorAnd, new ArrayList<>(filterParams.clauses));
        } else {
            // With no filters, start from an empty list; the one-argument constructor leaves the
            // operator flag to its own default.
            filterParams = new FilterParams(new ArrayList<>());
        }
        // Every listing is restricted to published datasources, whatever filters the caller sent.
        filterParams.clauses.add(new FilterClause("isPublished", FilterClause.Operator.EQUALS, String.valueOf(true)));

        ContentCollectionPage<ContentResponse> pageOfDatasources;
        try {
            // A clause with no field name and a MATCHES operator marks a free-text search; the
            // sanitizer receives this flag.
            boolean isContentSearch = filterParams.clauses.stream()
                    .anyMatch(clause -> clause.fieldShortName == null && clause.operator == FilterClause.Operator.MATCHES);
            // The sanitizer receives the user's query-other-users capability as its
            // remove-user-field argument.
            final boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            // Filters are sanitized for the datasource type, sort clauses sanitized and paging
            // truncated before the query runs; getHits yields the page of raw content.
            pageOfDatasources = m_contentExplorationReader.runQuery(new ContentExplorationQuery.Builder()
                    .withVizportalQuery(new VizportalQuery.Builder()
                            .withUser(user)
                            .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.DATASOURCE, null, isContentSearch, shouldRemoveUserField))
                            .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                            .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                            .build())
                    .withContentTypeFieldMapper(DatasourceFieldMappers.MAPPER)
                    .build()).getHits();
        } catch (Exception e) {
            // Failures from the sanitizers, the capability check and the reader all end up wrapped
            // here.
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // No hits object yields an empty page with a total of zero and no more items.
        if (pageOfDatasources == null) {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }

        List<IDatasource> datasourceList = new ArrayList<>();
        for (ContentResponse content : pageOfDatasources.getItems()) {
            // The cast assumes every hit populates as datasource content; a different type would
            // throw ClassCastException outside the try block.
            final ISearchableDatasource searchableDatasource = (ISearchableDatasource) content
                    .populateContent(m_contentRegistration).getContent();
            IDatasource datasource = SearchableDatasourceDomainMapper.map(searchableDatasource);
            datasourceList.add(datasource);
        }

        // Offset of the first fetched hit is page index times page size; for example page 2 with
        // limit 20 gives 40.
        final long currentIndex = pageOfDatasources.getPageIndex() * pageOfDatasources.getLimit();
        // More items exist when this page's end falls short of the total; with 40 + 20 = 60 and a
        // total of 75, moreItems is true. It is computed before the trim below.
        final boolean moreItems = currentIndex + pageOfDatasources.getItems().size() < pageOfDatasources.getTotal();
        // The truncated page may begin before the requested start; for example startIndex 45 and
        // currentIndex 40 give an offset of 5, so the first five hits are dropped.
        final int unwantedOffset = pagingParams.startIndex - (int) currentIndex;
        // The trim applies only when it leaves at least one item; a zero or negative offset, or
        // one reaching the list end, keeps the whole list.
        if (unwantedOffset > 0 && unwantedOffset < datasourceList.size()) {
            datasourceList = datasourceList.subList(unwantedOffset, datasourceList.size());
        }

        return new PageOfItems<>(datasourceList, MapperUtil.convert(pageOfDatasources.getTotal()), moreItems);
    }

    /**
     * Returns the maximum values of the requested stats among the datasources that pass the filter.
     * @param user - the authenticated user who sent the request.
     * @param filterParams - FilterParams object containing the filter.
     * @param contentType - The type we are querying against.
     * @param statParams - The field short names of the stats to compute.
     */
    @Override
    @Instrumented("service.search.getMaxStatsMap")
    public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
                                            ContentType contentType, Collection<String> statParams) {

        // contentType is not used here; the datasource mapper is always applied. statParams is
        // copied into a list, so a null collection throws NullPointerException.
        return GetMaxStatsMap.getMaxStatsMapForContentType(user, m_contentExplorationReader,
                DatasourceFieldMappers.MAPPER, filterParams, new ArrayList<>(statParams));
    }

    @Override
    public Map<String, Integer> getTagToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {

        // containerType clauses are dropped before counting tags; the helper receives the
        // capability flag and does its own filtering.
        FilterParams filters = removeContainerTypeFilter(filterParams);
        final boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
        return GetTagCountMap
                .getTagCountMapForContentType(user, m_contentExplorationReader, DatasourceFieldMappers.MAPPER, filters, shouldRemoveUserField);
    }

    @Override
    public Map<String, Integer> getConnectionTypeToDataSourceCountMap(final IAuthenticatedUser user, final FilterParams filterParams) {
        // Facets on connection type, with values ordered by count, highest first.
        FacetParams facetParams = new FacetParams(FacetField.CONNECTIONTYPE.toString());
        // Set on the prepared Browse after the builder runs, so hits are collapsed on this field
        // before facet counts are taken.
        String collapseField = "datasourceId";
        facetParams.setDirection(FacetParams.ValueSortDirection.DESC);
        facetParams.setSort(FacetParams.ValueSort.BY_COUNT);

        List<Facet> fetchingFacets;
        try {
            // Unlike the listing path, filterParams is used as given: a null value or null clause
            // list throws here and is wrapped as a search error.
            boolean isContentSearch = filterParams.clauses.stream()
                    .anyMatch(clause -> clause.fieldShortName == null && clause.operator == FilterClause.Operator.MATCHES);
            final boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            // This query is sanitized and mapped as data connection content, not datasource
            // content.
            VizportalQuery vizportalQuery = new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.DATACONNECTION, null, isContentSearch, shouldRemoveUserField))
                    .withFacetParams(Collections.singletonList(facetParams))
                    .build();

            ContentExplorationQuery query = new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(DataConnectionsFieldMappers.MAPPER)
                    .build();

            // prepareQuery yields the Browse request, the collapse is added, then processQuery
            // runs it for the user.
            Browse browseQuery = m_contentExplorationReader.prepareQuery(query);
            browseQuery.setCollapse(new Collapse(collapseField));
            BrowseResults page = m_contentExplorationReader.processQuery(browseQuery, user);
            fetchingFacets = page.getFacets();
        } catch (Exception e) {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }
        // A result with no facets gives an empty map.
        if (fetchingFacets == null || fetchingFacets.size() == 0) {
            return Maps.newHashMap();
        }
        Map<String, Integer> connectionTypeToCount = Maps.newHashMap();
        // Only the first facet is read, matching the single facet requested; a repeated value
        // would overwrite its earlier count.
        fetchingFacets.get(0).getValues().forEach(facetValueCount -> connectionTypeToCount
                .put(facetValueCount.getValue(), (int)facetValueCount.getCount()));
        return connectionTypeToCount;
    }

    private FilterParams removeContainerTypeFilter(FilterParams filterParams) {
        // String.valueOf turns a null field name into "null", so clauses without a field name are
        // kept and only an exact containerType match is removed. Only the clauses reach the new
        // FilterParams, so the caller's operatorAnd is not passed on.
        List<FilterClause> clauses = filterParams.clauses.stream().filter(c -> !String.valueOf(c.fieldShortName).equals("containerType"))
                .collect(Collectors.toList());
        return new FilterParams(clauses);
    }
}
