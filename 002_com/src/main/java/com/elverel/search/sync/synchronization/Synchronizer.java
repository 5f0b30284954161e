package com.elverel.search.sync.synchronization;

import com.google.common.base.Preconditions;
import com.vallalor.sites.SiteIdentifier;

import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import tableau.content.sync.IOriginal;
import tableau.content.sync.IOriginalService;
import tableau.content.sync.IPage;
import tableau.content.sync.IReplica;
import tableau.content.sync.IReplicaService;

/**
 * Verifies the SearchReplicas and makes sure they are in sync with the authoritative
 * original content. (Reindexes Originals that have no Replica.) Reports progress.
 * Doesn't delete replicas itself, but tells replica service to delete them.
 * */
public class Synchronizer {

    /** Maximum number of items to retrieve from the originals and replicas per page. */
    private final int m_pageSizeLimit;
    /** Keeps track of the state of the synchronization, for reporting purposes. */
    private final SynchronizerProgress m_progress;
    /** The optional site being synchronized. */
    private final SiteIdentifier m_siteIdentifier;
    /** The type of content being synchronized. */
    private final String m_contentType;
    /** Reports on status of synchronization. */
    private final Consumer<SynchronizationResult> m_reporter;
    /** The content replicas' original source of truth. */
    private final IOriginalService m_originalService;
    /** The replicas to process. */
    private final IReplicaService m_replicaService;
    /** Keeps track of the items to handle in the current chunk of the synchronization. */
    private SynchronizerBatch m_currentBatch;
    /** How many items to process before reporting status. */
    private long m_reportInterval;

    /**
     * Verifies the original content is in sync with the replicas.
     * @param contentType The type of content to synchronize.
     * @param reporter Reports on status of synchronization.
     * @param originals The content replicas' original source of truth.
     * @param replicas The replicas to verify.
     * @param siteIdentifier The optional site to synchronize.
     */
    public Synchronizer(String contentType,
                        Consumer<SynchronizationResult> reporter,
                        IOriginalService originals,
                        IReplicaService replicas,
                        @Nullable SiteIdentifier siteIdentifier) {

        Preconditions.checkNotNull(contentType);
        Preconditions.checkNotNull(reporter);
        Preconditions.checkNotNull(originals);
        Preconditions.checkNotNull(replicas);

        m_contentType = contentType;
        m_reporter = reporter;
        m_originalService = originals;
        m_replicaService = replicas;
        // Each request to either service asks for at most this many items. The constructor offers
        // no way to change it.
        m_pageSizeLimit = 1000;
        m_progress = new SynchronizerProgress(m_contentType, siteIdentifier);
        m_currentBatch = new SynchronizerBatch();
        // This is the default flush threshold: a batch is processed and reported once it holds
        // this many distinct ids.
        m_reportInterval = 100;
        m_siteIdentifier = siteIdentifier;
    }

    /** How many items to process before reporting status. Defaults to 100. */
    public long getReportInterval() {
        return m_reportInterval;
    }

    /** How many items to process before reporting status. Defaults to 100. */
    public void setReportInterval(long reportInterval) {
        // The value is not range-checked. With 0 or less, every loop pass that has collected
        // anything flushes and reports, so a report follows each item.
        m_reportInterval = reportInterval;
    }

    /**
     * Source of truth that the replicas should represent.
     * @return Source of truth original service.
     */
    public IOriginalService getOriginalService() {
        return m_originalService;
    }

    /**
     * The replicas to verify.
     * @return Replica service.
     */
    public IReplicaService getReplicaService() {
        return m_replicaService;
    }

    /**
     * Processes the replicas in a page by page fashion.
     * Doesn't delete replicas itself, but tells replica service to delete them.
     * @return Final status of the synchronization.
     */
    public SynchronizationResult synchronize() {

        // Both versions are read once, before paging starts, and apply to every item in this run.
        int originalsVersion = m_originalService.getCurrentVersion(m_contentType);
        int replicasVersion  = m_replicaService.getCurrentVersion(m_contentType);

        // Schema differences are only checked when both services report the same version.
        boolean versionsAreCompatible = originalsVersion == replicasVersion;

        IPage<IOriginal> pageOriginals = m_originalService.getOriginals(m_siteIdentifier,
                                                                        m_pageSizeLimit);

        IPage<IReplica>  pageReplicas  = m_replicaService.getReplicas(m_siteIdentifier,
                                                                      m_contentType,
                                                                      m_pageSizeLimit);

        // This is a merge of two streams that must each arrive in ascending sync id order. At each
        // step the smaller id advances, and equal ids are compared.
        int indexOriginal = 0;
        int indexReplica = 0;
        // Starting at -1 lets a first id of 0 or more pass the order check.
        long idLastOriginal = -1;
        long idLastReplica = -1;

        // Processes the replicas in a page by page fashion.
        while (indexReplica < pageReplicas.items().size() ||
               indexOriginal < pageOriginals.items().size()) {

            // A null item means that stream is exhausted. The loop condition guarantees at least
            // one of original and replica is non-null.
            IOriginal original = indexOriginal < pageOriginals.items().size() ?
                        pageOriginals.items().get(indexOriginal) : null;

            IReplica replica = indexReplica  < pageReplicas.items().size() ?
                        pageReplicas.items().get(indexReplica) : null;

            // For a null item the comparison is against the last id itself, so it cannot throw.
            // Repeated equal ids pass; only a decrease throws.
            if (idLastOriginal > (original != null ? original.getSyncId() : idLastOriginal)) {
                throw new UnsortedContentException(idLastOriginal,
                                                   original != null ? original.getSyncId() : idLastOriginal);
            }
            idLastOriginal = original != null ? original.getSyncId() : idLastOriginal;

            if (idLastReplica > (replica != null ? replica.getSyncId() : idLastReplica)) {
                throw new UnsortedContentException(idLastReplica,
                                                   replica != null ? replica.getSyncId() : idLastReplica);
            }
            idLastReplica = replica != null ? replica.getSyncId() : idLastReplica;

            // Once replicas are exhausted, every remaining original has no replica and is queued
            // for reindexing.
            if (replica == null) {
                if (original != null) {
                    m_currentBatch.addContentMissingFromReplicas(original.getSyncId());
                    indexOriginal++;
                }
            }

            else if (original == null) {
                // Once originals are exhausted, every remaining replica has no original and is
                // queued for deletion.
                m_currentBatch.addContentToDeleteFromReplicas(replica.getSyncId());
                indexReplica++;
            }

            else if (original.getSyncId() != replica.getSyncId()) {
                // The smaller id has no match on the other side, so only that stream advances.
                // Example: originals 1,3 and replicas 2,3 give reindex 1, delete 2, then compare
                // the two 3s.
                if (original.getSyncId() > replica.getSyncId()) {
                    m_currentBatch.addContentToDeleteFromReplicas(replica.getSyncId());
                    indexReplica++;
                }

                else if (original.getSyncId() < replica.getSyncId()) {
                    m_currentBatch.addContentMissingFromReplicas(original.getSyncId());
                    indexOriginal++;
                }
            }

            else {
                // A schema difference takes precedence, so such an item is queued and counted
                // once, as a schema difference only. When the versions differ, only sync tokens
                // are compared.
                if (versionsAreCompatible && replica.getSchemaVersion() != originalsVersion) {
                    m_currentBatch.addContentWithSchemaDifference(replica.getSyncId());
                }

                else if (!Objects.equals(original.getSyncToken(), replica.getSyncToken())) {
                    // Objects.equals treats two null tokens as equal and a single null as a
                    // difference.
                    m_currentBatch.addContentWithChecksumDifference(replica.getSyncId());
                }

                // Both streams advance together only when the ids match.
                indexOriginal++;
                indexReplica ++;
            }

            // The next page is fetched as soon as the index runs past the end, before the loop
            // condition is re-tested. Otherwise the loop would stop at the end of the first page.
            if (indexOriginal >= pageOriginals.items().size() && pageOriginals.hasNext()) {
                pageOriginals = pageOriginals.next();
                indexOriginal = 0;
            }

            if (indexReplica >= pageReplicas.items().size() && pageReplicas.hasNext()) {
                pageReplicas = pageReplicas.next();
                indexReplica = 0;
            }

            // The threshold counts distinct queued ids, reindexes and deletes together.
            if (m_currentBatch.getCountOfContentToProcess() >= m_reportInterval) {
                processCurrentBatch();
            }
        }

        // This flushes the remaining items and guarantees at least one report. The returned result
        // holds the totals for the whole run.
        processFinalBatch();
        return m_progress.getLastReport();
    }

    /** Sends replica deletes and original reindexes to the replica
     * service and original service respectively.
     * Creates a new batch for the processing to come.
     * Reports progress after batch is processed.
     */
    private void processCurrentBatch() {

        // For an empty batch nothing is sent, nothing is reported, and the same batch object is
        // kept.
        if (m_currentBatch.hasAnyContentToProcess()) {

            if (m_currentBatch.hasContentToReindex()) {
                m_originalService.reindexOriginals(m_siteIdentifier,
                                                   m_currentBatch.getContentToReindex());
            }

            if (m_currentBatch.hasContentToDelete()) {
                m_replicaService.deleteReplicas(m_siteIdentifier,
                                                m_contentType,
                                                m_currentBatch.getContentToDelete());
            }

            // Reporting happens after both service calls. If either call throws, the batch is
            // neither reported nor replaced.
            if (!m_currentBatch.getReported()) {
                m_progress.report(m_currentBatch, m_reporter);
            }

            // A fresh batch keeps the ids just sent from being sent again; their counts already
            // live in the progress totals.
            m_currentBatch = new SynchronizerBatch();
        }
    }

    /** Processes the tail end of the replicas.
     * Reports progress just before exiting the synchronization.
     */
    private void processFinalBatch() {

        processCurrentBatch();

        // This covers a run with no differences: the empty current batch is reported, giving a
        // result with all counts zero.
        if (!m_progress.getHasEverReported()) {
            m_progress.report(m_currentBatch, m_reporter);
        }
    }
}
