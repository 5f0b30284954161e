package com.elverel.search.sync.synchronization;

import com.google.common.base.Preconditions;
import com.vallalor.sites.SiteIdentifier;

import java.util.function.Consumer;

import javax.annotation.Nullable;

/** Keeps track of the overall state of the synchronization. Informs reporter of progress. */
class SynchronizerProgress {

    /**
     * Running totals across every batch reported so far; they are never reset.
     */
    private long m_countReindexFromSchemaVersion;
    private long m_countReindexFromChecksum;
    private long m_countReindexFromMissingReplica;
    private long m_countReplicasDeleted;

    private SynchronizationResult m_lastReport;
    private boolean m_hasEverReported;

    private String m_contentType;
    private SiteIdentifier m_siteIdentifier;

    SynchronizerProgress(String contentType, @Nullable SiteIdentifier siteIdentifier) {

        Preconditions.checkNotNull(contentType, "contentType");

        m_contentType = contentType;
        m_siteIdentifier = siteIdentifier;
        // Starts with an all-zero result, so getLastReport never returns null, even before the
        // first report.
        m_lastReport = createReport();
    }

    String getContentType() {
        return m_contentType;
    }

    /**
     * @return The last report of progress made.
     */
    SynchronizationResult getLastReport() {
        return m_lastReport;
    }

    /**
     * @param result The last report of progress made.
     */
    void setLastReport(SynchronizationResult result) {
        Preconditions.checkNotNull(result);
        m_lastReport = result;
    }

    /**
     * @return Whether a report has been sent out yet.
     */
    boolean getHasEverReported() {
        return m_hasEverReported;
    }

    /**
     * @param hasReported Whether a report has been sent out yet.
     */
    void setHasEverReported(boolean hasReported) {
        m_hasEverReported = hasReported;
    }

    /**
     * @param batch Statistics associated with any items Synchronizer
     *              verified or processed while traversing through content.
     * @param reporter Gets notified of statistics associated with
     *                 the synchronizer's traversal process so far.
     */
    void report(SynchronizerBatch batch, Consumer<SynchronizationResult> reporter) {

        Preconditions.checkNotNull(batch);
        Preconditions.checkNotNull(reporter);

        // Batch counts are added before the snapshot is built, so every result is cumulative.
        // Example: batches with 3 and then 2 checksum differences give reports of 3 and then 5.
        m_countReindexFromChecksum += batch.getCountOfContentWithChecksumDifference();
        m_countReindexFromSchemaVersion += batch.getCountOfContentWithSchemaDifference();
        m_countReindexFromMissingReplica += batch.getCountOfContentMissingFromReplicas();
        m_countReplicasDeleted += batch.getCountOfContentToDeleteFromReplicas();

        m_lastReport = createReport();
        reporter.accept(m_lastReport);

        // Both flags are set only after reporter.accept returns. If the reporter throws, the
        // totals are already updated but the batch stays unreported.
        m_hasEverReported = true;
        batch.setReported(true);
    }

    /**
     * @return An Object containing statistics associated with the
     *         Synchronizer's progress so far.
     */
    private SynchronizationResult createReport() {
        // The argument order must match the SynchronizationResult constructor (checksum, schema,
        // missing, deleted), which differs from the order the fields are declared here.
        return new SynchronizationResult(m_contentType,
                                         m_siteIdentifier,
                                         m_countReindexFromChecksum,
                                         m_countReindexFromSchemaVersion,
                                         m_countReindexFromMissingReplica,
                                         m_countReplicasDeleted);
    }
}
