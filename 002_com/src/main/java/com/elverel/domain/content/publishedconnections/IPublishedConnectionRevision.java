package com.elverel.domain.content.publishedconnections;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * The luid is exposed both as a string and as a UUID. The table lookup comes in two forms: the
 * Optional form is empty when no table matches, while the require form throws
 * IllegalStateException. The site id is always present, but the parent project id is Optional.
 * revisablePropertiesEquals compares only the shared revisable properties, not ids, owner, name or
 * change comment.
 */
public interface IPublishedConnectionRevision extends IPublishedConnectionCommonRevisionProperties {

    /**
     * @return this revision's table of published_connection_revisions.revision_type.
     */
    RevisionType getRevisionType();

    /**
     * @return this revision's table of published_connection_revisions.luid.
     */
    String getLuid();

    /**
     * @return this revision's table of published_connection_revisions.luid, parsed to a UUID.
     */
    UUID getLuidAsUuid();

    /**
     * @return this revision's table of published_connection_revisions.id.
     */
    int getId();

    /**
     * @return this revision's table of published_connection_revisions.virtual_connection_luid.
     */
    UUID getParentPublishedConnectionLuid();

    /**
     * @return this revision's table of published_connection_revisions.virtual_connection_id.
     */
    int getParentPublishedConnectionId();

    /**
     * @return the id of this revision's owner.
     */
    int getOwnerId();

    /**
     * @return this revision's table of published_connection_revisions.change_comment.
     */
    String getChange();

    /**
     * @return a collection of RevisionTable's that are a part of this PublishedConnectionRevision
     */
    Collection<IPublishedConnectionRevisionTable> getRevisionTables();

    /**
     * @return an optional RevisionTable whose PublishedConnectionTable matches the passed in luid.
     */
    Optional<IPublishedConnectionRevisionTable> getRevisionTableByPublishedConnectionTableLuid(
        UUID luid);

    /**
     * @return the matching RevisionTable for the passed PublishedConnectionTable.
     * @throws IllegalStateException if no matching RevisionTable exists.
     */
    IPublishedConnectionRevisionTable requireRevisionTableByPublishedConnectionTableLuid(
        UUID publishedConnectionTableLuid);

    /**
     * @return true if this PublishedConnectionRevision has the same revisable properties (all named
     * properties in PublishedConnectionCommonRevisionProperties) as the argument.
     */
    boolean revisablePropertiesEquals(IPublishedConnectionRevision other);

    /**
     * @return this revision's table of published_connection_revisions.name.
     */
    String getName();

    /**
     * @return the original content item's site id
     */
    int getSiteId();

    /**
     * @return the original content item's parent project id
     */
    Optional<Integer> getParentProjectId();
}
