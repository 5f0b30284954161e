/*
 * A Spring component that turns a ContentExplorationQuery into a Browse request and sends it
 * through a client built for the requesting user. prepareQuery picks a field mapper, uses it to
 * build the filter and sort, adds facets and paging, and hands everything to
 * ContentExplorationParamFactory.createBrowse. processQuery checks whether deep paging applies and
 * then calls browse on the client. runQuery chains the two, taking the user from the query's
 * VizportalQuery.
 */
package com.elverel.search;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.ContentFilter;
import com.vallalor.contentexploration.client.ContentSearch;
import com.vallalor.contentexploration.client.ContentSort;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;
import com.vallalor.contentexploration.client.data.Facet;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContentExplorationReader implements IContentExplorationReader
{
    /**
     * Supplies a new client for each processed query, built for the given user.
     */
    private final IContentExplorationClientFactory m_contentExplorationClientFactory;

    private static final Integer ELASTIC_MAX_ITEM = 10000;

    private static final Integer DEEP_PAGING_SCROLL_SIZE = 5000;

    @Autowired
    public ContentExplorationReader(IContentExplorationClientFactory contentExplorationClientFactory)
    {
        m_contentExplorationClientFactory = contentExplorationClientFactory;
    }

    @Override
    public BrowseResults runQuery(ContentExplorationQuery query) throws Exception
    {
        return runQuery(query, null);
    }

    @Override
    public BrowseResults runQuery(ContentExplorationQuery query, Set<String> returnedFields) throws Exception
    {
        final Browse browse = prepareQuery(query, returnedFields);
        final BrowseResults results = processQuery(browse, query.getVizportalQuery().getUser());

        return results;
    }

    @Override
    public BrowseResults processQuery(Browse browse, IAuthenticatedUser user) throws Exception
    {
        // A fresh client and finder are created on every call, so no paging state carries over
        // between queries.
        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient(user);
        DeepPagingFinder deepPagingFinder = new DeepPagingFinder(client);

        // When deep paging applies, the finder supplies a search-after token and the page is set
        // to -1; both changes are made to the passed Browse itself.
        if (deepPagingFinder.verifyDeepPagingIsNeeded(browse))
        {
            List<Object> pagingToken = deepPagingFinder.findNextDeepPagingToken(browse);
            browse.setSearchAfter(pagingToken);
            browse.setPage(-1L);
        }

        // Calls get() on the browse result to obtain the results, and any exception raised there
        // reaches the caller through throws Exception.
        return client.browse(browse).get();
    }

    /**
     * Prepare the Browse query object to send to the ContentExploration client
     */
    @Override
    public Browse prepareQuery(ContentExplorationQuery query) throws Exception
    {
        return prepareQuery(query, null);
    }

    public Browse prepareQuery(ContentExplorationQuery query, Set<String> returnedFields) throws Exception
    {
        VizportalQuery vpQuery = query.getVizportalQuery();
        // The mapper is chosen first because both the filter and the sort translate field names
        // through it.
        FieldMapper mapper = createMapper(query);
        ContentFilter filter = createFilter(query, mapper);
        ContentSearch search = ContentExplorationParamFactory.createContentSearch();
        ContentSort sort = createSort(mapper, vpQuery);
        // Facets stay null unless facet params exist, and createBrowse then leaves facets unset.
        List<Facet> facets = createFacets(mapper, vpQuery);

        // No collapse field is passed, so the Browse never has a collapse here.
        final Browse browse = ContentExplorationParamFactory.
                createBrowse(vpQuery.getPagingParams(), sort, filter, search, returnedFields, null, facets);

        return browse;
    }

    private ContentSort createSort(FieldMapper mapper, VizportalQuery vpQuery) {
        ContentSort sort = ContentSort.unspecified();
        if (vpQuery.sortIsSpecified()) {
            sort = ContentExplorationParamFactory.
                    createContentSort(vpQuery.getSortOrderClauses(), mapper);
        }
        return sort;
    }

    private List<Facet> createFacets(FieldMapper mapper, VizportalQuery vpQuery) {
        List<Facet> facets = null;
        if (vpQuery.hasFacetParams()) {
            facets = ContentExplorationParamFactory.createFacets(vpQuery.getFacetParams());
        }
        return facets;
    }

    private ContentFilter createFilter(ContentExplorationQuery query, FieldMapper mapper) {
        ContentFilter filter;

        // Id pairs take precedence over a type mapper, and a type mapper over the multi-type path;
        // the multi-type path throws IllegalArgumentException when the filter params hold no
        // contentType clause with values.
        if (query.isContentTypeIdPairsSet())
        {
            filter = ContentExplorationParamFactory.createContentFilterForIds(query.getContentTypeIdPairs(),
                    query.getVizportalQuery().getFilterParams(), mapper);
        } else if (query.isContentTypeFieldMapperSet()) {
            filter = ContentExplorationParamFactory.
                    createContentFilterForType(query.getContentTypeFieldMapper(),
                            query.getVizportalQuery().getFilterParams());
        } else {
            filter = ContentExplorationParamFactory.
                    createContentFilterForMultiType(query.getVizportalQuery().getFilterParams(), mapper);
        }
        return filter;
    }

    private FieldMapper createMapper(ContentExplorationQuery query) {
        FieldMapper mapper;
        if (query.isContentTypeFieldMapperSet()) {
            // Otherwise the default mapper is used, which is also what the id and multi-type
            // filters receive when no type mapper is set.
            mapper = query.getContentTypeFieldMapper().getFieldMapper();
        } else {
            mapper = DefaultMapper.MAPPER;
        }
        return mapper;
    }
}
