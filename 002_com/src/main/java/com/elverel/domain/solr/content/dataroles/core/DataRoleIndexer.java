/*
 * Keeps the data-role Solr core in step with the data-role service. Roles are counted, paged or
 * fetched from the service and passed to DocumentUpdateHelper to be written or deleted. Work on
 * one site runs inside the single-site query handler. The global count and lookups by ID run
 * through the cross-site handler, each with a stated reason, because the user may have no site
 * set. Two feature flags decide whether deletions also reach the content service and which search
 * service is primary.
 */
package com.elverel.domain.solr.content.dataroles.core;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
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
public class DataRoleIndexer extends SiteScopedDocumentIndexer<IDataRole> implements ISiteCoreIndexer<IDataRole> {

    /**
     * Checked only in getPrimarySearchService, and only matters when the DeployCRASS flag is also
     * active.
     */
    public static final String SEARCH_DATAROLE_WITH_CRASS_FEATURE_FLAG = "AskDataContentTypesWithCrass";

    private final IDataRoleService m_dataRoleService;
    private final DocumentUpdateHelper m_updateHelper;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public DataRoleIndexer(
            IDataRoleService dataRoleService,
            DocumentUpdateHelper documentUpdateHelper,
            @Qualifier("readWriteConnection") ISolrConnection connection,
            IFeatureActivationService featureActivationService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            ICrossSiteQueryHandler crossSiteQueryHandler) {
        // The feature-activation service goes to the superclass, and the flag checks below reach
        // it through the inherited m_featureActivationService.
        super(featureActivationService);
        m_dataRoleService = dataRoleService;
        m_updateHelper = documentUpdateHelper;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public Core getCore() {
        return Core.DATA_ROLE;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user) {
        // Counts roles across every site, because indexing progress needs one total, not one for
        // the current user's site.
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Required so SOLR can count all metrics across all sites while indexing",
                () -> m_dataRoleService.getDataRolesCountAcrossSites(user));
    }

    @Override
    public boolean useForDbIndexing() {
        return true;
    }

    @Override
    public Collection<IDataRole> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids) {
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Required as user may not have a site ID set.",
                () -> m_dataRoleService.getDataRolesForIds(user, ids));
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
        // Empty, so indexing a data role never triggers indexing of any other entity type.
        return Collections.emptyMap();
    }

    @Override public SearchIndexEntityType getSearchIndexEntityType() {
        return SearchIndexEntityType.DATA_ROLE;
    }

    @Override
    public void deleteDocuments(IAuthenticatedUser user,
            Collection<Integer> ids,
            boolean recursive,
            DocumentIndexerFactory indexerFactory) {
        // Removes the IDs from the dedicated data-role core first, then from the shared content
        // core under DATAROLE. Only when DeployCRASS is active are they also removed from the
        // content service, under the same "datarole" type name the mapper reports.
        m_updateHelper.deleteFromIndex(Core.DATA_ROLE, ids);
        m_updateHelper.deleteFromContentCore(ids, ContentType.DATAROLE);
        if (useContentService()) {
            deleteFromContentService("datarole", ids);
        }
    }

    @Override public boolean canSkipIndexing(IAuthenticatedUser user, int siteId) {
        // Returns true only when the service counts zero roles on the site, for example site 7
        // with no roles. That lets the caller skip the site entirely.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                () -> m_dataRoleService.getDataRolesCount(user, siteId) == 0);
    }

    @Override
    public Exception indexDocumentsOnSite(IAuthenticatedUser user, int siteId, SearchProgressAdder progressAdder) {
        // Paging runs inside the single-site handler, so every page query is scoped to siteId. A
        // failure comes back as the returned Exception rather than being thrown.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> getPagedDataRoles(user, siteId, progressAdder));
    }

    private Exception getPagedDataRoles(IAuthenticatedUser user, int siteId, SearchProgressAdder progressAdder) {
        // Builds a lazy iterable that asks the service for pages of up to 100 roles, given a start
        // ID and a size. ISearchServiceItem::getId gives the iterable each role's ID to page by.
        // For example, 250 roles arrive as pages of 100, 100 and 50.
        Iterable<List<IDataRole>> iterable = DomainIterableUtil.newPageIterable(100,
                (startId, size) -> m_dataRoleService.getDataRolesPaged(user, siteId, startId, size),
                ISearchServiceItem::getId);
        return indexDocuments(user, progressAdder, iterable);
    }

    @Override
    public List<IDataRole> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // The same paged service query as above, but returning one page so the caller drives the
        // paging.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                () -> m_dataRoleService.getDataRolesPaged(user, siteId, startId, maxItems));
    }

    @Override public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Required as user may not have a site ID set.",
                () -> m_dataRoleService.getExistingDataRoleIds(user, ids));
    }

    @Override public void indexItems(IAuthenticatedUser processUser, Collection<IDataRole> dataRoles) {
        // Turns the roles into documents through this indexer. The lambda is the sink that sends
        // the resulting documents to the mixed content core under the DATAROLE type.
        m_updateHelper.indexSearchableContent(
                processUser,
                dataRoles,
                this,
                documents -> m_updateHelper.sendToMixedContentCore(documents, ContentType.DATAROLE));
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive,
            SolrWriterProgress solrWriterProgress, DocumentIndexerFactory indexerFactory, IndexAction indexAction) {
        // Versioned indexing is handed to DocumentUpdateHelper whole, with this indexer passed in
        // so the helper can call back into it.
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress,
                indexerFactory, indexAction);
    }

    @Override
    public boolean useContentService() {
        // When active, this flag extends deletions to the content service and is the first
        // condition for making that service primary.
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    @Override
    public SearchServiceType getPrimarySearchService() {
        // The content service is primary only when both flags are active. For example, DeployCRASS
        // on with the second flag off gives SOLR.
        final boolean contentSerivceIsPrimary = useContentService() && m_featureActivationService.isFeatureActive(
                SEARCH_DATAROLE_WITH_CRASS_FEATURE_FLAG);
        return contentSerivceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }

    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // A constructor reference, so each SolrInputDocument is wrapped in a new mapper that reads
        // values from it on demand.
        return DataRoleSearchServiceMapper::new;
    }
}
