package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public interface IPublishedConnectionRevisionService {

    /**
     * Returns a boolean rather than throwing, so callers can check edit rights before attempting a
     * change.
     */
    boolean canEditRevision(IAuthenticatedUser actor, UUID luid);

    IPublishedConnectionRevision getRevisionByLuid(IAuthenticatedUser actor, UUID revisionLuid);

    IPublishedConnectionRevision getRevisionById(IAuthenticatedUser actor, int revisionId);

    /**
     * Empty when the actor owns no inflight revision of this connection; another user's inflight
     * revision is not returned.
     */
    Optional<UUID> getInflightRevisionLuidOwnedByActor(IAuthenticatedUser actor,
        UUID publishedConnectionLuid);

    /**
     * Empty when the connection has no active revision.
     */
    Optional<IPublishedConnectionRevision> getPublishedConnectionActiveRevision(
        IAuthenticatedUser actor, UUID publishedConnectionLuid);

    /**
     * Creates the connection and its first inflight revision in one call; params must carry a name
     * and site id.
     */
    IPublishedConnectionRevision createNewPublishedConnectionWithInflightRevision(
        IAuthenticatedUser actor, CreatePublishedConnectionRevisionParams params);

    /**
     * Returns the inflight revision it produces for the given connection.
     */
    IPublishedConnectionRevision cloneToInflightRevision(IAuthenticatedUser actor,
        UUID publishedConnectionLuid);

    /**
     * Accepts the update params type; the create params subclass also fits, since it extends it.
     */
    IPublishedConnectionRevision updateInflightRevision(IAuthenticatedUser actor, String change,
        UUID inflightRevision,
        UpdatePublishedConnectionRevisionParams params);

    /**
     * Takes the inflight revision's luid and returns the revision after activation.
     */
    IPublishedConnectionRevision activateInflightRevision(IAuthenticatedUser actor,
        UUID inflightRevisionLuid);

    /**
     * Identified by revision luid; there is no return value.
     */
    void deleteRevision(IAuthenticatedUser actor, UUID revisionLuid);

    /**
     * Returns connection attributes for which attrs.is_secured is {@code true}.
     *
     * @param actor           the account performing this operation.
     * @param inflightRevisionLuid the revision ID for which to fetch the attributes.
     * @return the secured attributes as a Map of attribute name to value.
     * @throws ResourceNotFoundException when no revision exists with the given luid.
     */
    Map<String, String> getRevisionSecuredAttributes(IAuthenticatedUser actor,
        UUID inflightRevisionLuid);

    /**
     * Returns all columns for which the parent revision matches inflightRevisionLuid, and the
     * revision table matches tableLuid.
     *
     * @param actor           the account performing this operation.
     * @param inflightRevisionLuid the parent revision luid to match.
     * @param tableLuid            the revision table luid to match.
     * @return the collection of columns.
     * @throws ResourceNotFoundException when either (1) no revision exists with the luid
     *                                   inflightRevisionLuid, or (2) no table exists with luid
     *                                   tableLuid.
     */
    Collection<IPublishedConnectionRevisionTableColumn> listColumns(
        IAuthenticatedUser actor, UUID inflightRevisionLuid, UUID tableLuid);

    /**
     * Returns all columns for which the parent revision matches inflightRevisionLuid, and the
     * revision table matches tableLuid along with additional sync details.
     *
     * @param actor           the account performing this operation.
     * @param inflightRevisionLuid the parent revision luid to match.
     * @param tableLuid            the revision table luid to match.
     * @return the collection of columns.
     * @throws ResourceNotFoundException when either (1) no revision exists with the luid
     *                                   inflightRevisionLuid, or (2) no table exists with luid
     *                                   tableLuid.
     */
    Collection<IPublishedConnectionRevisionTableColumn> listColumnSyncDetails(
        IAuthenticatedUser actor, UUID inflightRevisionLuid, UUID tableLuid);

    /**
     * Updates all columns for which the parent revision matches revisionLuid, and the revision
     * table matches tableLuid using the given parameters.
     *
     * This operation behaves as an "upsert", i.e. only the specified modified columns are
     * updated. If a column does not already exist, it is created using the creating attributes
     * specified.
     *
     * @param actor        the content actor mutating the collection of columns.
     * @param revisionLuid the parent revision luid to match.
     * @param tableLuid    the revision table luid to match.
     * @param columns      the updated columns specified by their parameters.
     *
     * @return the revision with updated column details.
     */
    IPublishedConnectionRevision updateColumns(IAuthenticatedUser actor,
        UUID revisionLuid,
        UUID tableLuid,
        Collection<ColumnParams> columns);

    /**
     * Synchronizes the columns for the given revision and table UUIDs in the revision row with the
     * column metadata from the physical table and returns the columns with the sync status of each
     * column.
     */
    Collection<IPublishedConnectionRevisionTableColumn> syncMetadata(IAuthenticatedUser actor,
        UUID revisionLuid,
        UUID tableLuid);
}
