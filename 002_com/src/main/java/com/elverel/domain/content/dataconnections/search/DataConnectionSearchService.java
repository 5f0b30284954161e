/*
 * Runs data connection searches against a content exploration reader and turns the hits into
 * domain connections, connection type names or count maps. Each paged search sanitizes the
 * caller's filters, sort clauses and paging, wraps them in a ContentExplorationQuery bound to the
 * data connection field mapper, prepares a Browse, optionally collapses it on one field, then
 * processes it as the user. Failures while building or running a query surface as
 * SearchServiceClientException, and a null page of hits becomes an empty page with total zero. Tag
 * and owner counts are handed to shared helpers, and the user's preferred language feeds sort
 * sanitizing.
 */
package com.elverel.domain.content.dataconnections.search;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.Collapse;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.contentexploration.client.data.Facet;
import com.vallalor.voltron.types.ISearchableUnifiedDatasource;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistration;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.DataConnectionsFieldMappers;
import com.elverel.domain.content.dataconnections.search.indexing.SearchableDataConnectionDomainMapper;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.datasources.exceptions.errorcodes.UnifiedDataConnectionErrorCode;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.content.search.GetTagCountMap;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class DataConnectionSearchService implements IDataConnectionSearchService
{
    /**
     * Index field names used both for collapsing hits and for faceting by connection type.
     */
    static final String CONNECTION_TYPE_FIELD = "connectionType";
    static final String DATASOURCE_ID_FIELD = "datasourceId";

    /**
     * Field set passed to prepareQuery when only distinct connection types are wanted, paired with
     * a collapse on the same field.
     */
    static final Set<String> CONNECTION_TYPE_SET = Sets.newHashSet(CONNECTION_TYPE_FIELD);

    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IContentExplorationReader m_contentExplorationReader;
    private final IContentRegistration m_contentRegistration;
    private final IUserService m_userService;
    private final IUserCapabilityService m_userCapabilityService;

    public DataConnectionSearchService(
        IContentExplorationReader contentExplorationReader,
        VizportalPageTruncator vizportalPageTruncator,
        IUserService userService,
        IUserCapabilityService userCapabilityService)
    {
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
        m_userService = userService;
        // Built here rather than injected; populateContent uses it to turn each raw hit into a
        // typed content object before the cast to ISearchableUnifiedDatasource.
        m_contentRegistration = new ReflectionContentRegistration("com.vallalor.voltron.types");
        m_userCapabilityService = userCapabilityService;
    }

    /**
     * Same search as getDataConnections, but hits are collapsed on the datasource id, so matches
     * sharing one id come back as a single entry.
     */
    @Override
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        return getDataConnections(user, filterParams, sortOrderClauses, pagingParams,true);
    }

    /**
     * No collapse is applied, so every matching data connection is returned as its own item.
     */
    @Override
    public PageOfItems<IUnifiedDataConnection> getDataConnections(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        return getDataConnections(user, filterParams, sortOrderClauses, pagingParams,false);
    }

    /**
     * Shared body of both public connection searches; groupByDatasourceId only decides whether the
     * prepared Browse gets a collapse before it runs.
     */
    private PageOfItems<IUnifiedDataConnection> getDataConnections(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams,
        boolean groupByDatasourceId)
    {
        ContentCollectionPage<ContentResponse> pageOfUnifiedDataConnections;
        try
        {
            // Computed inside the try so that a failing capability lookup is also reported as a
            // search service error; the result goes to the filter sanitizer as its last argument.
            final boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            // Used only for sort sanitizing here, whereas getDataConnectionTypes also hands it to
            // the filter sanitizer.
            final String language = getUserPreferredLanguage(user);

            final VizportalQuery vizportalQuery =
                new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams,
                        ContentType.DATACONNECTION, null, true, shouldRemoveUserField))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses, language))
                    .build();

            final ContentExplorationQuery query =
                new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(DataConnectionsFieldMappers.MAPPER)
                    .build();

            // The Browse is a mutable query object, so any collapse must be set on it before
            // processQuery runs it.
            final Browse browse = m_contentExplorationReader.prepareQuery(query);

            if (groupByDatasourceId) {
                browse.setCollapse(new Collapse(DATASOURCE_ID_FIELD));
            }

            // The hits are cast without a check; a page holding another response type would fail
            // here and be wrapped by the catch below.
            pageOfUnifiedDataConnections =
                (ContentCollectionPage<ContentResponse>)
                    m_contentExplorationReader.processQuery(browse, user).getHits();
        }
        catch (Exception e)
        {
            throw new SearchServiceClientException(UnifiedDataConnectionErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // A null page means no results rather than an error: the caller gets an empty list, total
        // 0 and no further pages.
        if (pageOfUnifiedDataConnections == null)
        {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }

        final List<IUnifiedDataConnection> unifiedDataConnectionList = new ArrayList<>();

        for (final ContentResponse contentResponse : pageOfUnifiedDataConnections.getItems())
        {
            // This loop is outside the try, so a failure to populate or cast a hit propagates as
            // is and is not wrapped in SearchServiceClientException.
            final ISearchableUnifiedDatasource searchableUnifiedDatasource =
                (ISearchableUnifiedDatasource) contentResponse.populateContent(m_contentRegistration).getContent();

            final IUnifiedDataConnection unifiedDataConnection =
                SearchableDataConnectionDomainMapper.map(searchableUnifiedDatasource);

            unifiedDataConnectionList.add(unifiedDataConnection);
        }

        // Works from the page index, limit, item count and total of this one page; see
        // hasMoreItems for the arithmetic.
        final boolean moreItems = hasMoreItems(pageOfUnifiedDataConnections);
        return new PageOfItems<>(
            unifiedDataConnectionList,
            MapperUtil.convert(pageOfUnifiedDataConnections.getTotal()),
            moreItems);
    }

    /**
     * Returns connection type names, one per collapsed group, in the order the search returns them
     * after sort sanitizing.
     */
    @Instrumented("service.search.getDataConnectionTypes")
    @Override
    public PageOfItems<String> getDataConnectionTypes(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        ContentCollectionPage<ContentResponse> pageOfUnifiedDataConnections;
        try
        {
            // Unlike the connection searches, the language is passed to the filter sanitizer as
            // well as the sort sanitizer, and no capability check is made.
            final String language = getUserPreferredLanguage(user);
            final VizportalQuery vizportalQuery =
                new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.DATACONNECTION, language))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses, language))
                    .build();

            final ContentExplorationQuery query =
                new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(DataConnectionsFieldMappers.MAPPER)
                    .build();

            // Collapse on the connection type so each type is returned once
            final Browse browse = m_contentExplorationReader.prepareQuery(query, CONNECTION_TYPE_SET);
            browse.setCollapse(new Collapse(CONNECTION_TYPE_FIELD));

            pageOfUnifiedDataConnections =
                (ContentCollectionPage<ContentResponse>)
                    m_contentExplorationReader.processQuery(browse, user).getHits();
        }
        catch (Exception e)
        {
            throw new SearchServiceClientException(UnifiedDataConnectionErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        if (pageOfUnifiedDataConnections == null)
        {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }

        final List<String> connectionTypeList = new ArrayList<>();

        for (final ContentResponse contentResponse : pageOfUnifiedDataConnections.getItems())
        {
            final ISearchableUnifiedDatasource searchableUnifiedDatasource =
                (ISearchableUnifiedDatasource) contentResponse.populateContent(m_contentRegistration).getContent();

            // Only the connection type of each hit is kept; the rest of the populated content is
            // discarded.
            connectionTypeList.add(searchableUnifiedDatasource.getConnectionType());
        }

        final boolean moreItems = hasMoreItems(pageOfUnifiedDataConnections);
        return new PageOfItems<>(
            connectionTypeList, MapperUtil.convert(pageOfUnifiedDataConnections.getTotal()), moreItems);
    }

    /**
     * Applies the same capability flag as the connection searches, so tag counts are filtered the
     * same way before the shared helper counts them.
     */
    @Override
    public Map<String, Integer> getTagToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        final boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());

        return GetTagCountMap.getTagCountMapForContentType(
            user, m_contentExplorationReader, DataConnectionsFieldMappers.MAPPER, filterParams, shouldRemoveUserField);
    }

    /**
     * Requests a single facet on the connection type, values ordered by descending count, and maps
     * each value to its count.
     */
    @Override
    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(
        IAuthenticatedUser user, FilterParams filterParams)
    {
        final FacetParams facetParams = new FacetParams(CONNECTION_TYPE_FIELD);
        facetParams.setDirection(FacetParams.ValueSortDirection.DESC);
        facetParams.setSort(FacetParams.ValueSort.BY_COUNT);
        // No paging or sorting params are set on this query, since only the facet values are read
        // from the result.
        List<Facet> facetList;

        try
        {
            final VizportalQuery vizportalQuery =
                new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.DATACONNECTION))
                    .withFacetParams(Collections.singletonList(facetParams))
                    .build();

            facetList = m_contentExplorationReader.runQuery(
                new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(DataConnectionsFieldMappers.MAPPER)
                    .build())
                .getFacets();
        }
        catch (Exception e)
        {
            // Wrapped with the common search error code, unlike the paged queries, which use the
            // data connection code.
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // No facets means no counts, so a fresh empty map is returned rather than null.
        if (facetList == null || facetList.size() == 0)
        {
            return Maps.newHashMap();
        }

        final Map<String, Integer> connectionTypeToCount = Maps.newHashMap();
        // Only the first facet is read, as only one was requested. Counts are narrowed to int, a
        // repeated value overwrites the earlier one, and the HashMap does not keep the count order
        // the facet was sorted by.
        facetList.get(0).getValues().forEach(value -> connectionTypeToCount.put(value.getValue(), (int)value.getCount()));
        return connectionTypeToCount;
    }

    /**
     * The entity type argument is not forwarded; the data connection field mapper alone fixes
     * which content is counted.
     */
    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(
        IAuthenticatedUser user,
        SearchIndexEntityType searchIndexEntityType,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        return GetOwnerNamesWithCounts.queryForType(
            user, m_contentExplorationReader, m_vizportalPageTruncator, DataConnectionsFieldMappers.MAPPER, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Counts the items up to and including this page and compares with the total. Example: page
     * index 2, limit 20 and 15 items give 40 + 15 = 55, which is more only if total exceeds 55, so
     * total 60 yields true and total 55 yields false.
     */
    private boolean hasMoreItems(ContentCollectionPage<ContentResponse> pageOfUnifiedDataConnections)
    {
        final long currentIndex = pageOfUnifiedDataConnections.getPageIndex() * pageOfUnifiedDataConnections.getLimit();
        return (currentIndex + pageOfUnifiedDataConnections.getItems().size()) < pageOfUnifiedDataConnections.getTotal();
    }

    /**
     * Looks up the language through the system user id of the authenticated user's underlying
     * user.
     */
    private String getUserPreferredLanguage(IAuthenticatedUser authenticatedUser)
    {
        ISystemUser systemUser = authenticatedUser.getUser().getSystemUser();
        return m_userService.getLanguageForSystemUser(systemUser.getSystemUserId());
    }
}
