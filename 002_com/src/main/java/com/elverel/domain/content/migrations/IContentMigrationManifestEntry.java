/*
 * Read-only view of one manifest entry linked to a migration id and a site, carrying a typed
 * string payload, an expiration and a processed flag.
 */
package com.elverel.domain.content.migrations;

import java.util.Date;
import java.util.UUID;

public interface IContentMigrationManifestEntry
{
    public static enum ContentPayloadType
    {
        EmbeddedCredential
    }

    int getId();

    int getContentMigrationId();

    int getSiteId();

    UUID getContentMigrationContentToken();

    ContentPayloadType getContentPayloadType();

    Date getEntryExpiration();

    String getContentPayload();

    boolean getIsProcessed();
}
