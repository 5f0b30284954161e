/*
 * Holds one manifest entry as plain immutable values that the constructor sets once. No
 * persistence entity sits behind it, unlike ContentMigrationManifestEntry, which reads from a
 * stored row.
 */
package com.elverel.domain.content.migrations;

/**
 * Concrete implementation of the transient migration manifest entry.
 */
public class ContentMigrationManifestTransientEntry implements IContentMigrationManifestTransientEntry {

    private final String m_contentType;
    private final String m_contentLuid;
    private final String m_contentToken;
    private final IContentMigrationManifestEntry.ContentPayloadType m_payloadType;
    /**
     * Kept exactly as received, since this class neither encrypts nor decrypts the text.
     */
    private final String m_encryptedPayload;
    /**
     * The ordinal of this entry, stored as given. Nothing here checks its range or whether it is
     * unique.
     */
    private final int m_sequenceNumber;

    /**
     * Copies each argument into a final field without null checks, so a null argument comes back
     * as a null getter result.
     */
    public ContentMigrationManifestTransientEntry(
            String contentType,
            String contentLuid,
            String contentToken,
            IContentMigrationManifestEntry.ContentPayloadType payloadType,
            String encryptedPayload,
            int sequenceNumber) {
        m_contentType = contentType;
        m_contentLuid = contentLuid;
        m_contentToken = contentToken;
        m_payloadType = payloadType;
        m_encryptedPayload = encryptedPayload;
        m_sequenceNumber = sequenceNumber;
    }

    public String getContentType() {
        return m_contentType;
    }

    public String getContentLuid() {
        return m_contentLuid;
    }

    @Override
    public String getContentToken() {
        return m_contentToken;
    }

    @Override
    public IContentMigrationManifestEntry.ContentPayloadType getPayloadType() {
        return m_payloadType;
    }

    @Override
    public String getEncryptedPayload() {
        return m_encryptedPayload;
    }

    public int getSequenceNumber() {
        return m_sequenceNumber;
    }
}
