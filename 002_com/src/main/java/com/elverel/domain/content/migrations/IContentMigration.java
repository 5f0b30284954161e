/*
 * Read-only view of a migration record, with getters only for site identifiers, a key pair held as
 * strings, an expiration date and destination details.
 */
package com.elverel.domain.content.migrations;

import java.util.Date;
import java.util.UUID;

public interface IContentMigration
{
    int getId();

    int getSiteId();

    UUID getSiteLuid();

    boolean getIsDestination();

    String getPublicKey();

    String getPrivateKey();

    Date getMigrationExpiration();

    String getDestinationSiteName();

    String getDestinationServerUrl();

    UUID getAuthorizedMigrationRunnerLuid();
}
