package com.elverel.domain.solr;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.solr.content.datasources.Datasource;
import com.elverel.domain.solr.content.datasources.UnifiedDataConnection;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve items to index.")
@Service
public class SearchService implements ISearchService {

    private Logger m_logger = LoggerFactory.getLogger(SearchService.class);
    private final ISolrReader m_solrReader;
    private final IUserService m_userService;
    private final CoreProperties m_unifiedDatasourceCoreProperties;

    @Override
    @Instrumented("service.search.getUnifiedDataConnectionsAsDatasources")
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // The grouped path collapses connections to one entry per datasource id.
        boolean groupResults = true;

        return getUnifiedDataConnections(user, filterParamsInitial, sortOrderClausesInitial, pagingParams, groupResults);
    }

    /**
     * Shared path for grouped and ungrouped unified-connection queries. The owner filter for
     * alerts is added before the branch, so both the grouped and ungrouped queries run with it.
     */
    private PageOfItems<IUnifiedDataConnection> getUnifiedDataConnections(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams, boolean groupResults) {
        // Add filter for alerts if user is NOT an admin.
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParamsInitial, true);

        // Grouped results return here. Only the ungrouped path reaches the per-document loop
        // below.
        if(groupResults) {
            // group the unified datasource results by datasource id
            return getUnifiedDatasourcesGroupedByDatasourceId(user, filterParamsInitial, sortOrderClausesInitial, pagingParams);
        }

        SolrDocumentList results = m_solrReader.query(
                this.m_unifiedDatasourceCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        m_logger.info("Solr document list: {}", results);

        List<IUnifiedDataConnection> uniqueResults = new ArrayList<IUnifiedDataConnection>();

        // Each Solr document becomes its own connection, with no grouping. Several connections
        // that share a datasource id each appear in the page.
        for (SolrDocument document : results) {
            UnifiedDataConnection connection = new UnifiedDataConnection(document);
            uniqueResults.add(connection);
        }

        // This overload takes the raw SolrDocumentList, unlike the grouped paths, which pass the
        // grouped result and the paging params.
        return this.createPageOfItems(results, uniqueResults);
    }

    /**
     * Both grouped entry points use this query, grouped on the datasource id field of the unified
     * datasource core. They differ only in the type each group document is wrapped in.
     */
    private ISolrReader.GroupedResult getUnifiedDatasourceDocumentListGroupedByDatasourceId(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> OrderByClausesInitial,
            PagingParams paginationParams) {
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());

        return m_solrReader.queryGroup(this.m_unifiedDatasourceCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                OrderByClausesInitial,
                paginationParams,
                groupedParams,
                false);
    }

    /**
     * Grouped query whose documents are wrapped as IDatasource.
     * getUnifiedDatasourcesGroupedByDatasourceId runs the same query but wraps them as
     * IUnifiedDataConnection.
     */
    private PageOfItems<IDatasource> getDatasourcesGroupedByDatasourceId(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> OrderByClausesInitial,
            PagingParams paginationParams) {
        ISolrReader.GroupedResult results = getUnifiedDatasourceDocumentListGroupedByDatasourceId(user, filterParamsInitial, OrderByClausesInitial, paginationParams);

        // The list comes back in the order of results.documents, one item per returned document.
        List<IDatasource> datasources = results.documents.stream().map(doc -> new Datasource(doc)).collect(Collectors.toList());

        // The page is built from the grouped result together with the requested paging params.
        return createPageOfItems(results, paginationParams, datasources);
    }

    private PageOfItems<IUnifiedDataConnection> getUnifiedDatasourcesGroupedByDatasourceId(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> OrderByClausesInitial,
            PagingParams paginationParams) {
        ISolrReader.GroupedResult results = getUnifiedDatasourceDocumentListGroupedByDatasourceId(user, filterParamsInitial, OrderByClausesInitial, paginationParams);

        List<IUnifiedDataConnection> datasources = results.documents.stream().map(doc -> new UnifiedDataConnection(doc)).collect(Collectors.toList());

        return createPageOfItems(results, paginationParams, datasources);
    }

    @Override
    @Instrumented("service.search.getDatasources")
    public PageOfItems<IDatasource> getDatasources(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        return getDatasourcesGroupedByDatasourceId(user, filterParamsInitial, sortOrderClausesInitial, pagingParams);
    }

    @Override
    @Instrumented("service.search.getDataConnections")
    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // The ungrouped path returns one entry per unified connection document, so a datasource
        // with several connections contributes several entries.
        boolean groupResults = false;

        return getUnifiedDataConnections(user, filterParamsInitial, sortOrderClausesInitial, pagingParams, groupResults);
    }

    @Override
    @Instrumented("service.search.getSystemUsers")
    public PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        SolrDocumentList results = m_solrReader.query(
                this.m_contentCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<ISystemUserSearchResult> systemUserSearchResults = new ArrayList<ISystemUserSearchResult>();

        for (SolrDocument document : results) {
            SystemUserSearchResult systemUserSearchResult = new SystemUserSearchResult(document);
            systemUserSearchResults.add(systemUserSearchResult);
        }

        return this.createPageOfItems(results, systemUserSearchResults);
    }

    @Override
    @Instrumented("service.search.getUsers")
    public PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams,
            boolean includeGuestIfEnabled) {
        SolrDocumentList results = m_solrReader.query(
                this.m_userCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<IUserSearchResult> resultList = new ArrayList<IUserSearchResult>();

        for (SolrDocument document : results) {
            UserSearchResult userSearchResult = new UserSearchResult(document);
            resultList.add(userSearchResult);
        }

        // The guest user is added only when the caller asks for it. The call runs after the Solr
        // hits are wrapped and receives the filter params as well as the list.
        if (includeGuestIfEnabled) {
            this.addGuestUserIfEnabled(filterParamsInitial, resultList);
        }

        return this.createPageOfItems(results, resultList);
    }

    @Override
    @Instrumented("service.search.getUserNames")
    public PageOfItems<IPrincipalName> getUserNames(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Same query, core and result type as getPrincipalNames.
        return getPrincipalNames(user, filterParamsInitial, sortOrderClausesInitial, pagingParams);
    }

    @Override
    @Instrumented("service.search.getPrincipalNames")
    public PageOfItems<IPrincipalName> getPrincipalNames(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        SolrDocumentList results = m_solrReader.query(
                this.m_principalNameCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<IPrincipalName> resultList = new ArrayList<IPrincipalName>();

        for (SolrDocument document : results) {
            PrincipalName principalSearchResult = new PrincipalName(document);
            resultList.add(principalSearchResult);
        }

        return this.createPageOfItems(results, resultList);
    }

    @Override
    @Instrumented("service.search.getGroups")
    public PageOfItems<IGroupSearchResult> getGroups(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        SolrDocumentList results = m_solrReader.query(
                this.m_groupCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<IGroupSearchResult> resultList = new ArrayList<IGroupSearchResult>();

        for (SolrDocument document : results) {
            GroupSearchResult groupSearchResult = new GroupSearchResult(document);
            resultList.add(groupSearchResult);
        }

        return this.createPageOfItems(results, resultList);
    }

    @Override
    @Instrumented("service.search.getFavorites")
    public PageOfItems<IFavorite> getFavorites(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Favorites are scoped by the caller's own user params. The sort clauses are sanitized for
        // the caller before the query.
        return getFavoritesHelper(this.createUserParams(user), filterParamsInitial,
                getSanitizedSortOrderClausesForContent(sortOrderClausesInitial, user),
                pagingParams);
    }

    @Override
    public PageOfItems<IFavorite> getFavoritesForUser(IAuthenticatedUser authUser,
            int filterUserId,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {

        // Make sure the caller can see the user's favorites.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userService.getUserForId(authUser, filterUserId);
        });

        // The user params are built from both the caller and the target user. This line is reached
        // only if the visibility check above returns a user.
        ISolrReader.UserParams userParams = this.createUserParams(authUser, user);

        // The sort clauses are sanitized for the authenticated caller, not for the user whose
        // favorites are listed.
        return getFavoritesHelper(userParams, filterParamsInitial,
                getSanitizedSortOrderClausesForContent(sortOrderClausesInitial, authUser),
                pagingParams);
    }

}
