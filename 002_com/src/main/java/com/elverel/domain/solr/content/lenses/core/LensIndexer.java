/*
 * Spring component that keeps lens search data in step with the lens service. Lenses are loaded
 * through ILensService inside either a single-site query, for per-site paging and counts, or a
 * cross-site query, for totals and id lookups that may span sites. Loaded lenses are written to
 * the lens core and to the mixed content core. Deletions also remove them from the external
 * content service when the DeployCRASS feature is active. Two feature flags together decide
 * whether Solr or the content service is the primary search backend.
 */
package com.elverel.domain.solr.content.lenses.core;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class LensIndexer extends SiteScopedDocumentIndexer<ILens> implements ISiteCoreIndexer<ILens> {
    /**
     * Second flag checked by getPrimarySearchService; it has effect only when DeployCRASS is also
     * active.
     */
    public static final String SEARCH_LENS_WITH_CRASS_FEATURE_FLAG = "AskDataContentTypesWithCrass";
    private final ILensService m_lensService;
    private final DocumentUpdateHelper m_updateHelper;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * The feature activation service goes to the superclass, which supplies
     * m_featureActivationService used by the feature checks below.
     */
    @Autowired
    public LensIndexer(ILensService lensService,
                       DocumentUpdateHelper documentUpdateHelper,
                       @Qualifier("readWriteConnection") ISolrConnection connection,
                       IFeatureActivationService featureActivationService,
                       ISingleSiteQueryHandler singleSiteQueryHandler,
                       ICrossSiteQueryHandler crossSiteQueryHandler) {
        super(featureActivationService);
        m_lensService = lensService;
        m_updateHelper = documentUpdateHelper;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }


    @Override
    public Core getCore() {
        return Core.LENS;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user) {
        // The count covers every site, so it runs through the cross-site handler rather than a
        // single site's query.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("Required so SOLR can count all metrics across all sites while indexing", () -> m_lensService.getLensesCountAcrossSites(user));
    }

    @Override
    public boolean useForDbIndexing() {
        return true;
    }

    @Override
    public Collection<ILens> getItemsByIds(final IAuthenticatedUser user, final Collection<Integer> ids) {
        // Requested ids may belong to any site, so the lookup is made cross-site.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("Required as user may not have a site ID set.",
                () -> m_lensService.getLensesForIdsForInternalOperations(user, ids));
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
        // An empty map means indexing a lens triggers no re-indexing of related entity types.
        return Collections.emptyMap();
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType() {
        return SearchIndexEntityType.LENS;
    }

    @Override
    public void deleteDocuments(final IAuthenticatedUser user, final Collection<Integer> ids, boolean recursive, final DocumentIndexerFactory indexerFactory) {
        // Removal goes to the lens core first, then to the mixed content core. The content service
        // is touched only when DeployCRASS is active, so with the flag off, stale entries there
        // are left as they are.
        m_updateHelper.deleteFromIndex(Core.LENS, ids);

        m_updateHelper.deleteFromContentCore(ids, ContentType.LENS);
        if (useContentService()) {
            deleteFromContentService("lens", ids);
        }
    }

    @Override
    public boolean canSkipIndexing(final IAuthenticatedUser user, final int siteId) {
        // A site is skipped only when its lens count is exactly zero; any lens on the site forces
        // indexing.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_lensService.getLensesCountForInternalOperations(user, siteId) == 0);
    }

    @Override
    public Exception indexDocumentsOnSite(final IAuthenticatedUser user, final int siteId, final SearchProgressAdder progressAdder) {
        // The whole paged indexing run for one site executes inside a single-site query, and the
        // Exception from indexDocuments is passed back to the caller as is.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> getPagedLenses(user, siteId, progressAdder));
    }

    private Exception getPagedLenses(IAuthenticatedUser user, int siteId, SearchProgressAdder progressAdder) {
        // Lenses are fetched in pages of 100 through the site-restricted service call, which takes
        // a start id and a page size, and ISearchServiceItem::getId is the function the paging
        // uses to read each lens's id. For example, 250 lenses would arrive as pages of 100, 100
        // and 50.
        final Iterable<List<ILens>> iterable = DomainIterableUtil.newPageIterable(100,
                (startId, size) -> m_lensService.getLensesPagedForInternalOperations(user, siteId, startId, size),
                ISearchServiceItem::getId);
        return indexDocuments(user, progressAdder, iterable);
    }

    @Override
    public List<ILens> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // This is the same service call as the paging above, but the caller chooses the start id
        // and page size.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_lensService.getLensesPagedForInternalOperations(user, siteId, startId, maxItems));
    }

    @Override
    public List<Integer> getExistingIds(final IAuthenticatedUser user, final List<Integer> ids) {
        // Ids are checked across all sites, since the user may have no site set; only ids that
        // still exist are returned.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("Required as user may not have a site ID set.",
                () -> m_lensService.getExistingLensIdsForInternalOperations(user, ids));
    }

    @Override
    public void indexItems(final IAuthenticatedUser processUser, final Collection<ILens> lenses) {
        // Each generated document is also sent to the mixed content core tagged as LENS, alongside
        // the normal write done by the update helper.
        m_updateHelper.indexSearchableContent(processUser, lenses, this, doc -> m_updateHelper.sendToMixedContentCore(doc, ContentType.LENS));
    }

    @Override
    public void indexItemsWithVersioning(final IAuthenticatedUser user, final Collection<Integer> ids, boolean recursive,
                                         final SolrWriterProgress solrWriterProgress, final DocumentIndexerFactory indexerFactory, final IndexAction indexAction) {
        // All versioning logic lives in the update helper; this indexer only passes itself in so
        // the helper can call back into it.
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
    }

    @Override
    public boolean useContentService() { return m_featureActivationService.isFeatureActive("DeployCRASS"); }

    @Override
    public SearchServiceType getPrimarySearchService() {
        // Both flags must be on for the content service to be primary. With DeployCRASS on and the
        // lens flag off, or with DeployCRASS off, the result is SOLR.
        final boolean contentSerivceIsPrimary = useContentService() && m_featureActivationService.isFeatureActive(SEARCH_LENS_WITH_CRASS_FEATURE_FLAG);
        return contentSerivceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }

    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() { return LensSearchServiceMapper::new; }
}
