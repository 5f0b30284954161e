/*
 * Keeps the Solr SITE core in step with the site service: it loads sites, turns them into Solr
 * documents through SiteDocumentCreator, and writes or deletes them through DocumentUpdateHelper.
 * A full rebuild pages through all sites a hundred at a time, while targeted updates and deletes
 * work from id lists. A recursive delete also clears documents carrying those site ids from every
 * site-scoped core and, behind a feature flag, content related to them. It serves as a global core
 * indexer rather than a per-site one.
 */
package com.elverel.domain.solr.site.core;

import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IGlobalCoreIndexer;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.site.document.SiteDocumentCreator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.indexing.IDeleteRelatedContentOperation;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class SiteIndexer
    extends DocumentIndexer<ISite>
    implements IGlobalCoreIndexer<ISite>
{
    private final DocumentUpdateHelper m_updateHelper;

    private final SiteDocumentCreator m_documentCreator;

    private final ISiteService m_siteService;

    /**
     * The read-write connection is used only for the per-core delete-by-query in
     * deleteAllBySiteIds.
     */
    private final ISolrConnection m_connection;

    /**
     * Invoked only from deleteAllBySiteIds, and there only while the feature flag it checks is
     * active.
     */
    private final IDeleteRelatedContentOperation m_deleteRelatedContentOperation;

    private final CorePropertiesFactory m_corePropertiesFactory;

    @Autowired
    public SiteIndexer(ISiteService siteService,
                       DocumentUpdateHelper updateHelper,
                       SiteDocumentCreator documentCreator,
                       @Qualifier("readWriteConnection") ISolrConnection connection,
                       @Qualifier("site") IDeleteRelatedContentOperation deleteRelatedContentOperation,
                       CorePropertiesFactory corePropertiesFactory,
                       IFeatureActivationService featureActivationService )
    {
        super(featureActivationService);
        m_siteService = siteService;
        m_updateHelper = updateHelper;
        m_documentCreator = documentCreator;
        m_connection = connection;
        m_deleteRelatedContentOperation = deleteRelatedContentOperation;
        m_corePropertiesFactory = corePropertiesFactory;
    }

    @Override
    public Core getCore()
    {
        return Core.SITE;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser authenticatedUser)
    {
        return m_siteService.getSiteCount(authenticatedUser);
    }
    
    @Override 
    public boolean useForDbIndexing() {
        return true;
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser authenticatedUser, List<Integer> ids)
    {
        return m_siteService.getExistingSiteIds(authenticatedUser, ids);
    }

    @Override
    public Collection<ISite> getItemsByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> ids)
    {
        return m_siteService.getSitesByIds(authenticatedUser, ids);
    }

    @Override
    public Map<SearchIndexEntityType, RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations()
    {
        // A fresh empty map is returned on each call, because sites declare no entity types to be
        // reindexed recursively with them.
        return new HashMap<>();
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType()
    {
        return SearchIndexEntityType.SITE;
    }

    @Override
    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> siteIds, boolean recursive, DocumentIndexerFactory docIndexFactory)
    {
        // An empty id list returns before any Solr call, so no empty delete is sent.
        if (siteIds.isEmpty())
        {
            return;
        }

        m_updateHelper.deleteFromIndex(Core.SITE, siteIds);

        // Without recursive, only the site documents themselves are removed, and documents in
        // other cores that carry these site ids stay in place.
        if (!recursive)
        {
            return;
        }

        deleteAllBySiteIds(siteIds);
    }

    @Override
    public Exception indexGlobalDocuments(IAuthenticatedUser user, SearchProgressAdder progressAdder)
    {
        // Pages of 100 are fetched through getSites with a start id and a maximum count.
        // ISearchServiceItem::getId tells the page iterable how to read each site's id.
        // indexDocuments then consumes the pages and reports through progressAdder.
        final int pageSize = 100;
        final Iterable<List<ISite>> iterable = DomainIterableUtil.newPageIterable(pageSize,
                                                                                  (startId, maxItems) -> m_siteService.getSites(user, startId, maxItems),
                                                                                  ISearchServiceItem::getId);

        return indexDocuments(user, progressAdder, iterable);
    }

    @Override
    public List<ISite> getDomainEntitiesPaged(IAuthenticatedUser authenticatedUser, int startId, int maxItems)
    {
        return m_siteService.getSites(authenticatedUser, startId, maxItems);
    }

    @Override
    public void indexItems(IAuthenticatedUser processUser, Collection<ISite> siteEntities)
    {
        // Null and empty collections return early, so the creator and the update helper are never
        // called with nothing to send.
        if (siteEntities == null || siteEntities.isEmpty())
        {
            return;
        }

        final Collection<SolrInputDocument> docs = m_documentCreator.createDocuments(processUser, siteEntities);
        m_updateHelper.sendDocumentsRetryOnVersionConflict(Core.SITE, docs);
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user,
                                      Collection<Integer> siteIds,
                                      boolean recursive,
                                      SolrWriterProgress solrWriterProgress,
                                      DocumentIndexerFactory docIndexFactory,
                                      IndexAction indexAction)
    {
        // Passes this indexer itself to the helper, together with the recursive flag, progress
        // tracker, factory and action.
        m_updateHelper.indexSearchableContentWithVersioning(user, siteIds, recursive, this, solrWriterProgress, docIndexFactory, indexAction);
    }

    @Override
    public String describePage(List<ISite> pageOfItems)
    {
        // Expects a non-empty page, because an empty list throws IndexOutOfBoundsException from
        // get(0). Start and end come from the first and last items, not the min and max, so for
        // ids 5, 9, 12 the text is "Page of sites: startId=5, endId=12, size=3."
        final int startId = pageOfItems.get(0).getId();
        final int endId = pageOfItems.get(pageOfItems.size() - 1).getId();

        return "Page of sites: startId=" + startId + ", endId=" + endId + ", size=" + pageOfItems.size() + ".";
    }

    /**
     * Called by deleteDocuments after the SITE core entries are removed. It sends one
     * delete-by-query to each core returned by getSiteScopedProperties.
     */
    public void deleteAllBySiteIds(Collection<Integer> siteIds)
    {
        final SolrQuery query = new SolrQuery();
        // The ids are joined with SPACE_JOINER inside one site_id:(...) clause, so a single query
        // covers all the given sites.
        query.setQuery(String.format("site_id:(%s)", DocumentUpdateHelper.SPACE_JOINER.join(siteIds)));

        for (CoreProperties coreProperties : m_corePropertiesFactory.getSiteScopedProperties())
        {
            m_connection.delete(coreProperties.getSolrCore(), query);
        }

        // m_featureActivationService comes from DocumentIndexer, and related content is removed
        // only while this named feature is active.
        if ( m_featureActivationService.isFeatureActive("DeployCRASS") )
        {
            m_deleteRelatedContentOperation.deleteContentRelatedTo(siteIds);
        }
    }
}
