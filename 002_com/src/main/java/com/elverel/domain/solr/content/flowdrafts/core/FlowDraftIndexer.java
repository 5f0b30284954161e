/*
 * Feeds flow drafts into search. Site-level counts and paging come from the flow draft service's
 * unparented-draft queries. indexItems hands each batch to DocumentUpdateHelper with a callback
 * that sends the built documents to the mixed content core. Deletes clear the same ids from
 * several stores. Feature flags, read through the inherited activation service, decide whether the
 * content service also receives deletes and which search service is primary. For the content
 * service, each document is wrapped in a FlowDraftSearchServiceMapper.
 */
package com.elverel.domain.solr.content.flowdrafts.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.content.flows.core.FlowIndexer;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowDraftIndexer extends SiteScopedDocumentIndexer<IFlowDraft> implements ISiteCoreIndexer<IFlowDraft>
{
    /**
     * Reuses the flows flag from FlowIndexer, so turning that one flag off also keeps flow drafts
     * on Solr search.
     */
    public static final String FF_SEARCH_FLOWS_WITH_CRASS = FlowIndexer.SEARCH_FLOWS_WITH_CRASS_FEATURE_FLAG;
    public static final String FF_SEARCH_FLOW_DRAFTS_WITH_CRASS = "SearchFlowDraftsWithCrass";
    public static final String FF_DEPLOY_CRASS = "DeployCRASS";

    private static final String CRASS_CONTENT_TYPE = "flowdraft";

    private final IFlowDraftService m_flowDraftService;
    private final DocumentUpdateHelper m_updateHelper;

    @Autowired
    public FlowDraftIndexer(IFlowDraftService flowDraftService, DocumentUpdateHelper documentUpdateHelper, IFeatureActivationService featureActivationService)
    {
        // The activation service goes to the base class, which exposes it as
        // m_featureActivationService for the flag checks below.
        super(featureActivationService);
        m_flowDraftService = flowDraftService;
        m_updateHelper = documentUpdateHelper;
    }

    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId)
    {
        // True only when the unparented draft count for the site is exactly zero.
        return m_flowDraftService.getUnparentedFlowDraftCountBySiteInternal(user, siteId) == 0;
    }

    public List<IFlowDraft> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems)
    {
        return m_flowDraftService.getUnparentedFlowDraftsPagedInternal(user, siteId, startId, maxItems);
    }

    public void indexItems(IAuthenticatedUser processUser, Collection<IFlowDraft> items)
    {
        // A null or empty batch returns before the helper is called, so no empty update reaches
        // any core.
        if (items == null || items.isEmpty())
        {
            return;
        }
        // Passes this indexer and a callback to the helper; whatever documents the helper gives
        // the callback are sent to the mixed content core tagged as FLOW_DRAFT.
        m_updateHelper.indexSearchableContent(processUser,
                items,
                this,
                docs -> m_updateHelper.sendToMixedContentCore(docs, ContentType.FLOW_DRAFT));
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> itemIds,
                                         boolean recursive, SolrWriterProgress progress,
                                         DocumentIndexerFactory documentIndexerFactory, IndexAction indexOperation) {

        m_updateHelper.indexSearchableContentWithVersioning(user, itemIds, recursive, this, progress, documentIndexerFactory,
                indexOperation);
    }

    public Collection<IFlowDraft> getItemsByIds(IAuthenticatedUser user, Collection<Integer> itemIds)
    {
        // Empty input yields a new mutable empty list without querying the service.
        if (itemIds == null || itemIds.isEmpty())
        {
            return new ArrayList<>();
        }
        return m_flowDraftService.getDraftsByIdsInternal(user, itemIds);
    }

    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations()
    {
        // An empty map means no related entity types are set up for recursive indexing from a flow
        // draft.
        return new HashMap<>();
    }

    public SearchIndexEntityType getSearchIndexEntityType()
    {
        return SearchIndexEntityType.FLOW_DRAFT;
    }

    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> itemIds, boolean deleteRecursive, DocumentIndexerFactory documentIndexerFactory)
    {
        // Only the content service delete depends on DeployCRASS; the flow draft core and then the
        // content core are cleared whether or not the flag is on.
        if (useContentService())
        {
            deleteFromContentService(CRASS_CONTENT_TYPE, itemIds);
        }
        m_updateHelper.deleteFromIndex(Core.FLOW_DRAFT, itemIds);
        m_updateHelper.deleteFromContentCore(itemIds, ContentType.FLOW_DRAFT);
    }

    public Core getCore()
    {
        return Core.FLOW_DRAFT;
    }

    public int getTotalItemsCount(IAuthenticatedUser user)
    {
        return m_flowDraftService.getUnparentedFlowDraftCountInternal(user);
    }

    public boolean useForDbIndexing()
    {
        return true;
    }

    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> itemIds)
    {
        if (itemIds == null || itemIds.isEmpty())
        {
            return new ArrayList<>();
        }
        return m_flowDraftService .getExistingUnparentedFlowDraftIdsInternal(user, itemIds);
    }

    @Override
    public boolean useContentService()
    {
        return m_featureActivationService.isFeatureActive(FF_DEPLOY_CRASS);
    }

    @Override
    public SearchServiceType getPrimarySearchService()
    {
        // All three flags must be active to pick the content service; for example, with
        // DeployCRASS and the flows flag on but SearchFlowDraftsWithCrass off, this still returns
        // SOLR.
        if ((useContentService())  &&
            m_featureActivationService.isFeatureActive(FF_SEARCH_FLOWS_WITH_CRASS) &&
            m_featureActivationService.isFeatureActive(FF_SEARCH_FLOW_DRAFTS_WITH_CRASS))
        {
            return SearchServiceType.CONTENT_SERVICE;
        }
        return SearchServiceType.SOLR;
    }

    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // Each document is wrapped in a new mapper that reads its fields only when a getter is
        // called.
        return FlowDraftSearchServiceMapper::new;
    }
}
