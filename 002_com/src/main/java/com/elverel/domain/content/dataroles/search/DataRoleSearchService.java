/*
 * Searches data roles through the content exploration reader and maps the results into the domain
 * page type. getDataRoles replaces a missing filter with an empty one, sanitizes the filter and
 * sort clauses, truncates the paging, and runs one query with the data-role field mapper. It then
 * turns each hit into an IDataRole through the reflection-based content registration and
 * SearchableDataRoleDomainMapper. getOwnerNamesWithCounts hands the same reader, truncator and
 * mapper to a shared owner-facet helper. All fields are set in the constructor and only read
 * afterwards.
 */
package com.elverel.domain.content.dataroles.search;

import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableDataRole;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistration;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataroles.DataRoleFieldMappers;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.search.mapper.SearchableDataRoleDomainMapper;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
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

import org.springframework.stereotype.Component;

@Component
public class DataRoleSearchService implements IDataRoleSearchService {

////////////////////////////////////////////////////////////////////////////////
// DECLARATIONS
////////////////////////////////////////////////////////////////////////////////

    private final IContentExplorationReader m_contentExplorationReader;
    private final IContentRegistration m_contentRegistration;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IUserCapabilityService m_userCapabilityService;

////////////////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////////////////

    public DataRoleSearchService(
            final IContentExplorationReader contentExplorationReader,
            final VizportalPageTruncator vizportalPageTruncator,
            final IUserCapabilityService userCapabilityService) {

        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
        // The registration is created here rather than injected, from the package named in the
        // string, and is what populateContent uses below to turn each raw hit into a typed object.
        m_contentRegistration = new ReflectionContentRegistration(new String[]{"com.vallalor.voltron.types"});
        m_userCapabilityService = userCapabilityService;
    }

    @Override
    public PageOfItems<IDataRole> getDataRoles(
            final IAuthenticatedUser user,
            FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams) {
        // A null filter, or a filter with null clauses, becomes an empty clause list so the
        // sanitizer always gets a usable FilterParams; a non-null filter with clauses is passed on
        // as given.
        if (filterParams == null || filterParams.clauses == null) {
            filterParams = new FilterParams(new ArrayList<>());
        }

        final ContentCollectionPage<ContentResponse> pageOfDataRoles;
        // Everything from the capability lookup through query building and execution sits in this
        // try, so any exception there is rethrown as a SearchServiceClientException with
        // SEARCH_SERVICE_ERROR and the original exception as its cause.
        try {
            // The capability answer is passed as the last sanitize argument, together with the
            // data-role content type.
            final boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            pageOfDataRoles = m_contentExplorationReader.runQuery(
                    new ContentExplorationQuery.Builder().
                            withVizportalQuery(
                                    new VizportalQuery.Builder().withUser(user).
                                            withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.DATAROLE, null, true, shouldRemoveUserField)).
                                            withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses)).
                                            withPagingParams(m_vizportalPageTruncator.truncate(pagingParams)).
                                            build()).
                            withContentTypeFieldMapper(DataRoleFieldMappers.MAPPER).
                            build()
            ).getHits();

        } catch (final Exception e) {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // When the reader returns no hits page, the result is an empty list with a total of 0 and
        // no further items.
        if (pageOfDataRoles == null) {
            return new PageOfItems<>(new ArrayList<IDataRole>(), 0, false);
        }

        final List<IDataRole> dataRoleList = new ArrayList<>();
        for (final ContentResponse content : pageOfDataRoles.getItems()) {
            // Each hit is cast to ISearchableDataRole, so a hit of any other content type ends the
            // call with a ClassCastException, which is raised outside the try block.
            final ISearchableDataRole searchableDataRole = (ISearchableDataRole) content.populateContent(m_contentRegistration).getContent();
            final IDataRole dataRole = SearchableDataRoleDomainMapper.map(searchableDataRole);
            dataRoleList.add(dataRole);
        }

        // Whether more items follow is worked out from the page position. With page index 2 and
        // limit 10 the offset is 20; 10 returned items and a total of 35 give 30 < 35, so true,
        // while a total of 30 gives false.
        final long currentIndex = pageOfDataRoles.getPageIndex() * pageOfDataRoles.getLimit();
        final boolean moreItems = currentIndex + pageOfDataRoles.getItems().size() < pageOfDataRoles.getTotal();
        return new PageOfItems<>(dataRoleList, MapperUtil.convert(pageOfDataRoles.getTotal()), moreItems);
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(final IAuthenticatedUser user,
                                                            final SearchIndexEntityType type,
                                                            final FilterParams filterParams,
                                                            final List<SortOrderClause> sortOrderClauses,
                                                            final PagingParams pagingParams) {
        // Owner-name facets reuse the same reader, page truncator and data-role field mapper as
        // getDataRoles, so both queries see data roles under the same paging cap.
        return GetOwnerNamesWithCounts
                .queryForType(user,
                        m_contentExplorationReader,
                        m_vizportalPageTruncator,
                        DataRoleFieldMappers.MAPPER,
                        filterParams,
                        sortOrderClauses,
                        pagingParams);
    }
}
