/*
 * Indexes, reindexes and deletes metric documents in the Solr METRIC core, the mixed content core
 * and, behind feature flags, a separate content service. Site indexing runs inside a single-site
 * query context: it counts a site's metrics to decide whether to skip, then pages through them 100
 * at a time and feeds each page to the inherited indexDocuments. Lookups by ID run in a cross-site
 * context, because the calling user may have no site set. The DeployCRASS flag gates every
 * content-service call, and SearchMetricsWithCrass additionally picks which backend serves metric
 * searches.
 */
package com.elverel.domain.solr.content.metrics.core;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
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
import com.elverel.search.indexing.IDeleteRelatedContentOperation;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class MetricIndexer extends SiteScopedDocumentIndexer<IMetric> implements ISiteCoreIndexer<IMetric> {

    /**
     * Feature flag name read by getPrimarySearchService. It only takes effect when DeployCRASS is
     * also active.
     */
    public static final String SEARCH_METRICS_WITH_CRASS_FEATURE_FLAG = "SearchMetricsWithCrass";

    private final IMetricService m_metricService;
    private final DocumentUpdateHelper m_updateHelper;
    private final ISolrConnection m_connection;
    /**
     * Injected under the "metric" qualifier. Used only on recursive deletes and only when the
     * content service is in use.
     */
    private final IDeleteRelatedContentOperation m_deleteRelatedSearchContentOperation;
    /**
     * Wraps every per-site service call so the metric service sees the requested siteId.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    /**
     * Wraps ID-based lookups that must not depend on the user's current site.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * The Solr connection is the "readWriteConnection" bean because deleteDocuments writes through
     * it. The feature service goes to the superclass, and the flag checks below read it back as
     * m_featureActivationService.
     */
    @Autowired
    public MetricIndexer(IMetricService metricService,
                         DocumentUpdateHelper documentUpdateHelper,
                         @Qualifier("readWriteConnection") ISolrConnection connection,
                         @Qualifier("metric") IDeleteRelatedContentOperation deleteRelatedSearchContentOperation,
                         IFeatureActivationService featureActivationService,
                         ISingleSiteQueryHandler singleSiteQueryHandler,
                         ICrossSiteQueryHandler crossSiteQueryHandler) {
        super(featureActivationService);

        m_metricService = metricService;
        m_updateHelper = documentUpdateHelper;
        m_connection = connection;
        m_deleteRelatedSearchContentOperation = deleteRelatedSearchContentOperation;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public Core getCore() {
        return Core.METRIC;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user) {
        // Counts metrics across all sites, not just the current one.
        return m_metricService.getMetricsCountAcrossSites(user);
    }

    /**
     * A constant true signals that this indexer takes part in database-driven indexing.
     */
    @Override
    public boolean useForDbIndexing() {
        return true;
    }

    @Override
    public Collection<IMetric> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids) {
        // The string argument records the reason the query must ignore the user's site.
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Required as user may not have a site ID set.",
                () -> m_metricService.getMetricsForIds(user, ids)
        );
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
        // An empty map means no child entity types are configured for recursive indexing from a
        // metric.
        return Collections.emptyMap();
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType() {
        return SearchIndexEntityType.METRIC;
    }

    /**
     * Deletion order is: the Solr METRIC core, then the mixed content core, then the content
     * service if DeployCRASS is on. When recursive is false it stops there. Otherwise it also
     * removes UNIFIED_DATASOURCE documents whose parent is one of these metrics, and their related
     * content-service data. useContentService is evaluated twice, so a flag change between the two
     * calls can give a partial content-service cleanup.
     */
    @Override
    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory documentIndexerFactory) {
        m_updateHelper.deleteFromIndex(Core.METRIC, ids);
        m_updateHelper.deleteFromContentCore(ids, ContentType.METRIC);

        if (useContentService()) {
            deleteFromContentService("metric", ids);
        }

        if (!recursive) {
            return;
        }

        // Joins the IDs with DocumentUpdateHelper.SPACE_JOINER and places them inside parentheses.
        // This matches any listed parent_id, restricted to documents whose parent_type is Metric.
        final String idList = DocumentUpdateHelper.SPACE_JOINER.join(ids);
        final SolrQuery query = new SolrQuery();
        query.setQuery("parent_id:(" + idList + ") AND parent_type:Metric");
        m_connection.delete(Core.UNIFIED_DATASOURCE, query);

        if (useContentService()) {
            m_deleteRelatedSearchContentOperation.deleteContentRelatedTo(ids);
        }
    }

    @Override
    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId) {
        // Returns true only when the site has zero metrics. The count runs inside the single-site
        // context for siteId.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(
                siteId,
                () -> m_metricService.getMetricsCount(user, siteId) == 0);
    }

    @Override
    public Exception indexDocumentsOnSite(IAuthenticatedUser user, int siteId, SearchProgressAdder progressAdder) {
        // Returns the exception from indexing instead of throwing it. Paging and indexing both run
        // inside the lambda, so every page fetch happens in the single-site context.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(
                siteId,
                () -> getPagedMetrics(user, siteId, progressAdder));
    }

    private Exception getPagedMetrics(IAuthenticatedUser user, int siteId, SearchProgressAdder progressAdder) {
        // Builds a lazy page sequence of up to 100 metrics per page for one site. getMetricsPaged
        // receives a start ID and a maximum count, and ISearchServiceItem::getId is passed as the
        // key extractor for paging by ID.
        final Iterable<List<IMetric>> pages = DomainIterableUtil.newPageIterable(100,
                (startId, maxItems) -> m_metricService.getMetricsPaged(user, siteId, startId, maxItems),
                ISearchServiceItem::getId
        );

        // The inherited indexDocuments consumes the pages and reports progress through
        // progressAdder.
        return indexDocuments(user, progressAdder, pages);
    }

    @Override
    public List<IMetric> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // Same per-site paged fetch as getPagedMetrics uses, exposed for callers that page on
        // their own.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_metricService.getMetricsPaged(user, siteId, startId, maxItems));
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
        // Returns the subset of the given IDs that the metric service reports as existing, checked
        // across all sites.
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Required as user may not have a site ID set.",
                () -> m_metricService.getExistingMetricIds(user, ids)
        );
    }

    @Override
    public void indexItems(IAuthenticatedUser processUser, Collection<IMetric> metrics) {
        // DocumentUpdateHelper builds the Solr documents with this indexer. The callback then
        // sends each batch to the mixed content core tagged as METRIC.
        m_updateHelper.indexSearchableContent(processUser, metrics, this,
                documents -> { m_updateHelper.sendToMixedContentCore(documents, ContentType.METRIC); });
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress, DocumentIndexerFactory documentIndexerFactory, IndexAction indexAction) {
        // Versioned indexing is fully delegated, with this indexer passed in as the source of
        // metric data.
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, documentIndexerFactory, indexAction);
    }

    @Override
    public boolean useContentService() {
        // Read on every call rather than cached, so toggling DeployCRASS takes effect without a
        // restart.
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    @Override
    public SearchServiceType getPrimarySearchService() {
        // CONTENT_SERVICE only when both DeployCRASS and SearchMetricsWithCrass are active. For
        // example, DeployCRASS on and SearchMetricsWithCrass off gives SOLR.
        final boolean contentSerivceIsPrimary = useContentService() && m_featureActivationService.isFeatureActive(SEARCH_METRICS_WITH_CRASS_FEATURE_FLAG);
        return contentSerivceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }

    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // Wraps each built SolrInputDocument in a MetricsSearchServiceMapper, which exposes it as
        // searchable content for the content service.
        return MetricsSearchServiceMapper::new;
    }

}
