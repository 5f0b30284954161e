/*
 * Runs a mixed-content search through the content exploration reader and turns the hits into a
 * page of domain items. getContent asks the capability service whether the user may query other
 * users. It then sanitizes the filters with that answer, truncates the paging, sanitizes the sort
 * clauses, and wraps them in a VizportalQuery inside a ContentExplorationQuery. Each hit is
 * populated through the shared content registration and mapped to an IMixedContentItem, and the
 * more-items flag comes from the page's index, limit and total. Owner-name facet counts go to
 * GetOwnerNamesWithCounts with the same reader and page truncator.
 */
package com.elverel.domain.content.mixed.search;

import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.mapper.SearchableMixedContentMapper;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MixedContentSearchService implements IMixedContentSearchService {

    private final IContentExplorationReader m_reader;
    private final IContentRegistration m_contentRegistration;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IUserCapabilityService m_userCapabilityService;

    /**
     * Initializes the MixedContent service with attributes for this service
     * @param reader - reader for running content exploration queries
     * @param vizportalPageTruncator - handles truncating and validating paging parameters
     * @param userCapabilityService - handles checking specific capabilities for a user
     */
    public MixedContentSearchService(IContentExplorationReader reader,
                                     VizportalPageTruncator vizportalPageTruncator,
                                     IUserCapabilityService userCapabilityService){
        this.m_reader = reader;
        this.m_vizportalPageTruncator = vizportalPageTruncator;
        // The registration is built once by reflection over the types package and reused to
        // populate every hit in every query.
        this.m_contentRegistration = ReflectionContentRegistrationFactory.create(new String[]{"com.vallalor.voltron.types"});
        this.m_userCapabilityService = userCapabilityService;
    }

    @Override
    public PageOfItems<IMixedContentItem> getContent(IAuthenticatedUser user, FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses, PagingParams pagingParams){
        // Both are declared before the try so the result can be used after it, outside the
        // exception wrapping.
        boolean canQueryOtherUsers;
        ContentCollectionPage<ContentResponse> pageOfContent;

        // Any exception from the capability check, the query building or the query run is rethrown
        // as SearchServiceClientException with UNEXPECTED_ERROR_OCCURRED. Failures while mapping
        // hits further down are not wrapped this way.
        try{
            // The answer is passed to FilterParamsSanitizer together with ContentType.CONTENT, so
            // the sanitized filters depend on this user's capability.
            canQueryOtherUsers = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());

            VizportalQuery vizportalQuery = new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.CONTENT, null, true, canQueryOtherUsers))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                    .build();

            ContentExplorationQuery contentExplorationQuery = new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .build();

            // The hits may be null, and that case is handled just after the try.
            pageOfContent = m_reader.runQuery(contentExplorationQuery).getHits();
        }
        catch(Exception ex){
            throw new SearchServiceClientException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, ex);
        }

        // If pageOfContent is null, return an empty PageOfItems object
        if(pageOfContent == null){
            // A null result gives an empty page with total 0 and no more items, not an error.
            return new PageOfItems<IMixedContentItem>(new ArrayList<IMixedContentItem>(), 0, false);
        }

        List<IMixedContentItem> contentList = new ArrayList<>();

        for (ContentResponse content : pageOfContent.getItems()) {
            // Hits are mapped in the order the reader returns them, each one typed through the
            // registration before the mapper turns it into a domain item.
            ISearchableContent searchableContent = content.populateContent(m_contentRegistration).getContent();
            IMixedContentItem contentItem = SearchableMixedContentMapper.map(searchableContent);
            contentList.add(contentItem);
        }

        boolean moreItems = hasMoreItems(pageOfContent);

        // The total is the count the query reported, converted by MapperUtil, not the size of this
        // page.
        return new PageOfItems<IMixedContentItem>(contentList, MapperUtil.convert(pageOfContent.getTotal()), moreItems);
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                              List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        // The helper gets the raw filter, sort and paging arguments; no capability check is done
        // here for this path.
        return GetOwnerNamesWithCounts.queryForMixedContent(user, m_reader, m_vizportalPageTruncator,
                filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Determines if there are more items based on the returned page of content
     * @param pageOfContent - the page of content returned by the query
     * @return - true if there are more items to be based on paging params, false otherwise
     */
    private boolean hasMoreItems(ContentCollectionPage<ContentResponse> pageOfContent){
        // Check if there are more items
        long currentIndex = (pageOfContent.getPageIndex() * pageOfContent.getLimit());
        // Example: page index 2, limit 10 and 10 items give currentIndex 20 and an end of 30. With
        // total 35 this is true; with total 30 it is false.
        boolean hasMoreItems = (currentIndex + pageOfContent.getItems().size()) < pageOfContent.getTotal();
        return hasMoreItems;
    }
}
