package com.elverel.search.sync.synchronization;

import com.google.common.base.Preconditions;
import com.vallalor.sites.SiteIdentifier;

import javax.annotation.Nullable;

/** Details the status of a synchronization, reported at specified intervals. */
public final class SynchronizationResult {

    /**
     * All fields are final, so each result is a fixed snapshot; a later report produces a new
     * object rather than updating this one.
     */
    private final String m_contentType;
    private final SiteIdentifier m_siteIdentifier;
    /**
     * These counts are running totals since the synchronization started, not the amounts found
     * since the previous report.
     */
    private final long m_checksumDifferences;
    private final long m_schemaVersionDifferences;
    private final long m_missingReplicas;
    private final long m_replicasDeleted;

    public final String getContentType() {
        return m_contentType;
    }

    /** The site being synchronized, if any. */
    public final SiteIdentifier getSiteIdentifier() {
        return m_siteIdentifier;
    }

    /**
     * The number of Originals encountered so far that have a checksum
     * difference with their associated Replica.
     * @return number of Originals with a checksum difference
     */
    public final long getChecksumDifferences() {
        return m_checksumDifferences;
    }

    /**
     * The number of Replicas encountered so far that have a different
     * version of the schema.
     * @return number of Replicas with a schema difference
     */
    public final long getSchemaVersionDifferences() {
        return m_schemaVersionDifferences;
    }

    /**
     * The number of Originals encountered so far that have no Replica.
     * @return number of missing Replicas
     */
    public final long getMissingReplicas() {
        return m_missingReplicas;
    }

    /**
     * The number of Replicas encountered so far that had to be deleted.
     * @return number of deleted Replicas
     */
    public final long getReplicasDeleted() {
        return m_replicasDeleted;
    }

    /**
     * @param siteIdentifier The site being enumerated, if any.
     * @param checksumDifferences The number of Originals encountered so far
     * that have a checksum difference with their associated Replica.
     * @param schemaVersionDifferences The number of Replicas encountered so far
     * that have a different version of the schema.
     * @param missingReplicas The number of Originals encountered so far that have
     * no Replica.
     * @param replicasDeleted The number of Replicas encountered so far that had
     * to be deleted.
     */
    public SynchronizationResult(String contentType,
                                 @Nullable SiteIdentifier siteIdentifier,
                                 long checksumDifferences,
                                 long schemaVersionDifferences,
                                 long missingReplicas,
                                 long replicasDeleted) {

        // contentType must not be null, or a NullPointerException is thrown. siteIdentifier may be
        // null, and the counts are stored as given with no range check.
        Preconditions.checkNotNull(contentType);

        m_contentType = contentType;
        m_siteIdentifier = siteIdentifier;
        m_checksumDifferences = checksumDifferences;
        m_schemaVersionDifferences = schemaVersionDifferences;
        m_missingReplicas = missingReplicas;
        m_replicasDeleted = replicasDeleted;
    }

    @Override
    public String toString() {
        // This avoids calling toString on a null site, so the output reads siteIdentifier=null
        // instead of failing.
        String siteId = m_siteIdentifier != null ? m_siteIdentifier.toString() : "null";
        return "SynchronizationResult" + "(contentType=" + m_contentType +
               ", siteIdentifier="+ siteId +
               ", checksumDifferences=" + m_checksumDifferences +
               ", schemaVersionDifferences=" + m_schemaVersionDifferences +
               ", missingReplicas=" + m_missingReplicas +
               ", replicasDeleted=" + m_replicasDeleted + ")";
    }
}
