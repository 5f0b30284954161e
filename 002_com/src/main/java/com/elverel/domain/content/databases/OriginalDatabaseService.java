/*
 * Feeds database content to a search index along two paths. reindexOriginalsForSite pages through
 * a site's databases 500 at a time and turns each page into upsert records. It sends each page as
 * an asynchronous batch through a content exploration client, then waits for all batches before
 * returning the count submitted. getContentRetrievalStrategy instead hands out a
 * DatabaseContentRetrievalStrategy that builds records for given ids using this class's
 * package-private collaborator fields. Both paths stop early unless feature flags and site
 * cataloging allow them, and catalog metadata is fetched only while CatalogCountsForCRASS is on.
 */
package com.elverel.domain.content.databases;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.UpsertContentData;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.types.SearchableDatabase;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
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

@Component("database")
@ApiRegistry(teamAlias = "Elektra")
public class OriginalDatabaseService extends OriginalContentService
{
    /**
     * Fields without private are package-private so DatabaseContentRetrievalStrategy can use the
     * same collaborators.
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
    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    /**
     * Package-private so the retrieval strategy logs under this class's name.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(OriginalDatabaseService.class);

    /**
     * Rows requested per page during reindex; the paging loop's stop test relies on full pages
     * being exactly this size.
     */
    private static final int PAGE_SIZE = 500;

    @Autowired
    public OriginalDatabaseService(IAuthorizationService authorizationService,
                                   IContentExplorationClientFactory contentExplorationClientFactory,
                                   IContentIndexingService indexingService,
                                   IContentRegistrationProvider contentRegistrationProvider,
                                   IDatabaseService databaseService,
                                   IDataQualityService dataQualityService,
                                   ISiteService siteService,
                                   IUserService userService,
                                   IWorkbookService workbookService,
                                   @Qualifier("database-sync-token-dao") IContentSyncTokenDao syncTokenDao,
                                   IFeatureActivationService featureActivationService,
                                   CatalogMetadataApiClient catalogMetadataApiClient,
                                   ISingleSiteQueryHandler singleSiteQueryHandler,
                                   ISiteSettingsService siteSettingsService,
                                   IProjectService projectService,
                                   IDatabaseServiceFeatures databaseServiceFeatures) {
        super(authorizationService, indexingService, syncTokenDao, contentRegistrationProvider);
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

    @Override
    public int getTotalItemsCount()
    {
        // With CRASSForDbsAndTables off this reports zero, matching reindexOriginalsForSite, which
        // then indexes nothing.
        if (!m_featureActivationService.isFeatureActive("CRASSForDbsAndTables")) {
            return 0;
        }

        IAuthenticatedUser serviceUser = getServiceProcessUser();
        return m_databaseService.getTotalDatabaseCount(serviceUser, Optional.empty());
    }

     /**
      * Builds one upsert record per database; unlike the retrieval strategy it passes no metadata
      * response and never forces a resync. A URI syntax error is logged and rethrown as
      * TableauRuntimeException; because this runs inside the stream in reindexOriginalsForSite,
      * that exception leaves the reindex method and later pages are not read.
      */
     private UpsertContentData mapDatabaseToUpsertContentData(
        IAuthenticatedUser serviceUser,
        IDatabase database,
        ISite site,
        Map<Integer, IProject> dbsToProjectsMap) throws RuntimeException {
        ISearchableContent content = SearchableDatabase.buildSearchableDatabase(database, m_databaseService, m_dataQualityService, serviceUser, site,
                m_userService, m_workbookService, m_singleSiteQueryHandler, null, false, dbsToProjectsMap.getOrDefault(database.getId(), null));
        URI contentUri;
        try
        {
            // The URI is made from the site LUID, the lower-cased type name "database" and the
            // database LUID.
            contentUri = ContentExplorationClient.buildContentURIFromTri(
                site.getLuid(),
                ContentType.DATABASE.name().toLowerCase(),
                database.getLuid());
        }
        catch (URISyntaxException ex)
        {
            LOGGER.error("Failed to upsert content batch into CRASS during reindex due to URI syntax error. Database ID: {} Site ID: {}",
                database.getId(), site.getId(), ex);
            throw new TableauRuntimeException(ex.getMessage(), new ServerStatusInfo(new TableauErrorCode(172114557), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return new UpsertContentData(content, contentUri.toString(), null);
    }

    @Override
    public int reindexOriginalsForSite(long siteId)
    {
        if (!m_featureActivationService.isFeatureActive("CRASSForDbsAndTables"))
        {
            LOGGER.info("CRASSForDbsAndTables Flag is not enabled. Aborting reindex for Databases");
            return 0;
        }

        LOGGER.info("Reindexing databases for site " + siteId);
        // Every query, setting check and record build below runs as the service user bound to this
        // site.
        IAuthenticatedUser serviceUserWithSiteId = m_authorizationService.getAuthenticatedServiceProcessUser((int)siteId);

        if (!m_siteSettingsService.isCatalogingEnabled(serviceUserWithSiteId, (int)siteId))
        {
            LOGGER.info("Catalog is not enabled. Aborting reindex for databases.");
            return 0;
        }

        ISite site = m_siteService.getSite((int)siteId);
        FilterParams siteFilter = new FilterParams(new ArrayList<>());
        // Restricts each page query to databases whose siteId equals the one being reindexed.
        siteFilter.clauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, String.valueOf(siteId)));

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();

        // Counts records submitted and drives the paging test. With 1200 databases, the pages at 0
        // and 500 return 500 each, bringing the count to 1000. The page at 1000 returns 200, so
        // the count becomes 1200 while the next start is 1500, and the loop ends. With exactly
        // 1000, the third page is empty and the break ends it.
        int indexedDatabases = 0;
        List<CompletableFuture<?>> futures = new ArrayList<>();

        // Keep paging while every page so far came back full
        for (int startIndex = 0; startIndex == indexedDatabases; startIndex += PAGE_SIZE)
        {
            // A final copy is needed because the lambda cannot capture the loop variable, which
            // changes each pass.
            final int finalStartIndex = startIndex;
            // The page query runs through the single-site handler for this site id.
            List<IDatabase> databases = m_singleSiteQueryHandler.makeSingleSiteQuery((int)siteId, () ->
                m_databaseService.getDatabases(serviceUserWithSiteId, siteFilter, null,
                    new PagingParams(finalStartIndex, PAGE_SIZE)));
            Collection<Integer>  databaseIdsForSite = databases.stream().map(IContainerItem::getId).collect(Collectors.toList());
            // Reset for each page; it stays empty if the projects feature is off or the lookup
            // throws, giving those databases a null project.
            Map<Integer, IProject> dbsToProjectsMap =  Collections.emptyMap();

            // Only fetch projects if the feature is enabled
            if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceUserWithSiteId))
            {
                // Need the dbs to project mappings as the missing piece for DB indexing
               try {
                   dbsToProjectsMap = m_projectService.getContentIdToProjectMap(serviceUserWithSiteId, ContentType.DATABASE, databaseIdsForSite);
               }catch (Exception dbsToProjectsMapException) {
                   LOGGER.error("Error while retrieveing databases to Project mappings", dbsToProjectsMapException);
               }
            }

            // An empty page means the previous page was the last one with data, so the loop stops.
            if (databases.size() > 0)
            {
                indexedDatabases += databases.size();

                // Another final copy for lambda capture, since dbsToProjectsMap may be reassigned
                // above.
                final Map<Integer, IProject> finalDbsToProjectsMap = dbsToProjectsMap;
                List<UpsertContentData> batchUpsertContentData = databases.stream()
                        .map(database -> mapDatabaseToUpsertContentData(serviceUserWithSiteId, database, site, finalDbsToProjectsMap))
                        .collect(Collectors.toList());
                // Batches are sent without waiting, so several can be in flight at once.
                // exceptionally logs a failed batch and completes it with null, so one failed
                // batch does not fail the combined wait below.
                futures.add(client
                        .upsertContentBatch(batchUpsertContentData)
                        .exceptionally(ex -> {
                            LOGGER.error("Failed to upsert a batch of databases into CRASS during reindex. Site ID: {}", siteId, ex);
                            return null;
                        }));

            }
            else
            {
                break;
            }
        }

        try {
            // Blocks until every batch has finished; an interrupt or any other failure here is
            // logged and not rethrown.
            CompletableFuture<Void> combinedFutures = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
            combinedFutures.get();
        } catch (Exception ex) {
            LOGGER.error("Failed to upsert databases into CRASS during reindex. Site ID: {}", siteId, ex);
        }
        LOGGER.info("Submitted {} databases for reindexing on site ID: {}", indexedDatabases, site.getId());
        // The count covers databases submitted, so it includes those in batches whose upsert
        // failed.
        return indexedDatabases;
    }

    final CatalogMetadataApiClient.MetadataApiResponse getMetadataApiResponseForDatabases(IAuthenticatedUser serviceUserWithSiteId,
            int siteId,
            List<String> databasesLuids) {
        // Returns null when the flag is off for this site; callers pass that null on to
        // SearchableDatabase.
        if (!m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId)) {
            return null;
        }
        return m_catalogMetadataApiClient.getContentsFromMetadataApi(serviceUserWithSiteId, databasesLuids, ContentType.DATABASE);
    }

    @Override
    public OriginalContentService.IContentRetrievalStrategy getContentRetrievalStrategy()
    {
        // A new strategy is made on each call; it holds only this service, so all its state comes
        // through this instance.
        return new DatabaseContentRetrievalStrategy(this);
    }

    @Override
    protected ISearchableContent convert(int id) {
        // Always throws, reporting the id; database records are built only in
        // mapDatabaseToUpsertContentData and in the retrieval strategy.
        throw new UnsupportedOperationException("convert should not be called. Database id: " + id);
    }
}
