/*
 * Spring component that keeps the search service's table documents in sync with the database, as
 * the table flavour of OriginalContentService. Full-site reindexing pages through a site's tables
 * 500 at a time. Each page becomes UpsertContentData, and the pages are sent asynchronously as
 * batches through a content exploration client, with the method waiting for all of them before it
 * returns. Id-driven sync goes instead through the strategy returned by
 * getContentRetrievalStrategy, which reads this class's package-private fields. The
 * CRASSForDbsAndTables flag gates counting and reindexing, and convert is deliberately
 * unsupported.
 */
package com.elverel.domain.content.tables;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.UpsertContentData;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.types.SearchableTable;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.search.IContentExplorationClientFactory;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.search.sync.IContentRegistrationProvider;
import com.elverel.search.sync.OriginalContentService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("table")
@ApiRegistry(teamAlias = "Elektra")
public class OriginalTableService extends OriginalContentService
{
    /**
     * Package-private so the retrieval strategy logs through the same logger.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(OriginalTableService.class);
    /**
     * Rows fetched per page during reindex; the loop also stops once a page returns fewer rows
     * than this.
     */
    private static final int PAGE_SIZE = 500;
    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    /**
     * Fields left without private are read directly by the retrieval strategy class.
     */
    final IDatabaseService m_databaseService;
    final IDataQualityService m_dataQualityService;
    final ISiteService m_siteService;
    final IUserService m_userService;
    final IWorkbookService m_workbookService;
    final IFeatureActivationService m_featureActivationService;
    private final CatalogMetadataApiClient m_catalogMetadataApiClient;
    final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    final ISiteSettingsService m_siteSettingsService;
    final IProjectService m_projectService;
    final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    public OriginalTableService(IAuthorizationService authorizationService, IContentExplorationClientFactory contentExplorationClientFactory, IContentIndexingService contentIndexingService,
                                IContentRegistrationProvider contentRegistrationProvider, IDatabaseService databaseService, IDataQualityService dataQualityService, ISiteService siteService,
                                IUserService userService, IWorkbookService workbookService, @Qualifier("table-sync-token-dao") IContentSyncTokenDao syncTokenDao, IFeatureActivationService featureActivationService,
                                CatalogMetadataApiClient catalogMetadataApiClient, ISingleSiteQueryHandler singleSiteQueryHandler, ISiteSettingsService siteSettingsService, IProjectService projectService,
                                IDatabaseServiceFeatures databaseServiceFeatures)
    {
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
        m_contentExplorationClientFactory = contentExplorationClientFactory;
        m_databaseService = databaseService;
        m_dataQualityService = dataQualityService;
        m_siteService = siteService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_featureActivationService = featureActivationService;
        m_catalogMetadataApiClient = catalogMetadataApiClient;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_siteSettingsService = siteSettingsService;
        m_projectService = projectService;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    /**
     * Returns 0 while CRASSForDbsAndTables is off. Otherwise, the total table count is obtained as
     * the service process user, with an empty Optional passed for the second argument.
     */
    @Override
    public int getTotalItemsCount()
    {
        if (!m_featureActivationService.isFeatureActive("CRASSForDbsAndTables"))
        {
            return 0;
        }

        IAuthenticatedUser serviceUser = getServiceProcessUser();
        return m_databaseService.getTotalTableCount(serviceUser, Optional.empty());
    }

    /**
     * Unlike the strategy path, builds the document with no metadata response and forceResync
     * false. A bad URI becomes a TableauRuntimeException; because the mapping in
     * reindexOriginalsForSite runs outside any try, that exception leaves reindexOriginalsForSite.
     */
    private UpsertContentData mapTableToUpsertContentData(IAuthenticatedUser serviceUser, ITable table, ISite site, Map<Integer, IProject> tablesToProjectsMap) throws RuntimeException
    {
        ISearchableContent content = SearchableTable.buildSearchableTable(
                m_databaseService, m_dataQualityService, serviceUser, site, table, m_userService, m_workbookService, m_singleSiteQueryHandler, null, false, tablesToProjectsMap.getOrDefault(table.getId(), null));
        final URI contentUri;
        try
        {
            // The content type segment is the enum name lowercased, "table", placed between the
            // site LUID and the table LUID.
            contentUri = ContentExplorationClient.buildContentURIFromTri(site.getLuid(), ContentType.TABLE.name().toLowerCase(), table.getLuid());
        }
        catch (URISyntaxException exception)
        {
            LOGGER.error("Failed to upsert content batch into CRASS during reindex due to URI syntax error. Table ID: {} Site ID: {}", table.getId(), site.getId(), exception);
            throw new TableauRuntimeException(exception.getMessage(), new ServerStatusInfo(new TableauErrorCode(786949658),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return new UpsertContentData(content, contentUri.toString(), null);
    }

    /**
     * Returns the number of tables submitted, not the number confirmed by the search service,
     * since failed batches are only logged. Returns 0 when the feature flag is off or cataloging
     * is disabled for the site.
     */
    @Override
    public int reindexOriginalsForSite(long siteId)
    {
        if (!m_featureActivationService.isFeatureActive("CRASSForDbsAndTables"))
        {
            LOGGER.info("CRASSForDbsAndTables Flag is not enabled. Aborting reindex for Tables");
            return 0;
        }

        LOGGER.info("Reindexing tables for site {}", siteId);
        // The long site id is narrowed to int here and in every site-scoped call below.
        IAuthenticatedUser serviceUserWithSiteId = m_authorizationService.getAuthenticatedServiceProcessUser((int) siteId);

        if (!m_siteSettingsService.isCatalogingEnabled(serviceUserWithSiteId, (int)siteId))
        {
            LOGGER.info("Catalog is not enabled. Aborting reindex for tables.");
            return 0;
        }

        ISite site = m_siteService.getSite((int)siteId);
        // Restricts every page to rows whose siteId equals this site.
        FilterParams siteFilter = new FilterParams(new ArrayList<>());
        siteFilter.clauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, String.valueOf(siteId)));
        // A single client serves all batches for this reindex.
        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();

        int indexedTables = 0;
        List<CompletableFuture<?>> futures = new ArrayList<>();
        // Keeps paging only while every previous page came back full
        for (int startIndex = 0; startIndex == indexedTables; startIndex += PAGE_SIZE)
        {
            List<ITable> tables = m_databaseService.getTables(serviceUserWithSiteId,
                    siteFilter, null, new PagingParams(startIndex, PAGE_SIZE));

            // Project mapping is looked up per page, only for that page's ids; on failure it stays
            // empty and tables are indexed without projects.
            Map<Integer, IProject> tablesToProjectsMap = Collections.emptyMap();
            Collection<Integer> tableIdsForSite = tables.stream().map(ITable::getId).collect(Collectors.toList());
            if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceUserWithSiteId))
            {
                try
                {
                    tablesToProjectsMap = m_projectService.getContentIdToProjectMap(serviceUserWithSiteId, ContentType.TABLE, tableIdsForSite);
                }
                catch (Exception dbsToProjectsMapException)
                {
                    LOGGER.error("Error while retrieveing table to Project mappings", dbsToProjectsMapException);
                }
            }
            // An empty page adds nothing and submits no batch; the loop condition then ends
            // paging.
            if (tables.size() > 0)
            {
                indexedTables += tables.size();
                // Effectively final copy so the lambda below can capture the possibly reassigned
                // map.
                final Map<Integer, IProject> finalDbsToProjectsMap = tablesToProjectsMap;
                List<UpsertContentData> batchUpsertContentData = tables.stream().map(table -> mapTableToUpsertContentData(serviceUserWithSiteId, table, site, finalDbsToProjectsMap)).collect(Collectors.toList());
                // exceptionally logs a failed batch and completes it with null, so one failed
                // batch does not make allOf fail for the others.
                futures.add(client.upsertContentBatch(batchUpsertContentData).exceptionally(ex ->
                {
                    LOGGER.error("Failed to upsert a batch of tables into CRASS during reindex. Site ID: {}", siteId, ex);
                    return null;
                }));
            }
        }

        try
        {
            // Blocks until every submitted batch completes, so the method returns only after all
            // upserts have finished or failed.
            CompletableFuture<Void> combinedFutures = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
            combinedFutures.get();
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to upsert tables into CRASS during reindex. Site ID: {}", siteId, ex);
        }
        // The site id comes from the loaded ISite, while the count is the submitted total.
        LOGGER.info("Submitted {} tables for reindexing on site ID: {}", indexedTables, site.getId());
        return indexedTables;
    }

    /**
     * Returns null when CatalogCountsForCRASS is off for the site, so callers must accept a null
     * response.
     */
    final CatalogMetadataApiClient.MetadataApiResponse getMetadataApiResponseForTables(IAuthenticatedUser serviceUserWithSiteId, int siteId, List<String> tableLuids)
    {
        if(!m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId))
        {
            return null;
        }
        return m_catalogMetadataApiClient.getContentsFromMetadataApi(serviceUserWithSiteId, tableLuids, ContentType.TABLE);
    }

    /**
     * Each call returns a new strategy bound to this service; the strategy holds no state of its
     * own beyond that reference.
     */
    @Override
    public OriginalContentService.IContentRetrievalStrategy getContentRetrievalStrategy()
    {
        return new OriginalTableService$1(this);
    }

    /**
     * Always throws, because content is retrieved only through the batch strategy.
     */
    @Override
    protected ISearchableContent convert(int contentId)
    {
        throw new UnsupportedOperationException("convert should not be called. Table id: " + contentId);
    }
}
