package com.elverel.domain.content.publishedconnections;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * "None" is signalled two ways: the pending command id is an empty string rather than null, and
 * the refresh time is null when never refreshed. Table properties are keyed by published
 * connection table luid, not the physical table.
 */
public interface IExtractProperties extends IExtractIdentifiers {

    /**
     * @return the id of the pending extract command associated with this extract, or empty string
     * if there is no pending extract command. A pending extract command exists if the extract is
     * scheduled to be refreshed, is awaiting approval, or is currently being refreshed.
     */
    String getExtractPendingCommandId();

    /**
     * @return true if the extract is immutable. Immutable extracts cannot be refreshed. An extract
     * is immutable if and only if another revision relies on it, i.e. is eligible for rollback.
     */
    boolean isExtractImmutable();

    /**
     * @return the extract version. See the comment for the extract_version column in
     * published_connection_revisions for details.
     */
    ExtractVersion getExtractVersion();

    /**
     * @return the time the extract was refreshed, or null if the extract has never been refreshed.
     */
    Instant getExtractRefreshedAt();

    /**
     * @return physical table properties keyed by the associated published connection table luid.
     */
    Map<UUID, ITableExtractProperties> getTableProperiesByLuid();
}
