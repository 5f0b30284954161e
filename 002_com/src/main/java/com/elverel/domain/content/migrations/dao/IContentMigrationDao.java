package com.elverel.domain.content.migrations.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.migrations.entity.ContentMigrationEntity;

import java.util.Date;
import java.util.UUID;

/**
 * DAO interface for accessing ContentMigrations table.
 */
public interface IContentMigrationDao extends IBaseDao<ContentMigrationEntity> {

    /**
     * Retrieves the migration for the given source site Id.
     *
     * @param sourceSiteId Site id for the given entity.
     * @param publicKeyToFind Public key for the migration to find.
     * @param privateKeyToFind Private key for the migration to find.
     * @param authorizedRunnerLuidToFind The luid of the authorized migration runner for the given migration.
     */
    public ContentMigrationEntity find(final int sourceSiteId, final String publicKeyToFind, final String privateKeyToFind, final UUID authorizedRunnerLuidToFind);

    /**
     * Retrieves the migration for the given source site id and migration public key.
     *
     * @param sourceSiteId Site id for the given entity.
     * @param publicKeyToFind Public key for the migration to find.
     */
    public ContentMigrationEntity find(final int sourceSiteId, final String publicKeyToFind);

    /**
     * Deletes all expired content migrations based on the given date.
     * @param expirationTime The expiration date for any migrations that are older than this given date/time.
     */
    public void deleteExpiredMigrations(final Date expirationTime);

    /**
     * Deletes all content migrations for a site.
     * @param siteLuid To luid of the site which to delete the migrations for.
     */
    public void deleteBySite(final UUID siteLuid);

    /**
     * Delete a content migration using both siteLuid and migrationId.
     * @param siteLuid To luid of the site where the migration being deleted exists.
     * @param migrationId To id of the migration that is removed.
     */
    public void deleteBySiteAndMigrationId(final UUID siteLuid, final int migrationId);
}
