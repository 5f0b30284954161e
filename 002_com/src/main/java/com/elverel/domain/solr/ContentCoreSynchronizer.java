package com.elverel.domain.solr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.search.SyncIndexResult;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.document.DocumentCreatorFactory;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Provides multiple entry points for syncing the content cores.
 */
@Component
public class ContentCoreSynchronizer {

    /**
     * Config key for the size of every batched read, upsert and delete in this class. BatchRead
     * and BatchWrite reject values below 1. It is read once, in the constructor.
     */
    private static final String BATCH_SIZE = "searchserver.solr_batch_size";
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final ISolrConnection m_solrConnection;
    private final Integer m_batchSize;
    private final DocumentUpdateHelper m_documentUpdateHelper;
    private final DocumentCreatorFactory m_creatorFactory;
    private final CorePropertiesFactory m_corePropertiesFactory;

    private final DocumentIndexerFactory m_indexerFactory;
    private Logger m_logger =  LoggerFactory.getLogger(ContentCoreSynchronizer.class);
    
    @Autowired
    public ContentCoreSynchronizer(
            IAppConfig app,
            ISiteService siteService,
            @Qualifier("leaderReadWriteConnection") ISolrConnection solrConnection,
            DocumentUpdateHelper documentUpdateHelper,
            DocumentCreatorFactory creatorFactory,
            CorePropertiesFactory corePropertiesFactory,
            DocumentIndexerFactory indexerFactory) {

        m_app = app;
        m_siteService = siteService;
        m_solrConnection = solrConnection;

        // Used for batching sync operations
        m_batchSize = m_app.getInt(BATCH_SIZE);

        m_documentUpdateHelper = documentUpdateHelper;
        m_creatorFactory = creatorFactory;
        m_corePropertiesFactory = corePropertiesFactory;
        m_indexerFactory = indexerFactory;
    }

    /**
     * Performs the sync->index operation for all
     * content cores in all sites, skipping cores that have solr indexing disabled
     *
     * @param jobProgressHandler a handler to record progress of the operation
     * @return numbers about the work done
     */
    public SyncIndexResult synchronize(IAuthenticatedUser processUser,
            IJobProgressHandler jobProgressHandler) {
        // The progress total is content cores times sites, e.g. 3 cores and 10 sites give 30. Each
        // core sync that reaches the merge records one unit, whether it succeeds or fails.
        Preconditions.checkArgument(jobProgressHandler != null, "jobProgressHandler cannot be null");
        Preconditions.checkArgument(processUser.isServiceProcessUser(),
                "Only a service process user can be used to synchronize the content core");

        // Calculate total work for the job
        int totalWorkUnit = m_corePropertiesFactory.getContentProperties().size() * m_siteService.getSiteCount(processUser);

        // Create the search progress adder
        SearchProgressAdder searchProgressAdder = new SearchProgressAdder(jobProgressHandler, totalWorkUnit);

        SyncIndexResult result = new SyncIndexResult();

        // Pull all sites in batches
        BatchRead<Integer> siteIdBatch = new BatchRead<>(
                m_batchSize,
                -1,
                lastItem -> m_siteService.getSiteIds(processUser, lastItem, m_batchSize)
        );

        Integer siteId = null;
        // Site ids are paged starting after -1, with the last id of each page as the cursor for
        // the next. An exception from one site ends the loop, so later sites are not synced and no
        // partial result is returned.
        while ((siteId = siteIdBatch.next()) != null) {
            SyncIndexResult siteResult = this.syncSiteContentEnabledCores(processUser, siteId, searchProgressAdder);
            result.combine(siteResult);
        }

        return result;
    }

    /**
     * Performs the content sync->index operation for a given site and
     * all cores
     */
    @VisibleForTesting
    public SyncIndexResult syncSiteContentEnabledCores(IAuthenticatedUser processUser,
            Integer siteId,
            IJobProgressHandler jobProgressHandler) {
        // Standalone entry, so the progress total is one unit per content core of this one site.
        int totalWorkUnit = m_corePropertiesFactory.getContentProperties().size();
        SearchProgressAdder searchProgressAdder = new SearchProgressAdder(jobProgressHandler, totalWorkUnit);

        return syncSiteContentEnabledCores(processUser, siteId, searchProgressAdder);
    }

    private SyncIndexResult syncSiteContentEnabledCores(IAuthenticatedUser processUser,
            Integer siteId,
            SearchProgressAdder searchProgressAdder) {
        Preconditions.checkArgument(processUser.isServiceProcessUser(),
                "Only a service process user can be used to synchronize a site's content core");

        SyncIndexResult result = new SyncIndexResult();
        RuntimeException deferredException = null;


        searchProgressAdder.setProgressNote("Begin indexing content core for site id = %s", siteId);
        m_logger.info("Begin indexing content core sync begin for site:{}", siteId);
        
        // Every core is attempted even after an earlier one fails. Only the last failure is
        // rethrown, after all cores have run, and the combined result is then not returned.
        for (CoreProperties core : m_corePropertiesFactory.getContentProperties()) {
            try {
                SyncIndexResult coreResult = this.syncContentEnabledCore(processUser, siteId, core, searchProgressAdder);
                result.combine(coreResult);
            } catch (RuntimeException e) {
                m_logger.error(String.format("Sync index failed in content core='%s', siteId='%s':", core, siteId) + " {}", e.getMessage());
                deferredException = e;
            }
        }

        searchProgressAdder.setProgressNote("Finished indexing content core for site id = %s", siteId);
        m_logger.info("Finished indexing content core sync begin for site:{}", siteId);

        if (deferredException != null) {
            // Rethrow the exception to inform the caller of job failure
            throw deferredException;
        }

        return result;
    }

    /**
     * Performs the content sync->index operation for a given site and
     * a single content core
     */
    @VisibleForTesting
    SyncIndexResult syncContentEnabledCore(IAuthenticatedUser processUser,
            int siteId,
            CoreProperties coreProperties,
            IJobProgressHandler jobProgressHandler) {
        // Standalone entry: one unit covers the single core.
        int totalWorkUnit = 1;
        SearchProgressAdder searchProgressAdder = new SearchProgressAdder(jobProgressHandler, totalWorkUnit);

        return syncContentEnabledCore(processUser, siteId, coreProperties, searchProgressAdder);
    }

    private SyncIndexResult syncContentEnabledCore(IAuthenticatedUser processUser,
            int siteId,
            CoreProperties coreProperties,
            SearchProgressAdder searchProgressAdder) {
        Preconditions.checkArgument(processUser.isServiceProcessUser(),
                "Only a service process user can be used to synchronize a site's content type");

        SyncIndexResult result = new SyncIndexResult();

        Core core = coreProperties.getSolrCore();
        // Throws if the core properties carry no content type.
        ContentType type = coreProperties.getContentType().get();

        DocumentIndexer<?> indexer = m_indexerFactory.getIndexerByCore(core);

        // A null indexer does not skip the sync; only an indexer that reports indexing disabled
        // does. That early return records no progress.
        if (indexer != null && indexer.isSolrIndexingDisabled()) {
            m_logger.info("Content core sync disabled for site:{} core:{}", siteId, core);
            return result;
        }
        
        searchProgressAdder.setProgressNote("Indexing for site id='%s' content core for type='%s'", siteId, core);
        m_logger.info("Content core sync begin for site:{} core:{}", siteId, core);

        ISolrInputDocumentCreator<?> documentCreator = m_creatorFactory.getDocumentCreator(core);

        // Create the source data iterator (source of truth)
        ISolrIterator sourceIterator;
        // Datasources come from PublishedDatasourceIterator; every other type is read from its own
        // core via SolrCoreIterator.
        if (type == ContentType.DATASOURCE) {
            sourceIterator = new PublishedDatasourceIterator(m_solrConnection, siteId, m_batchSize);
        } else {
            sourceIterator = new SolrCoreIterator(m_solrConnection, core, siteId, m_batchSize);
        }

        // Batch up solr document updates to the content core
        BatchWrite<SolrInputDocument> batchUpsert = new BatchWrite<>(
                m_batchSize,
                docs -> m_documentUpdateHelper.sendDocumentsRetryOnVersionConflict(Core.CONTENT, docs));

        // Batch up delete operations according to the batch size
        BatchWrite<String> batchDelete = new BatchWrite<>(
                m_batchSize,
                uuids -> {
                    // One delete query per batch, holding at most m_batchSize uuids. For example,
                    // uuids a and b give uuid:(a b).
                    SolrQuery query = new SolrQuery();
                    query.setQuery("uuid:(" + Joiner.on(" ").join(uuids) + ")");
                    m_solrConnection.delete(Core.CONTENT, query);
                });

        // Reads this site's documents of the type from the content core. The merge below needs
        // this iterator and the source to return ids in the same ascending order.
        ISolrIterator contentIterator = new SolrContentIterator(m_solrConnection, type, siteId, m_batchSize);

        // Advance both iterators in id order until they both
        // return null
        ISolrIterator.SolrDocWithId sourceDoc = sourceIterator.next();
        ISolrIterator.SolrDocWithId contentDoc = contentIterator.next();
        try {
            // Merge join example: with source ids 1,3,4 and content ids 2,3,5, id 1 is added, 2
            // deleted, 3 compared by checksum, 4 added and 5 deleted. Each step advances only the
            // iterator whose document was consumed.
            while (sourceDoc != null || contentDoc != null) {
                // Source is exhausted: the remaining content docs are stale
                // and get deleted
                if (sourceDoc == null) {
                    batchDelete.add(ContentDocumentFields.UUID.getFieldValueFromDocument(contentDoc.getSolrDoc()));
                    result.incrementIndexDeleted(core.name(), 1);

                    contentDoc = contentIterator.next();
                } // Both docs are present and the source id is at or past
                // the content id
                else if (contentDoc != null && sourceDoc.getId() >= contentDoc.getId()) {

                    // Only the > and == cases reach here. A source id below the content id, or no
                    // content doc at all, falls to the add branch.
                    int sourceId = sourceDoc.getId();
                    int contentId = contentDoc.getId();

                    // Unacted upon content data; we must delete
                    if (sourceId > contentId) { // sourceDoc==null is handled above, so we check if content doc has stale id
                        // Delete
                        batchDelete.add(ContentDocumentFields.UUID.getFieldValueFromDocument(contentDoc.getSolrDoc()));
                        result.incrementIndexDeleted(core.name(), 1);

                        contentDoc = contentIterator.next();
                    } // We have the case that source and content data are the same id
                    // which means we can potentially update
                    else if (sourceId == contentId) {

                        Integer contentXsum = ContentDocumentFields.CHECKSUM.getFieldValueFromDocument(contentDoc.getSolrDoc());

                        // Copy the fetched fields into an input document so the
                        // document creator can build the content document from it
                        SolrInputDocument sourceInputDoc = toSolrInputDocument(sourceDoc.getSolrDoc());

                        SolrInputDocument convertedSourceDoc = documentCreator.createContentDocument(sourceInputDoc);
                        Integer sourceXsum = ContentDocumentFields.CHECKSUM.getFieldValueFromDocument(convertedSourceDoc);

                        // Compare and potentially update
                        if (!sourceXsum.equals(contentXsum)) {

                            // The stored _version_ is copied into the new document so that Solr's
                            // optimistic concurrency check applies to the update.
                            long currentVersion = ContentDocumentFields._VERSION_.getFieldValueFromDocument(contentDoc.getSolrDoc());

                            ContentDocumentFields._VERSION_.setFieldValueFromDocument(convertedSourceDoc, currentVersion);

                            batchUpsert.add(convertedSourceDoc);
                            result.incrementIndexUpdated(core.name(), 1);
                        }

                        // Both iterators advance on a match, whether or not an update was queued.
                        sourceDoc = sourceIterator.next();
                        contentDoc = contentIterator.next();
                    }
                } else
                {
                    // At this point, the source doc is not in the content core yet
                    SolrInputDocument sourceInputDoc = toSolrInputDocument(sourceDoc.getSolrDoc());

                    SolrInputDocument convertedSourceDoc = documentCreator.createContentDocument(sourceInputDoc);
                    batchUpsert.add(convertedSourceDoc);
                    result.incrementIndexAdded(core.name(), 1);

                    sourceDoc = sourceIterator.next();
                }
            }
        } finally {
            // Runs even when the loop throws, so progress is recorded and queued upserts and
            // deletes are still sent. Upserts go before deletes. An exception from a flush
            // replaces the one from the loop, and if the upsert flush throws, the delete flush is
            // skipped.
            searchProgressAdder.recordWorkDone(1L);

            // Flush any remaining batched writes
            batchUpsert.flush();
            batchDelete.flush();

            // The totals are based on how many times next() was called
            // on each iterator
            result.incrementDbEntitiesRetrieved(core.name(), sourceIterator.getTotalItemsIterated());
            result.incrementIndexRetrieved(core.name(), contentIterator.getTotalItemsIterated());
            
            // result is local to this call, so these counts cover this one core and site.
            m_logger.info("Content core sync complete for siteId:{} type:{} || deleted:{} added:{} updated:{}", 
                    siteId,
                    type,
                    result.getIndexDeleted(),
                    result.getIndexAdded(),
                    result.getIndexUpdated());
        }

        return result;
    }

    /**
     * Copies each field name and value as returned into a new input document; the source document
     * is not modified.
     */
    private static SolrInputDocument toSolrInputDocument(SolrDocument d) {
        SolrInputDocument doc = new SolrInputDocument();

        for (String name : d.getFieldNames()) {
            doc.addField(name, d.getFieldValue(name));
        }
        return doc;
    }

}
