/*
 * Exposes database, table and column catalog operations as remoted web client methods, each gated
 * by the ExternalContent feature flag and instrumented under its own name. Single-item write
 * methods turn the payload's string id into an int with UtilMethods.fromString and delegate to
 * IDatabaseService, while batch methods pass the raw id list to ForEachTargetById and return its
 * batched result. Action lookups rekey the service's ContentAction map by string for the client.
 * The two list methods search content for one page of items, look up that page's luids in the
 * metadata API, build view models through WebClientCommon, and add container view models when the
 * projects feature is enabled for the user.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.MetadataApiClient;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContainerViewModel;
import com.elverel.api.webclient.viewmodels.DatabaseListViewModel;
import com.elverel.api.webclient.viewmodels.DatabaseViewModel;
import com.elverel.api.webclient.viewmodels.TableListViewModel;
import com.elverel.api.webclient.viewmodels.TableViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no per-request state: every field is final and set in the constructor, and the caller's
 * identity arrives as the user argument of each method.
 */
@ApiRegistry(teamAlias = "datacatalogteam")
@WebClientApiMethodCollection
public class WebClientDatabaseAppService
{
    /**
     * Used only by getDatabases and getTables, which log counts at each stage together with the
     * user and site ids.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WebClientDatabaseAppService.class);

    /**
     * Every remoted method here goes through this service: descriptions, contacts, deletes, action
     * lookups and both content searches.
     */
    private final IDatabaseService m_databaseService;
    /**
     * Builds the database, table and container view models for the two list methods.
     */
    private final WebClientCommon m_webClientCommon;
    /**
     * Resolves the luids of a search page into metadata API nodes; the list methods call it only
     * when the page is non-empty.
     */
    private final MetadataApiClient m_metadataApiClient;
    private final IAppConfig m_appConfig;
    /**
     * Checked per user in the list methods to decide whether container view models are added to
     * the response.
     */
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    public WebClientDatabaseAppService(
            IDatabaseService databaseService,
            WebClientCommon webClientCommon,
            MetadataApiClient metadataApiClient,
            IAppConfig appConfig,
            IDatabaseServiceFeatures databaseServiceFeatures)
    {
        m_databaseService = databaseService;
        m_webClientCommon = webClientCommon;
        m_metadataApiClient = metadataApiClient;
        m_appConfig = appConfig;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.setDatabaseDescription")
    public void setDatabaseDescription(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String id,
            @PayloadParameter(value = "description", required = false) String description)
    {
        // The payload carries the id as a string; UtilMethods.fromString turns it into the int id
        // the service takes.
        int databaseId = UtilMethods.fromString(id);
        // Description is optional in the payload; StringUtils.defaultIfEmpty turns both null and
        // "" into "", so the service is never handed null.
        description = StringUtils.defaultIfEmpty(description, "");
        m_databaseService.setDatabaseDescription(user, databaseId, description);
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.setDatabasesContact")
    public BatchedVoidActionResultViewModel setDatabasesContact(
            IAuthenticatedUser user,
            @PayloadParameter(value = "contactId", required = true) String contactId,
            @PayloadParameter(value = "contactType", required = true) String contactType,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // contactId is parsed once, outside the lambda, so the same int is reused for every target
        // in the batch, while contactType is passed through as the raw string.
        int targetContactId = UtilMethods.fromString(contactId);
        // The ids stay strings here; ForEachTargetById supplies the lambda argument o, and its
        // BatchedVoidActionResultViewModel goes back to the client unchanged.
        return ForEachTargetById.execute(
                o -> m_databaseService.setDatabaseContact(user, o, targetContactId, contactType),
                ids
        );
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.removeDatabasesContact")
    public BatchedVoidActionResultViewModel removeDatabasesContact(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // Same batch pattern as setDatabasesContact but without contact arguments; the lambda
        // captures only the user.
        return ForEachTargetById.execute((o) -> m_databaseService.removeDatabaseContact(user, o), ids);
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.deleteDatabases")
    public BatchedVoidActionResultViewModel deleteDatabases(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // Deletion uses the same batch helper, so its response has the same
        // BatchedVoidActionResultViewModel shape as the contact methods.
        return ForEachTargetById.execute((o) -> m_databaseService.deleteDatabase(user, o), ids);
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.getDatabaseActions")
    public Map<String, Boolean> getDatabaseActions(
           IAuthenticatedUser user,
           @PayloadParameter("id") String id)
    {
        // Unlike the write methods, the id payload parameter here does not set required = true.
        int databaseId = UtilMethods.fromString(id);
        // convert the map from contentaction -> boolean to a map from strings -> boolean
        Map<String, Boolean> actionsMap = Maps.newHashMap();
        // The service answers with one Boolean per ContentAction, for this user on this database.
        Map<ContentAction, Boolean> permissions = m_databaseService.getDatabaseActions(user, databaseId);
        for (Map.Entry<ContentAction, Boolean> entry : permissions.entrySet())
        {
            // Each key is swapped for ContentActionsHelper's string while the Boolean is kept, so
            // an action mapped to true stays true under its string name; if two actions ever yield
            // the same string, whichever the HashMap iterates last overwrites the other.
            actionsMap.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
        }
        return actionsMap;
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.getTableActions")
    public Map<String, Boolean> getTableActions(
           IAuthenticatedUser user,
           @PayloadParameter("id") String id)
    {
        // Same conversion as getDatabaseActions, but the parsed id is a table id and the service
        // is asked for table actions.
        int tableId = UtilMethods.fromString(id);
        // convert the map from contentaction -> boolean to a map from strings -> boolean
        Map<String, Boolean> actionsMap = Maps.newHashMap();
        Map<ContentAction, Boolean> permissions = m_databaseService.getTableActions(user, tableId);
        for (Map.Entry<ContentAction, Boolean> entry : permissions.entrySet())
        {
            // Keys are converted the same way as for databases, so the client reads both maps with
            // one set of action strings.
            actionsMap.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
        }
        return actionsMap;
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.setTableDescription")
    public void setTableDescription(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String id,
            @PayloadParameter(value = "description", required = false) String description)
    {
        // Mirrors setDatabaseDescription for a table id.
        int tableId = UtilMethods.fromString(id);
        // The same empty-string default applies, so a cleared table description is sent as "".
        description = StringUtils.defaultIfEmpty(description, "");
        m_databaseService.setTableDescription(user, tableId, description);
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.setTablesContact")
    public BatchedVoidActionResultViewModel setTablesContact(
            IAuthenticatedUser user,
            @PayloadParameter(value = "contactId", required = true) String contactId,
            @PayloadParameter(value = "contactType", required = true) String contactType,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // As with databases, the contact id is parsed once and shared by every table in the batch.
        int targetContactId = UtilMethods.fromString(contactId);
        return ForEachTargetById.execute(
                o -> m_databaseService.setTableContact(user, o, targetContactId, contactType),
                ids
        );
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.removeTablesContact")
    public BatchedVoidActionResultViewModel removeTablesContact(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // Removes the table contact for each target through the shared batch helper; no contact id
        // or type is needed.
        return ForEachTargetById.execute((o) -> m_databaseService.removeTableContact(user, o), ids);
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.deleteTables")
    public BatchedVoidActionResultViewModel deleteTables(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // Table deletion uses the same batch helper as database deletion.
        return ForEachTargetById.execute((o) -> m_databaseService.deleteTable(user, o), ids);
    }

    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.setColumnDescription")
    public void setColumnDescription(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String id,
            @PayloadParameter(value = "description", required = false) String description)
    {
        // Column descriptions follow the database and table pattern: parse the id, default the
        // text, then call the service.
        int columnId = UtilMethods.fromString(id);
        description = StringUtils.defaultIfEmpty(description, "");
        m_databaseService.setColumnDescription(user, columnId, description);
    }


    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.deleteColumns")
    public BatchedVoidActionResultViewModel deleteColumns(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // Columns get a batch delete here but, unlike databases and tables, no contact methods.
        return ForEachTargetById.execute((o) -> m_databaseService.deleteColumn(user, o), ids);
    }

    /**
     * Only this method and getTables carry AllowRestrictedTrustedUser. Every payload argument is
     * optional, so paging, filter, order and isOmnibox may each arrive as null.
     */
    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.getDatabases")
    @AllowRestrictedTrustedUser
    public DatabaseListViewModel getDatabases(
            IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
            @PayloadParameter(value = "isOmnibox", required = false) Boolean isOmniboxParam) throws Exception
    {
        // ObjectMapper converts the web client paging, filter and sort types into their
        // com.elverel.domain counterparts before the search.
        com.elverel.domain.PagingParams inputPagingParams = ObjectMapper.mapPagingParams(pagingParams);
        com.elverel.domain.FilterParams inputFilterParams = ObjectMapper.mapFilterParams(filterParams);
        List<com.elverel.domain.SortOrderClause> inputSortOrders =
                ObjectMapper.mapSortOrderClauses(sortOrderClauses);

        // The search takes filter, sort and paging in that order; this page's totalCount and
        // moreItems are what the response reports, whatever the metadata API later returns.
        PageOfItems<IDatabase> pageOfDatabases = m_databaseService
                .getDatabasesFromContentSearch(user, inputFilterParams, inputSortOrders, inputPagingParams);

        // actualCount is only the size of this page, for example 25 items out of a totalCount of
        // 300, and drives the empty check below.
        int actualCount = pageOfDatabases.itemsInPage.size();
        int userId = user.getUserId();
        int siteId = user.getSiteId();
        // isOmnibox is null when the client omits it, and BooleanUtils.toBoolean maps null to
        // false.
        boolean isOmnibox = BooleanUtils.toBoolean(isOmniboxParam);

        m_logger.info(
                "GetDatabases: CRASS returned {} {}, total count: {}, more: {}. isOmnibox: {}. UserId: {}. SiteId: {}.",
                actualCount,
                ContentType.DATABASE,
                pageOfDatabases.totalCount,
                pageOfDatabases.moreItems,
                isOmnibox,
                userId,
                siteId);

        // An empty page returns early with a null list, skipping the metadata API and view model
        // work but still passing totalCount and moreItems through.
        if (actualCount == 0)
        {
            return new DatabaseListViewModel(pageOfDatabases.totalCount, pageOfDatabases.moreItems, null);
        }

        // Hydrate the results with database type info from the metadata api.
        List<String> databaseLuids = pageOfDatabases.itemsInPage.stream()
                .map(db -> db.getLuid())
                .collect(Collectors.toList());

        // Look up the luids in the metadata api.
        MetadataApiClient.MetadataApiResponse<com.elverel.catalog.GetDatabasesForCRASSByLuidsQuery.Node> metadataApiResponse =
                m_metadataApiClient.getContentsFromMetadataApi(user, databaseLuids, ContentType.DATABASE);

        // The node list can differ in size from the search page, which is why both counts are
        // logged; createDatabaseViewModelsFromDatabases receives both lists and pairs them.
        List<com.elverel.catalog.GetDatabasesForCRASSByLuidsQuery.Node> databasesFromMetadataApi = metadataApiResponse.getNodes();

        m_logger.info("GetDatabases: MetadataApi returned {} {}. IsOmnibox: {}. UserId: {}. SiteId: {}",
                databasesFromMetadataApi.size(),
                ContentType.DATABASE,
                isOmnibox,
                userId,
                siteId);

        // Map the metadata api results into database view models and return, putting the CRASS total count and
        // morepages in the response.
        List<DatabaseViewModel> databaseViews = m_webClientCommon.createDatabaseViewModelsFromDatabases(
                user, pageOfDatabases.itemsInPage, databasesFromMetadataApi, isOmnibox);

        // The count logged is the size of the search page, not the size of databaseViews.
        m_logger.info("GetDatabases: Successfully created {} database view models. IsOmnibox: {}. UserId: {}. SiteId: {}",
                pageOfDatabases.itemsInPage.size(),
                isOmnibox,
                userId,
                siteId);

        // The feature is checked for this user; when enabled, container view models are built from
        // the same page of databases and added, otherwise the three-argument constructor sends no
        // containers.
        if (m_databaseServiceFeatures.isDatabasesInProjectsPostMVPFeatureEnabled(user))
        {
            List<ContainerViewModel> containerViewModels = m_webClientCommon.createContainerViewModelsFromContentItems(
                    user,
                    ContentType.DATABASE,
                    pageOfDatabases.itemsInPage);

            return new DatabaseListViewModel(pageOfDatabases.totalCount, pageOfDatabases.moreItems, databaseViews, containerViewModels);
        }
        else
        {
            return new DatabaseListViewModel(pageOfDatabases.totalCount, pageOfDatabases.moreItems, databaseViews);
        }
    }

    /**
     * Follows the same steps as getDatabases for tables: content search, early return on an empty
     * page, metadata lookup by luid, view models, then containers if the projects feature is
     * enabled.
     */
    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.getTables")
    @AllowRestrictedTrustedUser
    public TableListViewModel getTables(
            IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
            @PayloadParameter(value = "isOmnibox", required = false) Boolean isOmniboxParam) throws Exception
    {
        // The web client paging, filter and sort parameters are converted to domain types, exactly
        // as in getDatabases.
        com.elverel.domain.PagingParams inputPagingParams = ObjectMapper.mapPagingParams(pagingParams);
        com.elverel.domain.FilterParams inputFilterParams = ObjectMapper.mapFilterParams(filterParams);
        List<com.elverel.domain.SortOrderClause> inputSortOrders = ObjectMapper.mapSortOrderClauses(sortOrderClauses);

        PageOfItems<ITable> pageOfTables = m_databaseService
                .getTablesFromContentSearch(user, inputFilterParams, inputSortOrders, inputPagingParams);

        int actualCount = pageOfTables.itemsInPage.size();
        int userId = user.getUserId();
        int siteId = user.getSiteId();
        // A missing isOmnibox flag becomes false here as well.
        boolean isOmnibox = BooleanUtils.toBoolean(isOmniboxParam);

        m_logger.info(
                "GetTables: CRASS returned {} {}, total count: {}, more: {}. isOmnibox: {}. UserId: {}. SiteId: {}",
                actualCount,
                ContentType.TABLE,
                pageOfTables.totalCount,
                pageOfTables.moreItems,
                isOmnibox,
                userId,
                siteId);

        // Tests the page size directly instead of actualCount, but both hold the same value at
        // this point.
        if (pageOfTables.itemsInPage.size() == 0)
        {
            // As in getDatabases, an empty page keeps totalCount and moreItems but returns a null
            // table list without calling the metadata API.
            return new TableListViewModel(pageOfTables.totalCount, pageOfTables.moreItems, null);
        }

        // Hydrate the results with table info from the metadata api.
        List<String> tableLuids = pageOfTables.itemsInPage.stream()
                .map(tb -> tb.getLuid())
                .collect(Collectors.toList());

        // Look up the luids in the metadata api.
        MetadataApiClient.MetadataApiResponse<com.elverel.catalog.GetTablesForCRASSByLuidsQuery.Node> metadataApiResponse = m_metadataApiClient.getContentsFromMetadataApi(
                user,
                tableLuids,
                ContentType.TABLE);

        // These nodes come from the table query type, so they are handed to
        // createTableViewModelsFromTables rather than the database builder.
        List<com.elverel.catalog.GetTablesForCRASSByLuidsQuery.Node> tablesFromMetadataApi = metadataApiResponse.getNodes();

        m_logger.info("GetTables: MetadataApi returned {} {}. IsOmnibox: {}. UserId: {}. SiteId: {}",
                tablesFromMetadataApi.size(),
                ContentType.TABLE,
                isOmnibox,
                userId,
                siteId);

        // Map the metadata api results into table view models and return, putting the CRASS total count and
        // morepages in the response.
        List<TableViewModel> tableViews = m_webClientCommon.createTableViewModelsFromTables(
                user, pageOfTables.itemsInPage, tablesFromMetadataApi, isOmnibox);

        m_logger.info("GetTables: Successfully created {} table view models. IsOmnibox: {}. UserId: {}. SiteId: {}",
                pageOfTables.itemsInPage.size(),
                isOmnibox,
                userId,
                siteId);

        // The same per-user feature check as in getDatabases decides whether container view models
        // built for ContentType.TABLE are included.
        if (m_databaseServiceFeatures.isDatabasesInProjectsPostMVPFeatureEnabled(user))
        {
            List<ContainerViewModel> containerViewModels = m_webClientCommon.createContainerViewModelsFromContentItems(
                    user,
                    ContentType.TABLE,
                    pageOfTables.itemsInPage);

            return new TableListViewModel(pageOfTables.totalCount, pageOfTables.moreItems, tableViews, containerViewModels);
        }
        else
        {
            return new TableListViewModel(pageOfTables.totalCount, pageOfTables.moreItems, tableViews);
        }
    }

}
