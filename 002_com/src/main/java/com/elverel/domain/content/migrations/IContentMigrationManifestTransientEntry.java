package com.elverel.domain.content.migrations;

/**
 * Input form of a manifest entry, passed to createContentMigrationManifestEntries; the content
 * token is a String here but a UUID on the stored entry.
 */
public interface IContentMigrationManifestTransientEntry
{
    String getContentType();

    String getContentLuid();

    String getContentToken();

    /**
     * The type of payload to be stored in manifest entry.
     */
    IContentMigrationManifestEntry.ContentPayloadType getPayloadType();

    /**
     * The encrypted payload of the manifest entry.
     */
    String getEncryptedPayload();

    int getSequenceNumber();
}
