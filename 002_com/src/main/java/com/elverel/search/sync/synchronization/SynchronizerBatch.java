package com.elverel.search.sync.synchronization;

import java.util.HashSet;
import java.util.Set;

/** A chunk of replicas that are exceptions of the original in some way.
 * (Replica doesn't exist, has a checksum or schema difference, or needs to be deleted.)
 * When the batch is processed, its content is reindexed or deleted.
 */
class SynchronizerBatch {
    /**
     * Set by SynchronizerProgress.report once this batch's counts have been added to the totals.
     */
    private boolean m_reported;
    /**
     * One set serves all three reindex reasons, so an id added twice is reindexed once. The
     * counters below count every add call, duplicates included.
     */
    private Set<Long> m_contentToReindex;
    private Set<Long> m_contentToDelete;
    private long m_countReindexFromSchemaVersion;
    private long m_countReindexFromChecksum;
    private long m_countReindexFromMissingReplica;

    public SynchronizerBatch() {
        m_contentToReindex = new HashSet<>();
        m_contentToDelete = new HashSet<>();
        m_reported = false;
        m_countReindexFromSchemaVersion = 0;
        m_countReindexFromChecksum = 0;
        m_countReindexFromMissingReplica = 0;
    }

    /**
     * @return Whether the batch has already been reported on previously.
     */
    boolean getReported() {
        return m_reported;
    }

    /**
     * @param reported Whether the batch has already been reported on previously.
     */
    void setReported(boolean reported) {
        m_reported = reported;
    }

    void addContentWithSchemaDifference(long contentId) {
        m_contentToReindex.add(contentId);
        m_countReindexFromSchemaVersion++;
    }

    void addContentWithChecksumDifference(long contentId) {
        m_contentToReindex.add(contentId);
        m_countReindexFromChecksum++;
    }

    void addContentMissingFromReplicas(long contentId) {
        m_contentToReindex.add(contentId);
        m_countReindexFromMissingReplica++;
    }

    void addContentToDeleteFromReplicas(long contentId) {
        // Deletes have no separate counter; their count is the set size, so a duplicate id counts
        // once.
        m_contentToDelete.add(contentId);
    }

    long getCountOfContentWithSchemaDifference() {
        return m_countReindexFromSchemaVersion;
    }

    long getCountOfContentWithChecksumDifference() {
        return m_countReindexFromChecksum;
    }

    long getCountOfContentMissingFromReplicas() {
        return m_countReindexFromMissingReplica;
    }

    long getCountOfContentToDeleteFromReplicas() {
        return m_contentToDelete.size();
    }

    long getCountOfContentToProcess() {
        // The cast makes the addition use long arithmetic.
        return (long) m_contentToDelete.size() + m_contentToReindex.size();
    }

    boolean hasContentToDelete() {
        return m_contentToDelete.size() > 0;
    }

    /**
     * Returns the batch's own set, not a copy.
     */
    Set<Long> getContentToDelete() {
        return m_contentToDelete;
    }

    boolean hasContentToReindex() {
        return m_contentToReindex.size() > 0;
    }

    Set<Long> getContentToReindex() {
        return m_contentToReindex;
    }

    boolean hasAnyContentToProcess() {
        return m_contentToReindex.size() > 0
            || m_contentToDelete.size() > 0;
    }
}
