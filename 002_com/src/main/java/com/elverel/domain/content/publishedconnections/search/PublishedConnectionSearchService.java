/*
 * Answers listing queries for virtual connections and their tables from the search index. Both
 * listing methods follow the same path: sanitize filters and sort clauses, truncate paging, wrap
 * them in a content-exploration query with the type's field mapper, and run it through the reader.
 * Each hit is then turned into typed content through the shared registration and mapped to a
 * domain object, and the method works out whether more items follow. Tag counts and owner-name
 * facets are delegated to shared helpers that use the connection mapper.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.google.common.collect.Lists;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableVirtualConnection;
import com.vallalor.voltron.types.ISearchableVirtualConnectionTable;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.search.mapper.SearchablePublishedConnectionMapper;
import com.elverel.domain.content.publishedconnections.search.mapper.SearchablePublishedConnectionTableMapper;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.content.search.GetTagCountMap;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionSearchService implements IPublishedConnectionSearchService
{
    private final IContentRegistration m_contentRegistration;
    private final IContentExplorationReader m_contentExplorationReader;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IUserCapabilityService m_userCapabilityService;

    public PublishedConnectionSearchService(IContentExplorationReader contentExplorationReader,
                                            VizportalPageTruncator vizportalPageTruncator,
                                            IUserCapabilityService userCapabilityService)
    {
        m_userCapabilityService = userCapabilityService;
        // The registration is built once per instance by reflection over
        // "com.vallalor.voltron.types". populateContent needs it to turn raw hits into typed
        // content.
        m_contentRegistration = ReflectionContentRegistrationFactory.create("com.vallalor.voltron.types");
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
    }

    @Override
    public PageOfItems<IPublishedConnection> getPublishedConnections(IAuthenticatedUser user,
                                                                     FilterParams filterParams,
                                                                     List<SortOrderClause> sortOrderClauses,
                                                                     PagingParams pagingParams) throws Exception
    {
        // Inputs are cleaned before the query is built: filters and sort clauses go through the
        // sanitizers, and the paging size is limited by the truncator.
        final VizportalQuery vizportalQuery = new VizportalQuery.Builder()
            .withUser(user)
            .withFilterParams(FilterParamsSanitizer.sanitize(filterParams))
            .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
            .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
            .build();

        // The connection mapper translates domain field names in the filters and sorts into search
        // field names.
        final ContentExplorationQuery query = new ContentExplorationQuery.Builder()
            .withVizportalQuery(vizportalQuery)
            .withContentTypeFieldMapper(PublishedConnectionMappers.MAPPER)
            .build();

        final ContentCollectionPage<ContentResponse> pageOfPublishedConnections =
            m_contentExplorationReader.runQuery(query).getHits();
        // When the reader returns no hits page, the result is an empty page with total 0 and no
        // more items.
        if (pageOfPublishedConnections == null)
        {
            return new PageOfItems<IPublishedConnection>(Lists.newArrayList(), 0, false);
        }

        List<IPublishedConnection> publishedConnections = new ArrayList<>();
        for (ContentResponse contentResponse : pageOfPublishedConnections.getItems())
        {
            // Each hit is cast to the virtual-connection type, so a hit of any other type fails
            // the cast and the whole call throws.
            ISearchableVirtualConnection searchableVirtualConnection =
                (ISearchableVirtualConnection) contentResponse.populateContent(m_contentRegistration).getContent();
            final IPublishedConnection publishedConnection =
                SearchablePublishedConnectionMapper.map(searchableVirtualConnection);
            publishedConnections.add(publishedConnection);
        }

        // pageIndex is treated as the offset of the first item. For example, offset 20 with 10
        // items and total 45 gives 30 < 45, so more items follow; with total 30 it is false.
        final boolean moreItems = (pageOfPublishedConnections.getPageIndex() + pageOfPublishedConnections.getItems().size()) < pageOfPublishedConnections.getTotal();
        // The total comes from the search page, not from the number of items mapped here, and
        // passes through MapperUtil.convert.
        return new PageOfItems<IPublishedConnection>(publishedConnections,
                                                     MapperUtil.convert(pageOfPublishedConnections.getTotal()),
                                                     moreItems);
    }

    @Override
    public PageOfItems<IPublishedConnectionTable> getPublishedConnectionTables(IAuthenticatedUser user,
                                                                               FilterParams filterParams,
                                                                               List<SortOrderClause> sortOrderClauses,
                                                                               PagingParams pagingParams) throws Exception
    {
        final VizportalQuery vizportalQuery = new VizportalQuery.Builder()
            .withUser(user)
            .withFilterParams(FilterParamsSanitizer.sanitize(filterParams))
            .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
            .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
            .build();

        // Same pipeline as getPublishedConnections, but field names are translated by the table
        // mapper.
        final ContentExplorationQuery query = new ContentExplorationQuery.Builder()
            .withVizportalQuery(vizportalQuery)
            .withContentTypeFieldMapper(PublishedConnectionTableMapper.MAPPER)
            .build();

        final ContentCollectionPage<ContentResponse> pageOfPublishedConnectionTables =
            m_contentExplorationReader.runQuery(query).getHits();
        if (pageOfPublishedConnectionTables == null)
        {
            return new PageOfItems<IPublishedConnectionTable>(Lists.newArrayList(), 0, false);
        }

        List<IPublishedConnectionTable> publishedConnectionTables = new ArrayList<>();
        for (ContentResponse contentResponse : pageOfPublishedConnectionTables.getItems())
        {
            // Hits must be virtual-connection tables; any other content type fails this cast.
            ISearchableVirtualConnectionTable searchableVirtualConnectionTable = (ISearchableVirtualConnectionTable)
                contentResponse.populateContent(m_contentRegistration).getContent();
            final IPublishedConnectionTable publishedConnectionTable =
                SearchablePublishedConnectionTableMapper.map(searchableVirtualConnectionTable);
            publishedConnectionTables.add(publishedConnectionTable);
        }

        // Uses the same offset-plus-count rule as for connections to decide whether another page
        // exists.
        final boolean moreItems = (pageOfPublishedConnectionTables.getPageIndex() + pageOfPublishedConnectionTables.getItems().size()) < pageOfPublishedConnectionTables.getTotal();
        return new PageOfItems<IPublishedConnectionTable>(publishedConnectionTables,
                                                          MapperUtil.convert(pageOfPublishedConnectionTables.getTotal()),
                                                          moreItems);
    }

    @Override
    public Map<String, Integer> getTagToPublishedConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        // The flag is true exactly when the user can query other users, and it is passed unchanged
        // as the helper's last argument.
        boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
        return GetTagCountMap.getTagCountMapForContentType(
            user,
            m_contentExplorationReader,
            PublishedConnectionMappers.MAPPER,
            filterParams,
            shouldRemoveUserField
        );
    }

    @Override
    public PageOfItems<FacetResult> getPublishedConnectionOwnerNamesWithCounts(IAuthenticatedUser user,
                                                                               FilterParams filterParams,
                                                                               List<SortOrderClause> sortOrderClauses,
                                                                               PagingParams pagingParams)
    {
        // Filters, sorts and paging are passed through as received, together with the truncator,
        // and the helper builds and runs the owner-name facet query with the connection mapper.
        return GetOwnerNamesWithCounts.queryForType(
            user,
            m_contentExplorationReader,
            m_vizportalPageTruncator,
            PublishedConnectionMappers.MAPPER,
            filterParams,
            sortOrderClauses,
            pagingParams
        );
    }
}
