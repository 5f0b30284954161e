package com.elverel.domain.solr;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.favorites.Favorite;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainSearchResult;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.solr.Core;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.stereotype.Service;

@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve items to index.")
@Service
public class SearchService implements ISearchService
{
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IndexBuilder m_indexBuilder;
    private final ISolrConnection m_connection;
    private final ISolrConnection m_readWriteConnection;
    private final ISolrReader m_solrReader;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final CorePropertiesFactory m_corePropertiesFactory;

    private PageOfItems<IFavorite> getFavoritesHelper(ISolrReader.UserParams userParams, FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        // Any clause on "position" (case-insensitive) makes the whole list collapse to the single
        // fixed position clause below, so other sort clauses and the caller's own direction for
        // position are dropped.
        SortOrderClause positionClause = sortOrderClauses == null ? null
            : sortOrderClauses.stream().filter(c -> c.fieldShortName.equalsIgnoreCase("position")).findFirst().orElse(null);
        // Without a sort order, or when sorting by position, favorites are ordered by position
        if (sortOrderClauses == null || sortOrderClauses.isEmpty() || positionClause != null)
        {
            sortOrderClauses = Lists.newArrayList(new SortOrderClause("position", true));
        }
        // Results come back in the order the reader returns them, and each document becomes one
        // Favorite, so the page keeps that order.
        SolrDocumentList documentList = this.m_solrReader.getFavoritesForUser(userParams, filterParams, sortOrderClauses, pagingParams);
        List<IFavorite> favorites = new ArrayList<>();
        for (SolrDocument document : documentList)
        {
            favorites.add(new Favorite(document));
        }
        return this.createPageOfItems(documentList, favorites);
    }

    @Instrumented("service.search.getDataConnectionTypes")
    public PageOfItems<String> getDataConnectionTypes(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        // Permission data comes from the caller, but group lookup runs as the site's service
        // process user.
        ISolrReader.UserParams userParams = this.createUserParams(user);
        this.addLanguageFilter(user, filterParams);

        // Every distinct value is returned as one page, so the total equals the list size and
        // there are never more results. The paging and sort arguments are not used.
        List<String> dataConnectionTypes = this.m_solrReader.getDistinctFieldValuesForNonIntField(
            Core.UNIFIED_DATASOURCE, UnifiedDatasourceDocumentFields.DATASOURCE_TYPE.getName(), userParams, filterParams);

        return new PageOfItems<>(dataConnectionTypes, dataConnectionTypes.size(), false);
    }
    @Instrumented("service.search.getDistinctWorkbookPublishers")
    public PageOfItems<Integer> getDistinctWorkbookPublishers(IAuthenticatedUser user, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        ISolrReader.UserParams userParams = this.createUserParams(user);
        // The empty filter means only the user's own access limits narrow the publisher ids.
        FilterParams filterParams = new FilterParams(new ArrayList<FilterClause>());

        Set<Integer> workbookPublishers = this.m_solrReader.getDistinctFieldValues(
            this.m_corePropertiesFactory.getProperties(Core.UNIFIED_WORKBOOK), "ownerId", userParams, filterParams);
        List<Integer> workbookPublisherIds = new ArrayList<>(workbookPublishers);

        return new PageOfItems<>(workbookPublisherIds, workbookPublisherIds.size(), false);
    }


    @Instrumented("service.search.getSiteNamesForUser")
    public PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        ISolrReader.UserParams userParams = this.createUserParams(user);
        ISolrReader.GroupedResult groupedResult = this.m_solrReader.getSiteNamesForUser(userParams, filterParams, sortOrderClauses, pagingParams);

        List<ISiteSearchResult> results = new ArrayList<>();
        // Result order follows the map's iteration order, not the order of the sort clauses.
        for(Map.Entry<String, Integer> siteResultEntry : groupedResult.groupsToCounts.entrySet())
        {
            results.add(new SiteSearchResult().setSiteName(siteResultEntry.getKey()).setCount(siteResultEntry.getValue()));
        }

        return this.createPageOfItems(groupedResult, pagingParams, results);
    }
    @Instrumented("service.search.getDomains")
    public PageOfItems<IDomainSearchResult> getDomains(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        ISolrReader.UserParams userParams = this.createUserParams(user);
        ISolrReader.GroupedResult groupedResult = this.m_solrReader.getDomains(userParams, filterParams, sortOrderClauses, pagingParams);

        List<IDomainSearchResult> results = new ArrayList<>();
        for(Map.Entry<String, Integer> siteResultEntry : groupedResult.groupsToCounts.entrySet())
        {
            results.add(new DomainSearchResult().setDomainName(siteResultEntry.getKey()).setCount(siteResultEntry.getValue()));
        }

        return this.createPageOfItems(groupedResult, pagingParams, results);
    }

    @Instrumented("service.search.notifyPendingItemsAsync")
    public void notifyPendingItemsAsync(IAuthenticatedUser user, Collection<IPendingSearchUpdate> pendingWork)
    {
        // Items are queued first so that apply can pick them up for this user.
        this.m_indexBuilder.putPendingItems(pendingWork);
        this.m_indexBuilder.apply(user);
    }

    @Instrumented("service.search.process")
    public void process(IAuthenticatedUser user, IPendingSearchUpdate pendingItem)
    {
        // Passing the count just queued to apply ties it to this single item.
        int putSize = this.m_indexBuilder.putPendingItems(Arrays.asList(pendingItem));
        this.m_indexBuilder.apply(user, putSize);
    }

    @Instrumented("service.search.ping")
    public boolean ping()
    {
        boolean solrConnected = m_connection.ping();
        return solrConnected;
    }

    public List<String> getUnavailableCores()
    {
        return m_connection.getUnavailableCores();
    }

    @Instrumented("service.search.pingHost")
    public boolean ping(String host, int port)
    {
        return m_connection.ping(host, port);
    }

    /**
     * Adds a clause for the user's language to the filter params, unless they already filter on language.
     */
    void addLanguageFilter(IAuthenticatedUser user, FilterParams params)
    {
        // The caller's filterParams is changed in place. An existing language clause, in any
        // letter case, is always kept, and the user's language is then not added.
        for (FilterClause f : params.clauses)
        {
            if ("language".equalsIgnoreCase(f.fieldShortName))
            {
                return;
            }
        }

        params.clauses.add(new FilterClause(
            "language",
            FilterClause.Operator.EQUALS,
            m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId())
        ));
    }

    private ISolrReader.UserParams createUserParams(IAuthenticatedUser processUser, IUser user)
    {
        // Groups are read as the process user, so the caller's own visibility of groups does not
        // limit the list. Each group id is added once per group returned.
        List<? extends IGroup> userGroups =
            CheckedExceptionHandler.wrapUserVisibilityException(() -> this.m_groupService.getGroupsForUser(processUser, user.getId()));
        List<Integer> groupIds = new ArrayList<>(userGroups.size());
        for (IGroup g : userGroups)
        {
            groupIds.add(g.getId());
        }

        SystemUserId systemUserId = user.getSystemUser().getSystemUserId();
        return new ISolrReader.UserParams(user.getId(), systemUserId, user.getSiteId(), user.isSystemAdmin(), user.isSiteAdmin(), groupIds,
            this.m_userService.getLanguageForSystemUser(systemUserId));
    }

    @VisibleForTesting
    ISolrReader.UserParams createUserParams(IAuthenticatedUser authenticatedUser)
    {
        // The process user is resolved for the caller's site, so the group lookup stays within
        // that site.
        IAuthenticatedUser processUser =
            this.m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        return this.createUserParams(processUser, authenticatedUser.getUser());
    }

    private <T> PageOfItems<T> createPageOfItems(SolrDocumentList docs, List<T> items)
    {
        // Counts from the result's own start offset, e.g. start 20, 10 documents and 35 found
        // gives 30 < 35, so more results remain. The found count is narrowed to int for the page
        // total.
        boolean hasMoreResults = docs.getStart() + docs.size() < docs.getNumFound();
        return new PageOfItems<>(items, (int) docs.getNumFound(), hasMoreResults);
    }

    private <T> PageOfItems<T> createPageOfItems(ISolrReader.GroupedResult result, PagingParams pagingParams, List<T> items)
    {
        // Uses the requested start index plus the groups returned, e.g. start 0, 10 groups and a
        // total of 12 gives 10 < 12, so more results remain.
        boolean hasMoreResults = pagingParams.startIndex + result.groupsToCounts.size() < result.totalCount;
        return new PageOfItems<>(items, result.totalCount, hasMoreResults);
    }

    /**
     * Adds a filter on user if they're dealing with an alert and not an admin (
     * so that people can only filter for their own alerts)
     */
    public void addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(IAuthenticatedUser user,
        FilterParams filterParams, boolean shouldFilterOnExtractRefresh)
    {
        if (filterParams == null)
        {
            return;
        }
        // Clauses appended inside this loop go after index i, so set(i) below still replaces the
        // hasAlert clause itself. The break stops the loop after the first hasAlert clause, so
        // later ones are left as they are and the appended clauses are never revisited.
        for (int i = 0; i < filterParams.clauses.size(); i++)
        {
            FilterClause filterClause = filterParams.clauses.get(i);
            if (filterClause.fieldShortName != null && filterClause.fieldShortName.equals("hasAlert"))
            {
                // this property limits the number of days an alert appears on some ones alerts page if they set it up before that
                FilterClause timeCappedFilterParams = this.getTimeCappedFilterClauseForAlerts();
                filterParams.clauses.add(timeCappedFilterParams);

                // System and site admins get no owner clause, so they can see every owner's
                // alerts.
                if (!user.isSystemAdmin() && !user.isSiteAdmin())
                {
                    String userId = Integer.toString(user.getUserId());
                    filterParams.clauses.add(new FilterClause("ownerId", FilterClause.Operator.EQUALS, userId));
                }

                // A MATCHES clause on hasAlert is kept unchanged. Any other operator is widened to
                // IN over the searchable alert types.
                if (shouldFilterOnExtractRefresh && !filterClause.operator.equals(FilterClause.Operator.MATCHES))
                {
                    filterParams.clauses.set(i, new FilterClause(
                        "hasAlert",
                        FilterClause.Operator.IN,
                        IExtractRefreshAlertService.AlertDependenceType.searchableAlertTypes()));
                }
                break;
            }
        }
    }

    private FilterClause getTimeCappedFilterClauseForAlerts()
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar calendar = Calendar.getInstance();
        // The configured day count is subtracted from the current time, e.g. 30 gives a cutoff 30
        // days before now. Only alerts created at or after the cutoff pass the filter.
        calendar.add(Calendar.DATE, -1 * this.m_app.getInt("wgserver.alerts.observed_days"));
        Date observedAgo = calendar.getTime();
        return new FilterClause("alertCreatedAt", FilterClause.Operator.GREATER_THAN_OR_EQUALS, dateFormatter.format(observedAgo).toString());
    }

    private List<SortOrderClause> getSanitizedSortOrderClausesForContent(List<SortOrderClause> sortOrderClauses, IAuthenticatedUser user)
    {
        if (sortOrderClauses == null)
        {
            return null;
        }
        List<SortOrderClause> sanitizedSortOrderClauses = new ArrayList<SortOrderClause>();
        for (SortOrderClause sortOrderClause : sortOrderClauses)
        {
            if (sortOrderClause.fieldShortName.equals("ownerName") &&
                !this.m_authorizationService.canUserQueryOtherUsers(user))
            {
                continue;
            }
            sanitizedSortOrderClauses.add(sortOrderClause);
        }

        return sanitizedSortOrderClauses;
    }

    public void recycleReadWriteConnections()
    {
        // Only the read-write connection is recycled. The connection used for pings and core
        // status is left as it is.
        this.m_readWriteConnection.recycle();
    }

    @Override
    @Deprecated
	public Set<Integer> getPublishedDataSourceIdsForDataConnections(IAuthenticatedUser user, Collection<Integer> connectionIds)
	{
        // Only a service process user may call this. Anyone else gets PermissionDeniedException
        // before any query runs.
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user is allowed to call this method");
        }

        // Connection ids are turned into strings for the IN clause on the datasource id field.
        List<String> dataConnectionIdsAsStrings = connectionIds.stream().map(x -> x.toString()).collect(Collectors.toList());

        ISolrReader.UserParams userParams = this.createUserParams(user);
        FilterClause idFilterClause = new FilterClause(
            UnifiedDatasourceDocumentFields.ID.getName(), FilterClause.Operator.IN, dataConnectionIdsAsStrings);
        FilterClause publishedFilterClause = new FilterClause(
            PublicField.IS_PUBLISHED.getName(), FilterClause.Operator.EQUALS, "true");
        // Both clauses must match, so only published datasources among the given ids are counted.
        // The result is their distinct datasource ids.
        FilterParams filterParams =  new FilterParams(Lists.newArrayList(idFilterClause, publishedFilterClause));

        return m_solrReader.getDistinctFieldValues(this.m_corePropertiesFactory.getProperties(Core.UNIFIED_DATASOURCE), UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName(), userParams, filterParams);
	}


}
