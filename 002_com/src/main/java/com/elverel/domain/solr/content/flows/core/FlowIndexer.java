/*
 * Keeps flows in the search indexes in step with the flow service. It reads flows through
 * IFlowService (counts, pages by start id, lookups by id) and sends indexing and deletion through
 * DocumentUpdateHelper. Recursive work links flows to data connections and favorites. The
 * "DeployCRASS" feature decides whether the content service is also written to. That feature and
 * two flow-specific flags decide which service is primary for search. Solr documents are exposed
 * to the content service by wrapping them in FlowSearchServiceMapper.
 */
package com.elverel.domain.solr.content.flows.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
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
import com.elverel.search.indexing.IDeleteRelatedContentOperation;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Handles indexing flows, including flow drafts, to the Flow core. Most methods
 * simply delegate to {@code IFlowService}.
 *
 * @see DocumentIndexer
 */
@Component
public class FlowIndexer
    extends SiteScopedDocumentIndexer<IFlow>
    implements ISiteCoreIndexer<IFlow> {

    /**
     * Checked together with SEARCH_FLOW_DRAFTS_WITH_CRASS_FEATURE_FLAG and DeployCRASS in
     * getPrimarySearchService; all three must be active.
     */
    public static final String SEARCH_FLOWS_WITH_CRASS_FEATURE_FLAG = "SearchFlowsWithCrass";
    public static final String SEARCH_FLOW_DRAFTS_WITH_CRASS_FEATURE_FLAG
        = "SearchFlowDraftsWithCrass";

    private final IFlowService m_flowService;
    private final DocumentUpdateHelper m_updateHelper;

    // For recursive indexing
    private final IDataConnectionService m_dataConnectionService;
    private final IFavoritesService m_favoritesService;
    /**
     * Read-write connection, used here only for the query-based delete of data connection
     * documents.
     */
    private final ISolrConnection m_connection;
    /**
     * The "flow" qualified bean removes content related to deleted flows, and only when the
     * content service is in use.
     */
    private final IDeleteRelatedContentOperation m_deleteRelatedSearchContentOperation;

    @Autowired
    public FlowIndexer(
        IFlowService flowService,
        DocumentUpdateHelper documentUpdateHelper,
        IDataConnectionService dataConnectionService,
        IFavoritesService favoritesService,
        @Qualifier("readWriteConnection")
        ISolrConnection connection,
        @Qualifier("flow")
        IDeleteRelatedContentOperation deleteRelatedSearchContentOperation,
        IFeatureActivationService featureActivationService
    ) {
        // The feature service goes to the base class, which exposes it as
        // m_featureActivationService for the flag checks below.
        super(featureActivationService);
        m_flowService = flowService;
        m_updateHelper = documentUpdateHelper;
        m_dataConnectionService = dataConnectionService;
        m_favoritesService = favoritesService;
        m_connection = connection;
        m_deleteRelatedSearchContentOperation = deleteRelatedSearchContentOperation;
    }

    @Override
    public Core getCore() {
        return Core.FLOW;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user) {
        // Counts flows across all sites for the user, unlike canSkipIndexing, which counts within
        // one site.
        return m_flowService.getAllFlowsCount(user);
    }

    @Override
    public boolean useForDbIndexing() {
        return true;
    }

    @Override
    public Collection<IFlow> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids) {
        return m_flowService.getFlowsForIds(user, ids);
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
        // Data connection ids are looked up by flow ids through the connection service. Favorites
        // use the adapter below. The boolean passed with each entity type is set per entry: true
        // for data connections, false for favorites.
        RecursiveConfigBuilder builder = new RecursiveConfigBuilder()
            .add(SearchIndexEntityType.DATA_CONNECTION, true, m_dataConnectionService::findIdsByFlowIds);

        builder.add(SearchIndexEntityType.FAVORITE, false, this::getFavoriteIdsForFlowIndexing);

        return builder.build();
    }

    private List<Integer> getFavoriteIdsForFlowIndexing(
        IAuthenticatedUser user,
        Collection<Integer> flowIds,
        int startId,
        int maxItems
    )
        throws PermissionDeniedException {

        // Adapts the favorites service to the builder's four-argument shape by fixing the content
        // type to FLOW. startId and maxItems page through the results.
        return m_favoritesService.getFavoriteIdsForContentIndexing(
            user,
            flowIds,
            startId,
            maxItems,
            ContentType.FLOW
        );
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType() {
        return SearchIndexEntityType.FLOW;
    }

    @Override
    public void deleteDocuments(
        IAuthenticatedUser user,
        Collection<Integer> ids,
        boolean recursive,
        DocumentIndexerFactory indexerFactory
    ) {

        // Removes the ids from the flow core, then from the mixed content core, then from the
        // content service when DeployCRASS is active. These steps run whether or not the call is
        // recursive.
        m_updateHelper.deleteFromIndex(Core.FLOW, ids);

        m_updateHelper.deleteFromContentCore(ids, ContentType.FLOW);

        if (useContentService()) {

            deleteFromContentService("flow", ids);

        }

        if (!recursive) {

            return;

        }

        // Joins all ids with the helper's SPACE_JOINER so that one query covers every flow instead
        // of one query per id.
        String joinedFlowIds = DocumentUpdateHelper.SPACE_JOINER.join(ids);

        // 1. Remove corresponding data connections.
        SolrQuery dataConnectionQuery = new SolrQuery();
        // Data connection documents are matched by parent id and parent type, because their own
        // ids are not known here.
        dataConnectionQuery.setQuery("parent_id:(" + joinedFlowIds + ") AND parent_type:Flow");

        // Deletes by query in the unified datasource core rather than by id.
        m_connection.delete(Core.UNIFIED_DATASOURCE, dataConnectionQuery);

        // 2. Delete related search content
        if (useContentService()) {
            m_deleteRelatedSearchContentOperation.deleteContentRelatedTo(ids);
        }
    }

    @Override
    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId) {
        // A site with zero flows for this user can be skipped without paging.
        return m_flowService.getFlowsCount(user, siteId) == 0;
    }

    @Override
    public List<IFlow> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId,
                                                     int startId, int maxItems) {
        // Pages by id: startId marks where the page begins and maxItems caps its size.
        return m_flowService.getFlowsPaged(user, siteId, startId, maxItems);
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
        return m_flowService.getExistingFlowIds(user, ids);
    }

    @Override
    public void indexItems(IAuthenticatedUser processUser, Collection<IFlow> flows) {
        // Index flows in the mixed content core
        m_updateHelper.indexSearchableContent(
            processUser, flows, this,
            (documents) -> m_updateHelper.sendToMixedContentCore(documents, ContentType.FLOW));
    }

    @Override
    public void indexItemsWithVersioning(
        IAuthenticatedUser user, Collection<Integer> ids,
        boolean recursive, SolrWriterProgress solrWriterProgress,
        DocumentIndexerFactory indexerFactory, IndexAction indexAction)
    {
        // The versioned path, including any recursion and its use of the indexer factory, is
        // carried out entirely by the helper.
        m_updateHelper.indexSearchableContentWithVersioning(
            user, ids, recursive,
            this, solrWriterProgress, indexerFactory, indexAction);
    }

    @Override
    public boolean useContentService() {
        // This single flag gates content-service writes in deleteDocuments and is also the first
        // condition for making the content service primary.
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    /**
     * @return the content service if it is deployed and both flow and flow draft search
     *         through it are enabled, otherwise Solr
     */
    @Override
    public SearchServiceType getPrimarySearchService() {

        // Evaluation short-circuits left to right. For example, with DeployCRASS and the flows
        // flag on but the drafts flag off, the result is false and SOLR is returned.
        boolean contentServiceIsPrimary =
            useContentService()
                && m_featureActivationService.isFeatureActive(SEARCH_FLOWS_WITH_CRASS_FEATURE_FLAG)
                && m_featureActivationService.isFeatureActive(SEARCH_FLOW_DRAFTS_WITH_CRASS_FEATURE_FLAG);

        return contentServiceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }

    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // The constructor reference wraps each document in a new mapper that reads fields lazily.
        return FlowSearchServiceMapper::new;
    }

}
