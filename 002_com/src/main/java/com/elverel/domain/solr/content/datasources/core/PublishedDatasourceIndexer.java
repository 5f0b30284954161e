/*
 * Keeps published datasources searchable in the unified datasource core and, behind feature flags,
 * in the content service. Wherever the unified core is touched, published datasource ids are first
 * translated to unified data connection ids through IDataConnectionService. Content-core and
 * content-service deletes still use the original datasource ids. Versioned indexing is delegated
 * to DocumentUpdateHelper, favorites are registered for recursive reindexing, and
 * indexToContentService sends one DatasourceSearchMapper per datasource id next to the base
 * class's own push.
 */
package com.elverel.domain.solr.content.datasources.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableDatasource;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.content.dataconnections.core.DataConnectionIndexer;
import com.elverel.domain.solr.content.dataconnections.core.UnifiedDatasourceSearchMapper;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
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
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Indexing class for published datasources.
 */
@Component
public class PublishedDatasourceIndexer extends SiteScopedDocumentIndexer<IDataConnection> implements ISiteCoreIndexer<IDataConnection> {
  /**
   * Feature name that, together with DeployCRASS, makes the content service the primary search
   * service for datasources.
   */
  public static final String SEARCH_DATASOURCES_WITH_CRASS = "SearchDatasourcesWithCrass";


  private IDataConnectionService m_dataConnectionService;
  private final DocumentUpdateHelper m_updateHelper;
  private IFavoritesService m_favoritesService;

  @Autowired
  public PublishedDatasourceIndexer(IDataConnectionService dataConnectionService,
                             DocumentUpdateHelper updateHelper,
                             IFavoritesService favoritesService,
                             IFeatureActivationService featureActivationService) {
    // The base class receives the feature activation service, and the feature checks below read it
    // through the inherited m_featureActivationService.
    super(featureActivationService);
    m_dataConnectionService = dataConnectionService;
    m_updateHelper = updateHelper;
    m_favoritesService = favoritesService;

  }

  @Override
  public Core getCore() {
    return Core.UNIFIED_DATASOURCE;
  }

  @Override
  public int getTotalItemsCount(IAuthenticatedUser user) {
    return 0;
  }

  @Override
  public boolean useForDbIndexing() {
    return false;
  }

  @Override
  public Collection<IDataConnection> getItemsByIds(IAuthenticatedUser user, Collection<Integer> dataConnectionIds) {
    return m_dataConnectionService.getDataConnectionsForIds(user, dataConnectionIds);
  }

  @Override
  public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
    // Registers favorites as the only recursively indexed entity type, with
    // getFavoriteIdsForDatasourceIndexing supplying their ids.
    return new DocumentIndexer.RecursiveConfigBuilder()
      .add(SearchIndexEntityType.FAVORITE, false, this::getFavoriteIdsForDatasourceIndexing)
      .build();
  }

    /**
     * Pages favorite ids for the given datasources, passing startId and maxItems through as the
     * window and restricting results to ContentType.DATASOURCE; a PermissionDeniedException
     * propagates to the caller.
     */
    private List<Integer> getFavoriteIdsForDatasourceIndexing(IAuthenticatedUser user, Collection<Integer> datasourceIds, int startId, int maxItems) throws PermissionDeniedException {
    return m_favoritesService
      .getFavoriteIdsForContentIndexing(user, datasourceIds, startId, maxItems, ContentType.DATASOURCE);
  }

  @Override
  public void indexItems(IAuthenticatedUser processUser, Collection<IDataConnection> dataConnections) {
    throw new NotImplementedException("Not implemented for published datasources");
  }

  @Override
  public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress, DocumentIndexerFactory indexerFactory, IndexAction indexAction) {
    // All versioned work, recursion included when requested, is done by DocumentUpdateHelper,
    // which receives this indexer along with the ids and progress tracker.
    m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
  }

  @Override
  public Collection<Integer> getIdsForIndexRecursion(CoreProperties core, SearchIndexEntityType targetType, Collection<IDataConnection> items, Collection<Integer> ids) {
    // Recursion ids come from the loaded data connections through
    // DataConnectionIndexer.getAssociatedDatasources.
    return DataConnectionIndexer.getAssociatedDatasources(items);
  }

  @Override
  public SearchIndexEntityType getSearchIndexEntityType() {
    return SearchIndexEntityType.DATASOURCE;
  }

  @Override
  public boolean canSkipIndexing(IAuthenticatedUser user, int siteId) {
    return true;
  }

  @Override
  public List<IDataConnection> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
    throw new NotImplementedException("Not implemented for published datasources");
  }

  @Override
  public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
    throw new NotImplementedException("Not implemented for published datasources");
  }

  @Override
  public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory) {
    // Translate first: the unified core is deleted by data connection ids, so the published
    // datasource ids must be converted before deleteFromIndex can find the matching documents.
    Collection<Integer> connectionIds = m_dataConnectionService.getUnifiedDataConnectionIdsFromPublishedDatasourceIds(ids);
    m_updateHelper.deleteFromIndex(Core.UNIFIED_DATASOURCE, connectionIds);
    // The content core is cleared by the original datasource ids under ContentType.DATASOURCE.
    m_updateHelper.deleteFromContentCore(ids, ContentType.DATASOURCE);
    // Content-service removal happens only while DeployCRASS is active and covers both document
    // kinds: datasource entries by datasource id and unified datasource entries by connection id.
    if (useContentService()) {
      deleteFromContentService("datasource", ids);
      deleteFromContentService("unifieddatasource", connectionIds);
    }
  }

  @Override
  public List<Integer> getCoreIdsForContentIds(List<Integer> contentIds) {
    // Uses the same translation as deleteDocuments, copied into an ArrayList to fit the List
    // return type.
    return new ArrayList<>(m_dataConnectionService.getUnifiedDataConnectionIdsFromPublishedDatasourceIds(contentIds));
  }

  @Override
  public boolean useContentService() {
    return m_featureActivationService.isFeatureActive("DeployCRASS");
  }

  @Override
  public SearchServiceType getPrimarySearchService() {
    // Both flags are required for the content service: with DeployCRASS off the result is SOLR and
    // the second flag is never checked, and with only DeployCRASS on it is also SOLR.
    boolean isCrassPrimary = useContentService() && m_featureActivationService.isFeatureActive(SEARCH_DATASOURCES_WITH_CRASS);
    return isCrassPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
  }

  @Override
  public Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
    // Exploration maps documents with UnifiedDatasourceSearchMapper, not this package's
    // DatasourceSearchMapper, and builds a new mapper per document.
    return UnifiedDatasourceSearchMapper::new;
  }

  @Override
  public CompletableFuture<Void> indexToContentService(Collection<SolrInputDocument> contentDocuments) {
    // Several documents can carry the same datasource id, and only the first one seen for each id
    // becomes a DatasourceSearchMapper; for ids 5, 5, 8 in that order, mappers are built from the
    // first and third documents.
    Set<Integer> distinctDatasourceDocs = new HashSet<>();
    List<ISearchableContent> searchableDatasources = new ArrayList<>();
    for (SolrInputDocument doc : contentDocuments) {
      // The value is unboxed to int, so a document whose datasource id value is null fails here
      // with a NullPointerException.
      int datasourceId = UnifiedDatasourceDocumentFields.DATASOURCE_ID.getFieldValueFromDocument(doc);
      if (!distinctDatasourceDocs.contains(datasourceId)) {
        ISearchableDatasource datasource = new DatasourceSearchMapper(doc);
        searchableDatasources.add(datasource);
        distinctDatasourceDocs.add(datasourceId);
      }
    }

    IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    try {
      // allOf finishes when both the deduplicated datasource push and the base class's push of
      // every document finish, and finishes exceptionally if either one does.
      return CompletableFuture.allOf(
        m_contentIndexingService.indexContent(processUser, searchableDatasources),
        super.indexToContentService(contentDocuments));
    } catch (Exception e) {
      // Only exceptions thrown while starting the two calls reach this catch; failures inside the
      // returned futures surface through the combined future instead.
      throw new TableauRuntimeException(new ServerStatusInfo(
        new TableauErrorCode(-626548880),
        TableauErrorSource.NeedsClassification,
        TableauStatusCode.UNKNOWN), e);
    }
  }

}
