package com.elverel.domain.solr;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.site.SiteSearchResult;
import com.elverel.domain.solr.user.GroupSearchResult;
import com.elverel.domain.solr.user.PrincipalSearchResult;
import com.elverel.domain.solr.user.SystemUserSearchResult;
import com.elverel.domain.solr.user.UserPrincipalSearchResult;
import com.elverel.domain.solr.user.UserSearchResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.stereotype.Service;

/**
 * This class answers search, count and statistics queries by delegating to the Solr reader, and
 * queues index updates. The annotation's justification records that the index builder calls into
 * user and content services.
 */
@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve items to index.")
@Service
public class SearchService implements ISearchService {
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final ISolrConnection m_connection;
    private final ISolrReader m_solrReader;
    private final ISolrPendingQueueProcessor m_solrPendingQueueProcessor;
    /**
     * Each CoreProperties value is passed as the first argument of a reader call and selects the
     * core that the call queries.
     */
    private final CoreProperties m_workbookCoreProperties;
    private final CoreProperties m_unifiedDatasourceCoreProperties;
    private final CoreProperties m_systemUserCoreProperties;
    private final CoreProperties m_userCoreProperties;
    private final CoreProperties m_principalsCoreProperties;
    private final CoreProperties m_groupCoreProperties;

    @Override
    public PageOfItems<IFavorite> getFavorites(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Sort clauses are sanitized against the user before the query runs, as in getDatasources
        // and getDataConnections.
        return getFavoritesHelper(createUserParams(authUser), filterParams,
                getSanitizedSortOrderClausesForContent(sortOrderClauses, authUser), pagingParams);
    }

    @Override
    public Map<String, Long> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser authUser,
                            FilterParams filterParams) {

        ISolrReader.UserParams userParams = createUserParams(authUser);

        // Results here are grouped by datasource id. getConnectionTypeToDataConnectionCountMap
        // below passes no grouping.
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());

        return this.m_solrReader.getConnectionTypeCountsGroup(this.m_unifiedDatasourceCoreProperties, userParams, filterParams, groupedParams);
    }

    @Override
    public Map<String, Long> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser authUser, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(authUser);

        return this.m_solrReader.getConnectionTypeCounts(this.m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    @Override
    public Map<Integer, Long> getProjectIdToDataConnectionCountMap(IAuthenticatedUser authUser, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(authUser);

        return this.m_solrReader.getProjectsContentsCounts(this.m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    @Override
    public Map<String, Long> getTagToDataConnectionCountMap(IAuthenticatedUser authUser, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(authUser);

        return this.m_solrReader.getTaggedCounts(this.m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    @Override
    public Map<String, Long> getMaxStatsMap(IAuthenticatedUser authUser, FilterParams filterParams, ContentType contentType, Collection<String> statisticsParams) {
        ISolrReader.UserParams userParams = createUserParams(authUser);

        // A null contentType throws NullPointerException at this switch. Types other than the five
        // listed are rejected with InvalidParameterException. Only the VIEW branch does not
        // receive authUser.
        switch (contentType) {
            case VIEW:
                return getMaxStatsMapForViews(userParams, filterParams, statisticsParams);
            case WORKBOOK:
                return getMaxStatsMapForWorkbooks(authUser, userParams, filterParams, statisticsParams);
            case DATASOURCE:
                return getMaxStatsMapForUnifiedDatasources(authUser, userParams, filterParams, statisticsParams);
            case FLOW:
                return getMaxStatsMapForFlows(authUser, userParams, filterParams, statisticsParams);
            case METRIC:
                return getMaxStatsMapForMetrics(authUser, userParams, filterParams, statisticsParams);
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, String.format("%s does not support max statistics", contentType));
        }
    }

    @Override
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // The final flag passed to getUnifiedDataConnections is true here and false in
        // getDataConnections.
        return getUnifiedDataConnections(authUser, filterParams, sortOrderClauses, pagingParams, true);
    }

    @Override
    public PageOfItems<IDatasource> getDatasources(IAuthenticatedUser authUser, FilterParams filterParamsInitial, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // The caller's clauses are copied into a new list, so the caller's FilterParams is left
        // unchanged. A null input yields a filter that holds only the published clause.
        List<FilterClause> filterClauseList = new ArrayList<>();

        if (filterParamsInitial != null) {
            for (FilterClause filterClause : filterParamsInitial.clauses) {
                filterClauseList.add(filterClause);
            }
        }

        // Only include published data sources
        filterClauseList.add(new FilterClause("isPublished",
                FilterClause.Operator.EQUALS, String.valueOf(true)));

        // The published-only clause is appended last, after all the caller's clauses.
        FilterParams filterParams = new FilterParams(true, filterClauseList);

        return getDatasourcesGroupedByDatasourceId(authUser, filterParams, getSanitizedSortOrderClausesForContent(sortOrderClauses, authUser), pagingParams);
    }

    @Override
    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser authUser, FilterParams filterParamsInitial, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return getUnifiedDataConnections(authUser, filterParamsInitial, getSanitizedSortOrderClausesForContent(sortOrderClauses, authUser), pagingParams, false);
    }

    @Override
    public PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser authUser,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        addLanguageFilter(authUser, filterParams);
        SolrDocumentList pagedList = this.m_solrReader.query(this.m_systemUserCoreProperties,
                createUserParams(authUser), filterParams, sortOrderClauses, pagingParams);
        List<ISystemUserSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            searchResults.add(new SystemUserSearchResult(doc));
        }

        return createPageOfItems(pagedList, searchResults);
    }

    @Override
    public PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser authUser, FilterParams filterParams,
                                                   List<SortOrderClause> sortOrderClauses,
                                                   PagingParams pagingParams,
                                                   boolean includeGuestIfEnabled) {

        // A null filter is replaced with an empty one so that a clause can be appended below.
        if (filterParams == null) {
            filterParams = new FilterParams(true, new ArrayList<FilterClause>());
        }
        // The caller's clause list is modified in place: the excludeGuest clause is added to the
        // FilterParams that was passed in. The language filter is added only when guests may be
        // included, so a guest-excluding query carries no language filter from here.
        if (!includeGuestIfEnabled) {
            filterParams.clauses.add(
                    new FilterClause("excludeGuest",
                            FilterClause.Operator.EQUALS, String.valueOf(true)));
        } else {
            addLanguageFilter(authUser, filterParams);
        }

        SolrDocumentList pagedList = this.m_solrReader.query(this.m_userCoreProperties,
                createUserParams(authUser), filterParams, sortOrderClauses, pagingParams);

        List<IUserSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            searchResults.add(new UserSearchResult(doc));
        }

        return createPageOfItems(pagedList, searchResults);
    }

    @Override
    public PageOfItems<IUserPrincipalSearchResult> getUserNames(IAuthenticatedUser authUser,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        addLanguageFilter(authUser, filterParams);
        // Names are read from the same user core that getUsers queries, through queryNames instead
        // of query.
        SolrDocumentList pagedList = this.m_solrReader.queryNames(this.m_userCoreProperties, createUserParams(authUser),
                                                filterParams, sortOrderClauses, pagingParams);

        List<IUserPrincipalSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            searchResults.add(new UserPrincipalSearchResult(doc));
        }

        return createPageOfItems(pagedList, searchResults);
    }

    @Override
    public PageOfItems<IPrincipalSearchResult> getPrincipalNames(IAuthenticatedUser authUser,
                                                                 FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                                                 PagingParams pagingParams) {

        addLanguageFilter(authUser, filterParams);
        SolrDocumentList pagedList = this.m_solrReader.queryNames(this.m_principalsCoreProperties, createUserParams(authUser), filterParams, sortOrderClauses, pagingParams);
        List<IPrincipalSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            searchResults.add(new PrincipalSearchResult(doc));
        }
        return createPageOfItems(pagedList, searchResults);
    }

    @Override
    public PageOfItems<IGroupSearchResult> getGroups(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        addLanguageFilter(authUser, filterParams);
        SolrDocumentList pagedList = this.m_solrReader.query(this.m_groupCoreProperties, createUserParams(authUser), filterParams, sortOrderClauses, pagingParams);

        List<IGroupSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            GroupSearchResult sr = new GroupSearchResult(doc);
            String domainName = sr.getDomainName();
            String groupName = sr.getName();
            // Each result gets a fully qualified name built by the group service from its domain
            // and group name. This is one call per document on the page.
            String fullyQualifiedName = this.m_groupService.constructFullyQualifiedName(domainName, groupName);
            sr.setFullyQualifiedName(fullyQualifiedName);
            searchResults.add(sr);
        }

        return createPageOfItems(pagedList, searchResults);
    }

    @Override
    public PageOfItems<String> getDataConnectionTypes(IAuthenticatedUser authUser,
                                  FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                  PagingParams pagingParams) {

        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getName());

        ISolrReader.GroupedResult groupedResult = this.m_solrReader.queryGroup(this.m_unifiedDatasourceCoreProperties, createUserParams(authUser),
                filterParams, sortOrderClauses, pagingParams, groupedParams, true);

        // Only the group keys are kept, one per distinct connection type. The per-type counts are
        // dropped.
        List<String> items = groupedResult.groupsToCounts.keySet().stream().collect(Collectors.toList());

        return createPageOfItems(groupedResult, pagingParams, items);
    }

    @Override
    public PageOfItems<Integer> getDistinctWorkbookPublishers(
            IAuthenticatedUser authUser, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        // 'ownerId' is the id of the publisher.
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(WorkbookDocumentFields.OWNER_ID.getName());

        // No filter is passed, so every workbook visible to the user is grouped by owner id, one
        // group per distinct publisher.
        ISolrReader.GroupedResult groupedResult = this.m_solrReader.queryGroup(this.m_workbookCoreProperties,
                createUserParams(authUser), null, sortOrderClauses, pagingParams, groupedParams, true);

        // Convert Strings in groupsToCounts to Integers.
        List<Integer> items = new ArrayList<>();
        // Group keys come back as strings. Each is parsed as an owner id, e.g. "42" becomes 42. A
        // non-numeric key would make Integer.valueOf throw NumberFormatException.
        for (String groupEntry : groupedResult.groupsToCounts.keySet()) {
            items.add(Integer.valueOf(groupEntry));
        }

        return createPageOfItems(groupedResult, pagingParams, items);
    }

    @Override
    public PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser authUser,
                                                               FilterParams filterParams,
                                                               List<SortOrderClause> sortOrderClauses,
                                                               PagingParams pagingParams) {
        // No CoreProperties is passed; the reader chooses what to query for sites from the user
        // parameters.
        SolrDocumentList pagedList = this.m_solrReader.getSitesForUser(createUserParams(authUser), filterParams,
                sortOrderClauses, pagingParams);
        List<ISiteSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            searchResults.add(new SiteSearchResult(doc));
        }
        return createPageOfItems(pagedList, searchResults);
    }

    @Override
    public PageOfItems<IDomainName> getDomains(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // This always throws, and NoSuchFieldError is an Error rather than an Exception, so
        // handlers that catch Exception will not intercept it.
        throw new NoSuchFieldError("The Domain core has been removed");
    }

    @Override
    public void notifyPendingItemsAsync(IAuthenticatedUser authUser, Collection<IPendingSearchUpdate> pendingWork) {
        // This call must be made by an authenticated service.
        if (!this.m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "The user is not permitted to call this method");
        }
        // Items are enqueued one at a time in iteration order. A failure part way through leaves
        // the earlier items already queued.
        for (IPendingSearchUpdate pendingWorkItem : pendingWork) {
            this.m_solrPendingQueueProcessor.enqueue(authUser, pendingWorkItem);
        }
    }

}
