/*
 * Feeds data connections into the unified datasource Solr core, page by page per site, and hooks
 * them into wider reindexing. The base indexing framework calls back into these overrides. Counts
 * and canSkipIndexing decide whether a site needs work, and getDomainEntitiesPaged and
 * getItemsByIds load entities through the data connection service. indexItems hands them to
 * DocumentUpdateHelper, which also forwards datasource documents to the mixed content core.
 * Recursion reaches favorites and, through getIdsForIndexRecursion, the datasources that own the
 * indexed connections, while two feature flags decide whether deletes also reach the content
 * service and which search service is primary.
 */
package com.elverel.domain.solr.content.dataconnections.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Indexer which indexes data connections into the unified datasource core
 */
@Component
public class DataConnectionIndexer extends SiteScopedDocumentIndexer<IDataConnection> implements ISiteCoreIndexer<IDataConnection> {

    /**
     * Feature flag name read in getPrimarySearchService; it only has effect when the DeployCRASS
     * flag checked by useContentService is also active.
     */
    public static final String SEARCH_DATA_CONNECTIONS_WITH_CRASS = "SearchDataConnectionsWithCrass";

    private final IDataConnectionService m_dataConnectionService;
    private final DocumentUpdateHelper m_updateHelper;
    private final IFavoritesService m_favoritesService;
    /**
     * Same service instance given to the superclass; kept here as well because useContentService
     * and getPrimarySearchService query flags directly.
     */
    private final IFeatureActivationService m_featureActivationService;
    private final IContentIndexingService m_contentIndexingService;

    @Autowired
    public DataConnectionIndexer(
            final IDataConnectionService dataConnectionService,
            final DocumentUpdateHelper updateHelper,
            final IFavoritesService favoritesService,
            final IFeatureActivationService featureActivationService,
            final IContentIndexingService contentIndexingService) {
        super(featureActivationService);
        m_dataConnectionService = dataConnectionService;
        m_updateHelper = updateHelper;
        m_favoritesService = favoritesService;
        m_featureActivationService = featureActivationService;
        m_contentIndexingService = contentIndexingService;
    }

    @Override
    public Core getCore() {
        return Core.UNIFIED_DATASOURCE;
    }

    @Override
    public int getTotalItemsCount(final IAuthenticatedUser user) {
        // Counts connections across everything visible to the user, whereas canSkipIndexing counts
        // within one site.
        return m_dataConnectionService.getAllDataConnectionsCount(user);
    }

    @Override
    public boolean useForDbIndexing() {
        return true;
    }

    @Override
    public Collection<IDataConnection> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids) {
        return m_dataConnectionService.getDataConnectionsForIds(user, ids);
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
        // Registers one recursion target: favorites are paged in through
        // getFavoriteIdsForDatasourceIndexing, with false passed as the builder's flag for that
        // entry.
        return new DocumentIndexer.RecursiveConfigBuilder()
                .add(SearchIndexEntityType.FAVORITE, false, this::getFavoriteIdsForDatasourceIndexing)
                .build();
    }

    private List<Integer> getFavoriteIdsForDatasourceIndexing(
            IAuthenticatedUser user,
            Collection<Integer> datasourceIds,
            int startId,
            int maxItems) throws PermissionDeniedException {
        // The given ids are treated as datasource ids, so ContentType.DATASOURCE narrows favorites
        // to those on datasources; startId and maxItems page the result, and a
        // PermissionDeniedException from the service passes straight to the caller.
        return m_favoritesService.getFavoriteIdsForContentIndexing(user, datasourceIds, startId, maxItems, ContentType.DATASOURCE);
    }

    /**
     * We can skip data connection indexing if there are no data connections in the given site.
     *
     * @param siteId the id of the site we are indexing
     * @return true if this site has no data connections
     */
    @Override
    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId) {
        // A site is skipped only when the per-site count is exactly zero; any other count, even a
        // single connection, causes indexing.
        return m_dataConnectionService.getDataConnectionsCount(user, siteId) == 0;
    }

    @Override
    public List<IDataConnection> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // startId and maxItems are passed unchanged to the service, which does the paging.
        return m_dataConnectionService.getDataConnections(user, siteId, startId, maxItems);
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
        return m_dataConnectionService.getExistingDataConnectionIds(user, ids);
    }

    @Override
    public void indexItems(final IAuthenticatedUser processUser, final Collection<IDataConnection> dataConnections) {
        // Need to do two things here:
        //  - send all of the data connections to solr
        //  - send the published datasource documents among them to the mixed content core
        m_updateHelper.indexSearchableContent(
                processUser,
                dataConnections,
                this,
                documents -> {
                    // The helper supplies the Solr documents it built for this batch; only those
                    // getDatasourceDocuments selects are forwarded, tagged as
                    // ContentType.DATASOURCE, so the mixed content core gets a subset of what the
                    // unified datasource core gets.
                    Collection<SolrInputDocument> publishedDatasources = m_updateHelper.getDatasourceDocuments(documents);
                    m_updateHelper.sendToMixedContentCore(publishedDatasources, ContentType.DATASOURCE);
                });
    }

    @Override
    public void indexItemsWithVersioning(final IAuthenticatedUser user,
            final Collection<Integer> ids,
            final boolean recursive,
            final SolrWriterProgress solrWriterProgress,
            final DocumentIndexerFactory indexerFactory,
            final IndexAction indexAction) {
        // Passes this indexer along with the caller's progress tracker, factory and action, all
        // forwarded unchanged.
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
    }

    /**
     * Computes the set of published datasources owning the current list of data connections.
     *
     * @param core unused
     * @param targetType unused
     * @param items the current list of items to index
     * @param ids unused
     * @return the ids of the datasources that should also be indexed so that this batch of items can be associated with them
     */
    @Override
    public Collection<Integer> getIdsForIndexRecursion(
            final CoreProperties core,
            final SearchIndexEntityType targetType,
            final Collection<IDataConnection> items,
            final Collection<Integer> ids) {
        // Only items matter here: whatever core, target type or ids are passed, the answer is the
        // owning datasources of this batch.
        return getAssociatedDatasources(items);
    }

    /**
     * Collects the datasource id of each connection whose owner type is Datasource; other owner
     * types are dropped and the HashSet removes repeats. For example, connections A and B owned by
     * datasource 7 plus C with another owner type yield {7}; an empty input yields an empty set.
     */
    public static Collection<Integer> getAssociatedDatasources(Collection<IDataConnection> dataConnections) {
        Collection<Integer> publishedDatasourceIds = new HashSet<>();
        for (IDataConnection dataConnection : dataConnections) {
            if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Datasource) {
                publishedDatasourceIds.add(dataConnection.getDatasourceId());
            }
        }
        return publishedDatasourceIds;
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType() {
        return SearchIndexEntityType.DATA_CONNECTION;
    }

    /**
     * Deletes the provided ids from solr, and from the content service when it is in use.
     *
     * {@inheritDoc}
     */
    @Override
    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory) {
        // The Solr delete runs first and unconditionally; recursive and indexerFactory are not
        // used here.
        m_updateHelper.deleteFromIndex(Core.UNIFIED_DATASOURCE, ids);
        if (useContentService()) {
            // The content type string is the same one UnifiedDatasourceSearchMapper.getContentType
            // reports.
            deleteFromContentService("unifieddatasource", ids);
        }
    }

    @Override
    public boolean useContentService() {
        // Single place where DeployCRASS is checked, used both for deletes and, combined with a
        // second flag, for the primary search service.
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    @Override
    public SearchServiceType getPrimarySearchService() {
        // Both flags must be active for the content service to be primary: DeployCRASS on with
        // SEARCH_DATA_CONNECTIONS_WITH_CRASS off gives SOLR, and with DeployCRASS off the second
        // flag is never consulted.
        boolean isCrassPrimary = useContentService() && m_featureActivationService.isFeatureActive(SEARCH_DATA_CONNECTIONS_WITH_CRASS);
        return isCrassPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }

    @Override
    public Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // Each Solr document is wrapped in a new mapper that reads its fields when the getters are
        // called, not at construction.
        return UnifiedDatasourceSearchMapper::new;
    }
}
