/*
 * Lists the owners of matching content, each with the number of matching items they own, as a page
 * of FacetResult. Both public entry points go through query, which builds and sanitizes the
 * search, collapses hits on owner id so each returned hit stands for one owner, and runs it.
 * facetsFromResults then reads the owner from each hit's populated content object and the item
 * count from its collapse count. The static field set and content registration are shared by every
 * call.
 */
package com.elverel.domain.content.search;

import com.google.common.collect.Sets;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;
import com.vallalor.contentexploration.client.data.Collapse;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FacetField;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GetOwnerNamesWithCounts {

    private static final String OWNER_NAME = "ownerName";
    /**
     * Fields passed to prepareQuery for each hit: the owner id and the owner name.
     */
    private static Set<String> s_ownerFields = Sets.newHashSet(FacetField.OWNERID.toString(), OWNER_NAME);
    /**
     * Registry used to turn each hit into its typed content object, which is where the owner
     * accessors are.
     */
    private static IContentRegistration s_contentRegistration = ReflectionContentRegistrationFactory.create("com.vallalor.voltron.types");

    public static PageOfItems<FacetResult> queryForType(
            IAuthenticatedUser user, IContentExplorationReader reader,
            VizportalPageTruncator vizportalPageTruncator,
            ContentTypeFieldMapper contentTypeFieldMapper,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams) {
        // Passing the type's mapper limits the search to that content type.
        return query(user, reader, vizportalPageTruncator, filterParams, sortOrderClauses, pagingParams, contentTypeFieldMapper);
    }

    public static PageOfItems<FacetResult> queryForMixedContent(
            IAuthenticatedUser user, IContentExplorationReader reader,
            VizportalPageTruncator vizportalPageTruncator,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams) {
        // A null mapper makes query use ContentType.CONTENT when sanitizing, so owners are counted
        // across content types.
        return query(user, reader, vizportalPageTruncator, filterParams, sortOrderClauses, pagingParams, null);
    }

    private static PageOfItems<FacetResult> query(
              IAuthenticatedUser user, IContentExplorationReader reader,
              VizportalPageTruncator vizportalPageTruncator, FilterParams filterParams,
              List<SortOrderClause> sortOrderClauses, PagingParams pagingParams,
              ContentTypeFieldMapper contentTypeFieldMapper) {
        BrowseResults results;
        try {
            // A clause with no field name and the MATCHES operator is a free-text search; this
            // flag changes how the sanitizer treats the filters.
            boolean isContentSearch = filterParams.clauses.stream().anyMatch(clause -> clause.fieldShortName == null &&
                    clause.operator == FilterClause.Operator.MATCHES);
            ContentType contentType = contentTypeFieldMapper == null ? ContentType.CONTENT : contentTypeFieldMapper.getContentType();
            VizportalQuery vizportalQuery = new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, contentType, null, isContentSearch, true))
                    .withPagingParams(vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                    .build();
            ContentExplorationQuery query = new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(contentTypeFieldMapper)
                    .build();
            Browse browse = reader.prepareQuery(query, s_ownerFields);
            // Collapsing on owner id merges all hits that share an owner into one hit whose
            // collapse count is the number of merged items.
            browse.setCollapse(new Collapse(FacetField.OWNERID.toString()));
            results = reader.processQuery(browse, user);
        } catch (Exception e) {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        return facetsFromResults(results);
    }

    private static PageOfItems<FacetResult> facetsFromResults(BrowseResults results) {
        List<FacetResult> facetResultList = new ArrayList<FacetResult>();
        ContentCollectionPage<ContentResponse> pageOfContent =  results.getHits();

        for (ContentResponse content : pageOfContent.getItems()) {
            Long ownerCount = content.getCollapseCount();
            // the getOwnerName method lives on the voltron object so we need to grab that
            ISearchableContent searchableContent = content.populateContent(s_contentRegistration).getContent();
            // Hits whose content is not owned content are skipped, so the list can be shorter than
            // the page while the total still counts them.
            if (searchableContent instanceof IOwnedContent) {
                IOwnedContent ownedContent = (IOwnedContent) searchableContent;
                // The (int)(long) casts unbox the Long values and narrow them to int, so the boxed
                // values must not be null.
                FacetResult facetResult = new FacetResult((int)(long)ownedContent.getOwnerId(), ownedContent.getOwnerName(), (int)(long)ownerCount);
                facetResultList.add(facetResult);
            }

        }
        boolean moreItems = hasMoreItems(pageOfContent);
        // The total comes from the search hits after collapsing, converted by MapperUtil.
        return new PageOfItems<FacetResult>(facetResultList, MapperUtil.convert(pageOfContent.getTotal()), moreItems);
    }

    private static boolean hasMoreItems(ContentCollectionPage<ContentResponse> pageOfContent) {
        // Items before this page are page index times limit; for page index 2 and limit 20 that is
        // 40.
        long currentIndex = pageOfContent.getPageIndex() * pageOfContent.getLimit();

        // Continuing the example, 40 plus 20 items on the page is 60, which is under a total of
        // 65, so more items exist; with a total of 60 there are none.
        boolean hasMoreItems = (currentIndex + pageOfContent.getItems().size()) < pageOfContent.getTotal();
        return hasMoreItems;
    }

}
