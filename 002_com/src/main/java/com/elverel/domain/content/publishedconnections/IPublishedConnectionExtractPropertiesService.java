package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The get call may return properties with no table entries, so callers must not assume a table is
 * present. Updates cannot set the immutable flag to false, which keeps a rollback revision valid.
 * Missing connections and immutable updates without a pending command throw as documented. The
 * stream call covers every site when siteId is empty and one site when it is present.
 */
public interface IPublishedConnectionExtractPropertiesService {

  /**
   * Returns for the given published connection all table extract properties.
   *
   * May return an empty set of extract properties.
   *
   */
  IExtractProperties getExtractProperties(IAuthenticatedUser actor,
    UUID publishedConnectionLuid);

  /**
   * Updates the given published connection with the given content update parameters.
   *
   * NOTE this may not be used to set the {@link IExtractProperties#isExtractImmutable()} to false
   * as part of the update because of guard rails added to ensure there is a valid rollback
   * revision.
   *
   * @return Returns the updated row data.
   * @throws com.elverel.application.exception.ResourceNotFoundException when no published
   *                                                                             connection exists
   *                                                                             with that luid
   * @throws com.elverel.application.exception.IllegalPropertyUpdateException when
   *                                                                                 attempting
   *                                                                                 to update
   *                                                                                 the
   *                                                                                 extract
   *                                                                                 immutable
   *                                                                                 property
   *                                                                                 without
   *                                                                                 specifying
   *                                                                                 a
   *                                                                                 pending
   *                                                                                 command
   */
  IExtractProperties updateExtractProperties(IAuthenticatedUser actor,
    UUID publishedConnectionLuid,
    UpdateExtractPropertiesParams params);

  /**
   * Returns a stream of all extract identifiers (The Hyper file name components).
   * This is optionally scoped to a single site.
   */
  Stream<IExtractIdentifiersWithRevisionDetails> streamExtractIdentifiers(IAuthenticatedUser user,
                                                                          Optional<Integer> siteId);
}
