/*
 * Keeps the view Solr core in step with the view data held by IWorkbookService. It fetches views
 * by id or in pages per site, and hands them to DocumentUpdateHelper for writing to Solr.
 * Deletions remove views from the view core and the content core, and also from the content
 * service when the DeployCRASS feature is active. Two feature flags, read through the inherited
 * m_featureActivationService, decide which search service is primary. Recursive indexing also
 * covers metrics (when a metric service exists) and favorites that refer to the affected views.
 */
package com.elverel.domain.solr.content.views.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewIndexer extends SiteScopedDocumentIndexer<IView> implements ISiteCoreIndexer<IView>
{
   /**
    * This flag only matters together with DeployCRASS. See getPrimarySearchService.
    */
   public static final String SEARCH_WORKBOOKS_WITH_CRASS_FEATURE_FLAG = "SearchWorkbooksWithCrass";

   private final IWorkbookService m_workbookService;
   private final IMetricService m_metricService;
   private final DocumentUpdateHelper m_updateHelper;
   private final IFavoritesService m_favoritesService;

   /**
    * The metric service is optional, so m_metricService can be null. The favorites, workbook and
    * update-helper services are required.
    */
   @Autowired
   public ViewIndexer(final IWorkbookService workbookService,
                      final @Autowired(required = false) IMetricService metricService,
                      final DocumentUpdateHelper updateHelper,
                      final IFavoritesService favoritesService,
                      final IFeatureActivationService featureActivationService) {
      // The feature service is handed to the superclass. The feature checks below read it back
      // through the inherited field.
      super(featureActivationService);
      m_workbookService = workbookService;
      m_metricService = metricService;
      m_updateHelper = updateHelper;
      m_favoritesService = favoritesService;
   }

   @Override
   public Core getCore() {
      return Core.VIEW;
   }

   @Override
   public int getTotalItemsCount(final IAuthenticatedUser user) {
      // The total count comes from the workbook service, and is filtered by whatever that service
      // applies for this user.
      return m_workbookService.getAllViewsCount(user);
   }

   @Override
   public boolean useForDbIndexing() {
      return true;
   }

   @Override
   public Collection<IView> getItemsByIds(final IAuthenticatedUser user,
                                          final Collection<Integer> ids) {
      return m_workbookService.getViewsForIds(user, ids);
   }

   @Override
   public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
      final RecursiveConfigBuilder builder = new RecursiveConfigBuilder();

      if (m_metricService != null) {
         // The metric service bean is optional, so it may be absent
         builder.add(SearchIndexEntityType.METRIC, true, m_metricService::getMetricIdsForViewIndexing);
      }
      // Favorites are always registered, with a false flag, while metrics are registered with
      // true. The boolean's meaning is defined by RecursiveConfigBuilder.
      builder.add(SearchIndexEntityType.FAVORITE, false, this::getFavoriteIdsForViewIndexing);

      return builder.build();
   }

   /**
    * This adapts the favorites service to the four-argument shape the builder expects. It fixes
    * the content type to VIEW so that only favorites of views are returned.
    */
   private List<Integer> getFavoriteIdsForViewIndexing(final IAuthenticatedUser user,
                                                       final Collection<Integer> viewIds,
                                                       final int startId,
                                                       final int maxItems) throws PermissionDeniedException {
      return m_favoritesService.getFavoriteIdsForContentIndexing(user,
                                                                 viewIds,
                                                                 startId,
                                                                 maxItems,
                                                                 ContentType.VIEW);
   }

   @Override
   public SearchIndexEntityType getSearchIndexEntityType() {
      return SearchIndexEntityType.VIEW;
   }

   @Override
   public void deleteDocuments(final IAuthenticatedUser user,
                               final Collection<Integer> ids,
                               final boolean recursive,
                               final DocumentIndexerFactory indexerFactory) {
      // The view core and the content core are always cleared. The content service is cleared only
      // when useContentService is true, and the same ids are used for all three.
      m_updateHelper.deleteFromIndex(Core.VIEW, ids);
      m_updateHelper.deleteFromContentCore(ids, ContentType.VIEW);

      if (useContentService()) {
         deleteFromContentService("view", ids);
      }
   }

   @Override
   public boolean canSkipIndexing(final IAuthenticatedUser user,
                                  final int siteId) {
      // Indexing for a site is skipped only when the site has exactly zero views visible to this
      // user.
      return m_workbookService.getViewsOnSiteCount(user, siteId) == 0;
   }

   @Override
   public List<IView> getDomainEntitiesPaged(final IAuthenticatedUser user,
                                             final int siteId,
                                             final int startId,
                                             final int maxItems) {
      // Paging is driven by startId and maxItems. The caller chooses the next startId from the
      // views already returned.
      return m_workbookService.getViews(user, siteId, startId, maxItems);
   }

   @Override
   public List<Integer> getExistingIds(final IAuthenticatedUser user,
                                       final List<Integer> ids) {
      return m_workbookService.getExistingViewIds(user, ids);
   }

   @Override
   public void indexItems(final IAuthenticatedUser processUser,
                          final Collection<IView> views) {
      // Documents are built by the update helper, which uses this indexer. The lambda then sends
      // the same documents to the mixed content core, tagged as VIEW.
      m_updateHelper.indexSearchableContent(
            processUser,
            views,
            this,
            documents -> m_updateHelper.sendToMixedContentCore(documents, ContentType.VIEW)
      );
   }

   @Override
   public void indexItemsWithVersioning(final IAuthenticatedUser user,
                                        final Collection<Integer> ids,
                                        final boolean recursive,
                                        final SolrWriterProgress solrWriterProgress,
                                        final DocumentIndexerFactory indexerFactory,
                                        final IndexAction indexAction) {
      // All the work is delegated to the update helper. This indexer is passed along so the helper
      // can call back into it, along with the progress tracker, factory and action.
      m_updateHelper.indexSearchableContentWithVersioning(
            user,
            ids,
            recursive,
            this,
            solrWriterProgress,
            indexerFactory,
            indexAction);
   }

   @Override
   public boolean useContentService() {
      // The content service is used only while the DeployCRASS feature is active.
      return m_featureActivationService.isFeatureActive("DeployCRASS");
   }

   @Override
   public SearchServiceType getPrimarySearchService() {
      // Both flags must be active to make the content service primary. For example, DeployCRASS on
      // with SearchWorkbooksWithCrass off gives SOLR, and both on gives CONTENT_SERVICE.
      final boolean contentSerivceIsPrimary =
            useContentService() &&
            m_featureActivationService.isFeatureActive(SEARCH_WORKBOOKS_WITH_CRASS_FEATURE_FLAG);

      return contentSerivceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
   }
   
   @Override
   public Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
     // This returns a constructor reference, so each call of the function builds a new
     // ViewSearchServiceMapper from one SolrInputDocument.
     return ViewSearchServiceMapper::new;
   }
}
