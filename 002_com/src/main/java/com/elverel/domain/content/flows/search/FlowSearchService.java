/*
 * Answers flow search requests by querying the content-exploration reader, passing
 * FlowFieldMappers.MAPPER on every call so field names resolve for flows. Statistics, tag counts
 * and owner facets are delegated to shared helper classes. getFlows builds its own query from
 * sanitized filters, truncated paging and sanitized sort clauses. Its hits come back as generic
 * content responses, which are turned into typed objects with a content registration built once in
 * the constructor and then mapped to IFlow. Failures while building or running that query surface
 * as SearchServiceClientException.
 */
package com.elverel.domain.content.flows.search;

import com.vallalor.contentexploration.client.data.BrowseResults;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableFlow;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.FlowFieldMappers;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.search.mapper.SearchableFlowMapper;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class FlowSearchService implements IFlowSearchService
{
    private final IContentExplorationReader m_contentExplorationReader;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IContentRegistration m_contentRegistration;
    private final IUserCapabilityService m_userCapabilityService;

    public FlowSearchService(IContentExplorationReader contentExplorationReader,
                             VizportalPageTruncator vizportalPageTruncator,
                             IUserCapabilityService userCapabilityService)
    {
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
        // Built by reflection over the named types package. getFlows depends on it:
        // populateContent uses it to turn each raw hit into a typed object that can be cast to
        // ISearchableFlow.
        m_contentRegistration = ReflectionContentRegistrationFactory.create("com.vallalor.voltron.types");
        m_userCapabilityService = userCapabilityService;
    }

    @Override
    @Instrumented( value = "service.search.getMaxStatsMap")
    public Map<String, Long> getMaxStatsMap(final IAuthenticatedUser user,
                                            final FilterParams filterParams,
                                            final ContentType contentType,
                                            final Collection<String> statParams)
    {
        // The helper takes a list, so the stat names are copied into a new ArrayList; a null
        // collection makes that constructor throw NullPointerException.
        return GetMaxStatsMap.getMaxStatsMapForContentType(user, m_contentExplorationReader, FlowFieldMappers.MAPPER, filterParams,  new ArrayList<>(statParams));
    }

    @Override
    public Map<String, Integer> getTagToFlowCountMap(final IAuthenticatedUser user, final FilterParams filterParams)
    {
        // The result of canUserQueryOtherUsers is passed as the helper's final argument. It is the
        // same capability check that getFlows feeds into filter sanitizing.
        boolean userFilterNotAllowed = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
        return GetTagCountMap.getTagCountMapForContentType(user, m_contentExplorationReader, FlowFieldMappers.MAPPER, filterParams, userFilterNotAllowed);
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(final IAuthenticatedUser user,
                                                            final SearchIndexEntityType entityType,
                                                            final FilterParams filterParams,
                                                            final List<SortOrderClause> sortOrderClauses,
                                                            final PagingParams pagingParams)
    {
        // The truncator is passed alongside the raw paging parameters to the shared owner-facet
        // helper.
        return GetOwnerNamesWithCounts.queryForType(user, m_contentExplorationReader, m_vizportalPageTruncator,
                                                    FlowFieldMappers.MAPPER, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<IFlow> getFlows(final IAuthenticatedUser user, final FilterParams filterParams,
                                         final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
    {
        ContentCollectionPage<ContentResponse> pageOfFlows;
        try {
            // Passed to the filter sanitizer as its last argument, so this capability decides how
            // the sanitizer treats the user field in the filters.
            boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            // A null filter becomes FilterParams.empty() and skips the sanitizer; any other filter
            // is sanitized for ContentType.FLOW. Paging is truncated and sort clauses are
            // sanitized before the query is built, so the reader receives only adjusted inputs.
            ContentExplorationQuery query = new ContentExplorationQuery.Builder()
                    .withVizportalQuery(new VizportalQuery.Builder()
                            .withUser(user)
                            .withFilterParams(filterParams == null
                                    ? FilterParams.empty()
                                    : FilterParamsSanitizer.sanitize(filterParams, ContentType.FLOW, null, true, shouldRemoveUserField))
                            .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                            .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                            .build())
                    .withContentTypeFieldMapper(FlowFieldMappers.MAPPER)
                    .build();
            BrowseResults response = m_contentExplorationReader.runQuery(query);
            pageOfFlows = response.getHits();
        } catch (Exception e) {
            // Any exception from building or running the query, unchecked ones included, is
            // wrapped with SEARCH_SERVICE_ERROR. The mapping below sits outside the try, so its
            // errors propagate unwrapped.
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }
        // populateContent must run before getContent so that each hit carries typed content. The
        // cast throws ClassCastException if a hit holds content other than ISearchableFlow.
        List<IFlow> flows = pageOfFlows.getItems().stream().map(c -> {
            c.populateContent(m_contentRegistration);
            ISearchableFlow flow =  (ISearchableFlow) c.getContent();
            return SearchableFlowMapper.map(flow);
        }).collect(Collectors.toList());

        // Treats pageIndex as zero-based. Example: pageIndex 2, limit 25 and 25 items on this page
        // cover 50 + 25 = 75 items. A total of 80 then gives moreItems true, and a total of 75
        // gives false.
        long itemsInPreviousPages = pageOfFlows.getPageIndex() * pageOfFlows.getLimit();
        boolean moreItems = (itemsInPreviousPages + pageOfFlows.getItems().size()) < pageOfFlows.getTotal();
        return new PageOfItems(flows, MapperUtil.convert(pageOfFlows.getTotal()), moreItems);
    }
}
