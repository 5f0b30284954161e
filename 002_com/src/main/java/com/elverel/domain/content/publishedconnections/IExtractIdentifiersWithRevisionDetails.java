/*
 * Adds the owning published connection, revision, revision type and site to extract identifiers.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.UUID;

public interface IExtractIdentifiersWithRevisionDetails extends IExtractIdentifiers {

    UUID getPublishedConnectionLuid();

    UUID getRevisionLuid();

    RevisionType getRevisionType();

    UUID getSiteLuid();
}
