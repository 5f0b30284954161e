/*
 * Indexes user favorites into the favorite search core. It answers the generic indexer's questions
 * about counts, paging, existing ids and recursion by delegating to the favorites service.
 * Documents are built by the document creator and sent through the update helper, which retries on
 * version conflicts. On delete, it first reads the favorite documents still in the index to learn
 * which targets they point to, re-indexes those targets through their own indexers, and only then
 * removes the favorite documents. Which target types take part in recursion and deletion depends
 * partly on two feature flags read from app config.
 */
package com.elverel.domain.solr.content.favorites.core;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.content.favorites.document.FavoriteDocumentCreator;
import com.elverel.domain.solr.content.favorites.schema.FavoriteDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class FavoriteIndexer extends SiteScopedDocumentIndexer<IFavorite> implements ISiteCoreIndexer<IFavorite>
{
    private final IFavoritesService m_favoritesService;
    private final DocumentUpdateHelper m_updateHelper;
    private final FavoriteDocumentCreator m_documentCreator;
    /**
     * Rows per page for the paged query in deleteDocuments.
     */
    private final int m_batchSize;
    private final ISolrConnection m_connection;
    private final IAppConfig m_appConfig;
    private IFeatureActivationService m_featureActivationService;

    @Autowired
    public FavoriteIndexer(IFavoritesService favoritesService,
        DocumentUpdateHelper updateHelper,
        FavoriteDocumentCreator documentCreator,
        @Qualifier("readWriteConnection") ISolrConnection connection,
        IAppConfig app,
        IFeatureActivationService featureActivationService)
    {
        super(featureActivationService);
        m_appConfig = app;
        m_favoritesService = favoritesService;
        m_updateHelper = updateHelper;
        m_documentCreator = documentCreator;
        m_connection = connection;
        // Read once at construction into a final field, so a later change to the config value does
        // not reach an existing bean.
        m_batchSize = app.getInt("searchserver.solr_batch_size");
    }

    @Override
    public Core getCore()
    {
        return Core.FAVORITE;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user)
    {
        // Counts the user's favorites across all sites, unlike canSkipIndexing, which counts a
        // single site.
        return m_favoritesService.getAllFavoritesCount(user);
    }

    @Override
    public boolean useForDbIndexing()
    {
        return true;
    }

    @Override
    public Collection<IFavorite> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids)
    {
        return m_favoritesService.getFavoritesForIds(user, ids);
    }

    /**
     * Dependency supplier that treats the whole id collection as a single page, with no real
     * paging.
     */
    static class FavoritesDependencyEntityIdsSupplier implements DocumentIndexer.IDependentEntityIdsSupplier
    {
        @Override
        public List<Integer> getPage(IAuthenticatedUser user, Collection<Integer> ids, int startId, int maxItems)
        {
            // Only a start of -1 yields the ids. Any other start means the single page was already
            // handed out, and the empty list ends the paging.
            if (startId != -1)
                return new ArrayList<>();
            return new ArrayList<>(ids);
        }
    }

    @Override
    public Collection<Integer> getIdsForIndexRecursion(CoreProperties targetCoreProperties, SearchIndexEntityType targetType,
        Collection<IFavorite> items, Collection<Integer> ids)
    {
        // A set, so several favorites that point at the same target yield that target's id once.
        HashSet<Integer> targetIds = new HashSet<>();
        for (IFavorite favorite : items)
        {
            // Keeps only favorites whose target type equals the target core's content type. The
            // core must have a content type: an empty Optional makes get() throw
            // NoSuchElementException.
            if (targetCoreProperties.getContentType().get().equals(favorite.getType()))
                targetIds.add(favorite.getTargetId());
        }
        return targetIds;
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType()
    {
        return SearchIndexEntityType.FAVORITE;
    }

    @Override
    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory)
    {
        // get the resource info of the resources that are being favorited in this list first, so the resources can be removed from the
        // search_index as well if necessary
        SolrQuery favoritedResourcesQuery = new SolrQuery();
        // Matches every favorite being deleted by its id, using a query of the form id:(…) with
        // the ids joined by SPACE_JOINER.
        favoritedResourcesQuery.setQuery(String.format("%s:(%s)", FavoriteDocumentFields.ID.getName(), DocumentUpdateHelper.SPACE_JOINER.join(ids)));
        favoritedResourcesQuery.setRows(m_batchSize);
        int startIndex = 0;
        SolrDocumentList docs = null;
        // One set of target ids per content type. The sets are filled from one page of results and
        // cleared before the next, and they drop targets repeated within a page.
        Set<Integer> viewIds = Sets.newHashSet();
        Set<Integer> workbookIds = Sets.newHashSet();
        Set<Integer> datasourceIds = Sets.newHashSet();
        Set<Integer> projectIds = Sets.newHashSet();
        Set<Integer> flowIds = Sets.newHashSet();
        Set<Integer> lensIds = Sets.newHashSet();
        Set<Integer> dataRoleIds = Sets.newHashSet();
        Set<Integer> metricIds = Sets.newHashSet();

        do
        {
            favoritedResourcesQuery.setStart(startIndex);
            docs = m_connection.queryResults(Core.FAVORITE, favoritedResourcesQuery);
            for (SolrDocument doc : docs)
            {
                String targetType = FavoriteDocumentFields.TARGET_TYPE.getFieldValueFromDocument(doc);
                int targetId = FavoriteDocumentFields.TARGET_ID.getFieldValueFromDocument(doc);
                // valueOf throws IllegalArgumentException if the stored string is not the name of
                // a ContentType constant, which aborts the whole delete.
                ContentType type = ContentType.valueOf(targetType);
                switch (type) {
                case WORKBOOK:
                    workbookIds.add(targetId);
                    break;
                case VIEW:
                    viewIds.add(targetId);
                    break;
                case DATASOURCE:
                    datasourceIds.add(targetId);
                    break;
                case PROJECT:
                    projectIds.add(targetId);
                    break;
                case FLOW:
                    flowIds.add(targetId);
                    break;
                case LENS:
                    lensIds.add(targetId);
                    break;
                case DATAROLE:
                    dataRoleIds.add(targetId);
                    break;
                case METRIC:
                    metricIds.add(targetId);
                    break;
                default:
                    // Any other type, COLLECTION among them, aborts the delete before
                    // deleteFromIndex runs, so the favorite documents stay in the index.
                    throw new UnsupportedOperationException("Unexpected favorite target type " + targetType);
                }
            }

            // Now index each resource via the DocumentIndexer's indexItemsWithVersioning method.
            indexerFactory.getIndexer(SearchIndexEntityType.WORKBOOK).indexItemsWithVersioning(user, workbookIds,
                    false, null, indexerFactory);
            // Targets are re-indexed while their favorite documents still exist. Recursive is
            // false, so this does not cascade further, and no progress tracker is passed.
            indexerFactory.getIndexer(SearchIndexEntityType.VIEW).indexItemsWithVersioning(user, viewIds, false, null, indexerFactory);
            indexerFactory.getIndexer(SearchIndexEntityType.DATASOURCE).indexItemsWithVersioning(user, datasourceIds,
                    false, null, indexerFactory);
            indexerFactory.getIndexer(SearchIndexEntityType.PROJECT).indexItemsWithVersioning(user, projectIds, false, null, indexerFactory);
            indexerFactory.getIndexer(SearchIndexEntityType.FLOW).indexItemsWithVersioning(user, flowIds, false, null, indexerFactory);
            indexerFactory.getIndexer(SearchIndexEntityType.DATA_ROLE).indexItemsWithVersioning(user, dataRoleIds, false, null, indexerFactory);
            // Lens and metric targets are re-indexed only when their flags are set, the same flags
            // that govern getRecursiveIndexingConfigurations. With a flag off, the collected ids
            // are simply cleared.
            if (FeatureFlags.isFeatureFlagSet(m_appConfig, "AskDataLensFavoriting"))
            {
                indexerFactory.getIndexer(SearchIndexEntityType.LENS).indexItemsWithVersioning(user, lensIds, false, null, indexerFactory);
            }
            if (FeatureFlags.isFeatureFlagSet(m_appConfig, "MetricsProxy"))
            {
                indexerFactory.getIndexer(SearchIndexEntityType.METRIC).indexItemsWithVersioning(user, metricIds, false, null, indexerFactory);
            }
            // Clearing keeps the next page's calls limited to that page's targets; without it,
            // earlier targets would be re-indexed again.
            viewIds.clear();
            workbookIds.clear();
            datasourceIds.clear();
            projectIds.clear();
            flowIds.clear();
            lensIds.clear();
            dataRoleIds.clear();
            metricIds.clear();
            // The offset advances by the rows returned, and the loop ends on a short or empty
            // page. For example, a batch size of 100 and 250 matches reads 100, 100, then 50 and
            // stops. A match count that is an exact multiple of the batch size costs one extra,
            // empty query.
            startIndex += docs.size();
        } while (!docs.isEmpty() && docs.size() == m_batchSize);

        // Deletion comes last because the paged query above reads the very documents being
        // removed.
        m_updateHelper.deleteFromIndex(Core.FAVORITE, ids);
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations()
    {
        // One stateless supplier is shared by every target type.
        final FavoritesDependencyEntityIdsSupplier supplier = new FavoritesDependencyEntityIdsSupplier();
        DocumentIndexer<IFavorite>.RecursiveConfigBuilder builder = new DocumentIndexer.RecursiveConfigBuilder()
            .add(SearchIndexEntityType.WORKBOOK, false, supplier)
            .add(SearchIndexEntityType.VIEW, false, supplier)
            .add(SearchIndexEntityType.DATASOURCE, false, supplier)
            .add(SearchIndexEntityType.PROJECT, false, supplier)
            .add(SearchIndexEntityType.FLOW, false, supplier)
            .add(SearchIndexEntityType.DATA_ROLE, false, supplier);
        // Uses the same flags as deleteDocuments, so the two lists of target types agree.
        if (FeatureFlags.isFeatureFlagSet(m_appConfig, "AskDataLensFavoriting"))
        {
            builder.add(SearchIndexEntityType.LENS, false, supplier);
        }
        if (FeatureFlags.isFeatureFlagSet(m_appConfig, "MetricsProxy"))
        {
            builder.add(SearchIndexEntityType.METRIC, false, supplier);
        }
        return builder.build();
    }

    @Override
    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId)
    {
        // A site where the user has no favorites needs no indexing.
        return m_favoritesService.getFavoritesCount(user, siteId) == 0;
    }

    @Override
    public List<IFavorite> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems)
    {
        return m_favoritesService.getFavorites(user, siteId, startId, maxItems);
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids)
    {
        return m_favoritesService.getExistingFavoriteIds(user, ids);
    }

    @Override
    public void indexItems(IAuthenticatedUser processUser, Collection<IFavorite> favorites)
    {
        // Null or empty input is a no-op.
        if (favorites == null || favorites.isEmpty())
            return;

        // Collections cannot be indexed as favorites so remove them from the list
        Collection<IFavorite> favoritesWithoutCollections = favorites.stream()
                                                                        .filter(favorite -> favorite.getType() !=
                                                                                ContentType.COLLECTION)
                                                                        .collect(Collectors.toList());

        // Returns when every favorite was a collection, so nothing is sent to the helper.
        if (favoritesWithoutCollections == null || favoritesWithoutCollections.isEmpty())
            return;

        // Builds documents only for the non-collection favorites and sends them, retrying on
        // version conflicts.
        m_updateHelper.sendDocumentsRetryOnVersionConflict(Core.FAVORITE, m_documentCreator.createDocuments(processUser, favoritesWithoutCollections));
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive,
        SolrWriterProgress solrWriterProgress, DocumentIndexerFactory indexerFactory, IndexAction indexAction)
    {
        // Delegates versioned indexing to the update helper, passing this indexer along with the
        // caller's arguments.
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
    }

    @Override
    public String describePage(List<IFavorite> pageOfItems)
    {
        // Expects a non-empty page; an empty list makes get(0) throw IndexOutOfBoundsException.
        // For example, a page with ids 10 to 59 gives "Page of favorites: startId=10, endId=59,
        // size=50.".
        int startId = pageOfItems.get(0).getId();
        int endId = pageOfItems.get(pageOfItems.size() - 1).getId();
        return "Page of favorites: startId=" + startId + ", endId=" + endId + ", size=" + pageOfItems.size() + ".";
    }
}
