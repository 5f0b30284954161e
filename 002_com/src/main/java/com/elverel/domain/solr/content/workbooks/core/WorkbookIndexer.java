/*
 * Indexes workbooks for search by feeding the site-scoped indexing base class with workbook data
 * and counts from the workbook service, and by routing writes through DocumentUpdateHelper into
 * the workbook core and the mixed content core. The recursive indexing configuration links each
 * workbook to its views, datasources, data connections and favorites. Deletion first re-indexes
 * the datasources recorded on the workbook documents, then removes the workbooks from Solr and, if
 * enabled, from the content service. A recursive delete also removes the workbooks' views and
 * unpublished data connections. Feature flags decide whether the content service is used and
 * whether it is the primary search service.
 */
package com.elverel.domain.solr.content.workbooks.core;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.search.indexing.IDeleteRelatedContentOperation;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class WorkbookIndexer extends SiteScopedDocumentIndexer<IWorkbook> implements ISiteCoreIndexer<IWorkbook>
{
    /**
     * Flag name checked in getPrimarySearchService, and only after DeployCRASS is already active.
     */
    public static final String SEARCH_WORKBOOKS_WITH_CRASS_FEATURE_FLAG = "SearchWorkbooksWithCrass";

    private final IWorkbookService m_workbookService;
    private final DocumentUpdateHelper m_updateHelper;
    private final IDatasourceService m_datasourceService;
    private final IFavoritesService m_favoritesService;
    private final ISolrConnection m_connection;
    private final IAppConfig m_app;
    private final int m_batchSize;
    private final IDeleteRelatedContentOperation m_deleteRelatedSearchContentOperation;

    @Autowired
    public WorkbookIndexer(IWorkbookService workbookService,
                           DocumentUpdateHelper updateHelper,
                           IDatasourceService datasourceService,
                           IFavoritesService favoritesService,
                           @Qualifier("readWriteConnection") ISolrConnection connection,
                           IAppConfig app,
                           @Qualifier("workbook") IDeleteRelatedContentOperation deleteRelatedSearchContentOperation,
                           IFeatureActivationService featureActivationService)
    {
        super(featureActivationService);

        m_workbookService = workbookService;
        m_updateHelper = updateHelper;
        m_datasourceService = datasourceService;
        m_favoritesService = favoritesService;
        m_connection = connection;
        m_app = app;
        // Read once at construction and used as the page size for every paged Solr query in
        // deleteDocuments.
        m_batchSize = app.getInt("searchserver.solr_batch_size");

        m_deleteRelatedSearchContentOperation = deleteRelatedSearchContentOperation;
    }

    @Override
    public Core getCore()
    {
        return Core.WORKBOOK;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user)
    {
        return m_workbookService.getAllWorkbooksCount(user);
    }

    @Override
    public boolean useForDbIndexing()
    {
        return true;
    }

    @Override
    public Collection<IWorkbook> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids)
    {
        return m_workbookService.getWorkbooksForIds(user, ids);
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations()
    {
        // Each entry maps a related entity type to a lookup from workbook ids to that type's ids;
        // views, datasources and data connections are added with the flag true, favorites with
        // false.
        DocumentIndexer<IWorkbook>.RecursiveConfigBuilder builder = new DocumentIndexer.RecursiveConfigBuilder()
                .add(SearchIndexEntityType.VIEW, true, m_workbookService::getViewIdsForInternalOperation)
                .add(SearchIndexEntityType.DATASOURCE, true, m_datasourceService::getDatasourceIdsByWorkbookIdsForIndexing)
                .add(SearchIndexEntityType.DATA_CONNECTION, true, m_workbookService::getDataConnectionIdsForWorkbookIndexing);

        builder.add(SearchIndexEntityType.FAVORITE, false, this::getFavoriteIdsForWorkbookIndexing);

        return builder.build();
    }

    /**
     * Pages through favorites by startId and maxItems, limited to WORKBOOK content, and lets
     * PermissionDeniedException propagate to the caller.
     */
    private List<Integer> getFavoriteIdsForWorkbookIndexing(final IAuthenticatedUser user, final Collection<Integer> workbookIds, final int startId, final int maxItems) throws PermissionDeniedException
    {
        return m_favoritesService.getFavoriteIdsForContentIndexing(user, workbookIds, startId, maxItems, ContentType.WORKBOOK);
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType()
    {
        return SearchIndexEntityType.WORKBOOK;
    }

    /**
     * Datasource ids are read from the workbook documents before those documents are deleted,
     * because after the delete they could no longer be found. The workbook core, the mixed content
     * core and optionally the content service are then cleared, followed by related views and data
     * connections when recursive is set.
     */
    @Override
    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory)
    {
        // Get datasource ids for connected workbooks
        SolrQuery connectedWorkbookQuery = new SolrQuery();
        // Matches the ID field against every requested id, joined by SPACE_JOINER; with ids 5 and
        // 9 both go into a single parenthesised clause.
        connectedWorkbookQuery.setQuery(String.format("%s:(%s)", WorkbookDocumentFields.ID.getName(), DocumentUpdateHelper.SPACE_JOINER.join(ids)));
        // Only the datasource id field is returned, since nothing else of the workbook document is
        // needed here.
        connectedWorkbookQuery.setFields(new String[]{WorkbookDocumentFields.DATASOURCE_IDS.getName()});
        connectedWorkbookQuery.setRows(m_batchSize);
        int startIndex = 0;
        SolrDocumentList docs = null;

        DocumentIndexer<?> datasourceIndexer = indexerFactory.getIndexer(SearchIndexEntityType.DATASOURCE);

        do
        {
            connectedWorkbookQuery.setStart(startIndex);
            docs = m_connection.queryResults(Core.WORKBOOK, connectedWorkbookQuery);
            for(SolrDocument doc : docs)
            {
                List<Integer> datasourceIds = WorkbookDocumentFields.DATASOURCE_IDS.getFieldValueFromDocument(doc);
                // Re-indexes the datasources of this one workbook, non-recursively and without a
                // progress tracker, once per returned document.
                datasourceIndexer.indexItemsWithVersioning(user, datasourceIds, false, null, indexerFactory);

            }
            // Paging ends on an empty page or a page shorter than m_batchSize; with a batch of 100
            // and 250 matches the pages hold 100, 100 and 50, and the loop exits after the third.
            startIndex += docs.size();
        }
        while (!docs.isEmpty() && docs.size() == m_batchSize);

        // Workbook documents are removed from the workbook core and then from the mixed content
        // core by id.
        m_updateHelper.deleteFromIndex(Core.WORKBOOK, ids);
        // delete in mixed content core super index (solr backed search)
        m_updateHelper.deleteFromContentCore(ids, ContentType.WORKBOOK);
        if (useContentService())
        {
            deleteFromContentService("workbook", ids);
        }
        // A non-recursive delete leaves views and data connections in place.
        if (!recursive)
        {
            return;
        }
        String joinedWorkbookIds = DocumentUpdateHelper.SPACE_JOINER.join(ids);
        SolrQuery viewQuery = new SolrQuery();
        viewQuery.addField(ViewDocumentFields.ID.getName());
        // Views are found through their workbook_id field, using the same joined ids as the
        // workbook query.
        viewQuery.setQuery("workbook_id:(" + joinedWorkbookIds + ")");
        // Boolean.TRUE.equals treats a missing setting the same as false.
        if (Boolean.TRUE.equals(m_app.getBool("features.SolidContentCore")))
        {
            // With the flag on, view ids are collected page by page so they can also be removed
            // from the mixed content core. Without it, a delete-by-query clears only the VIEW
            // core.
            viewQuery.setRows(m_batchSize);
            Collection<Integer> viewIds = new ArrayList<>();
            int viewStartIndex = 0;
            SolrDocumentList viewDocs;
            do
            {
                viewQuery.setStart(viewStartIndex);
                viewDocs = m_connection.queryResults(Core.VIEW, viewQuery);
                viewDocs.stream()
                        .map(doc -> ViewDocumentFields.ID.<Integer>getFieldValueFromDocument(doc))
                        .forEach(viewIds::add);
                viewStartIndex += viewDocs.size();
            }
            while (!viewDocs.isEmpty() && viewDocs.size() == m_batchSize);
            // Deletion waits until every page has been read, so the start offsets stay valid while
            // paging.
            m_updateHelper.deleteFromIndex(Core.VIEW, viewIds);
            m_updateHelper.deleteFromContentCore(viewIds, ContentType.VIEW);
        }
        else
        {
            m_connection.delete(Core.VIEW, viewQuery);
        }

        // Delete unpublished data connections
        SolrQuery dataConnectionQuery = new SolrQuery();
        // Only data connections that are unpublished and whose parent is one of these workbooks
        // are removed; published ones stay indexed.
        dataConnectionQuery.setQuery("parent_id:(" + joinedWorkbookIds + ") AND datasource_is_published:false AND parent_type:Workbook");
        m_connection.delete(Core.UNIFIED_DATASOURCE, dataConnectionQuery);
        
        if (useContentService())
        {
            // Related content in the content service is removed only when DeployCRASS is active,
            // matching the workbook delete above.
            m_deleteRelatedSearchContentOperation.deleteContentRelatedTo(ids);
        }
    }

    @Override
    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId)
    {
        // A site with zero workbooks for this user is skipped entirely.
        return m_workbookService.getWorkbooksCount(user, siteId) == 0;
    }

    @Override
    public List<IWorkbook> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems)
    {
        return m_workbookService.getWorkbooks(user, siteId, startId, maxItems);
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids)
    {
        return m_workbookService.getExistingWorkbookIds(user, ids);
    }
    
    @Override
    public void indexItems(IAuthenticatedUser processUser, Collection<IWorkbook> workbooks)
    {
        // Documents built for these workbooks are also sent to the mixed content core, tagged as
        // WORKBOOK content.
        m_updateHelper.indexSearchableContent(processUser, workbooks, this, documents -> m_updateHelper.sendToMixedContentCore(documents, ContentType.WORKBOOK));
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress, DocumentIndexerFactory indexerFactory, IndexAction indexAction)
    {
        // All versioned indexing, including recursion into related entities, is handled by
        // DocumentUpdateHelper with this indexer passed in.
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
    }

    @Override
    public boolean useContentService()
    {
        // The DeployCRASS flag gates both content service deletes and related-content cleanup in
        // deleteDocuments.
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    @Override
    public SearchServiceType getPrimarySearchService()
    {
        // The content service is primary only when both DeployCRASS and SearchWorkbooksWithCrass
        // are active; in every other case SOLR is returned.
        boolean contentSerivceIsPrimary = useContentService() && m_featureActivationService.isFeatureActive(SEARCH_WORKBOOKS_WITH_CRASS_FEATURE_FLAG);
        return contentSerivceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }
    
    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // Each Solr input document is turned into searchable content by the
        // WorkbookContentServiceMapper constructor.
        return WorkbookContentServiceMapper::new;
    }
}
