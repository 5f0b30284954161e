/*
 * Declares the operations on content migrations: creating them on the destination and source
 * sides, finding them by destination details, public key or content token, storing manifest
 * entries, and deleting one migration or the expired ones. Each method takes a site, a migration
 * or an authenticated user as context.
 */
package com.elverel.domain.content.migrations;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public interface IContentMigrationService
{
    public IContentMigration findContentMigrationByDestinationInfo(IAuthenticatedUser authenticatedUser, ISite site, String destinationSiteName, String destinationServerUrl);

    public IContentMigration findContentMigrationByPublicKeyAndSite(ISite site, String publicKey);

    /**
     * Returns a String rather than the migration record, and can throw the checked
     * GeneralSecurityException.
     */
    public String createNewContentMigrationDestinationSide(IAuthenticatedUser authenticatedUser, ISite site) throws GeneralSecurityException;

    /**
     * Takes the public key as a parameter and declares the narrower NoSuchAlgorithmException,
     * unlike the destination-side creator.
     */
    public IContentMigration createOrFindContentMigrationSourceSide(
        IAuthenticatedUser authenticatedUser,
        ISite site,
        String destinationSiteName,
        String destinationServerUrl,
        IUser migrationRunner,
        String contentMigrationPublicKey) throws NoSuchAlgorithmException;

    public IContentMigrationManifestEntry findContentMigrationManifestEntryByContentToken(ISite site, UUID contentToken);

    /**
     * Receives a raw symmetric key and an initialization vector as byte arrays, together with the
     * entries to store.
     */
    public void createContentMigrationManifestEntries(
            ISite destinationSite,
            List<IContentMigrationManifestTransientEntry> manifestEntries,
            IContentMigration contentMigration,
            byte[] symmetricEncryptionKey,
            byte[] encryptionInitializationVector)
        throws GeneralSecurityException;

    public void deleteContentMigration(IContentMigration migration, IAuthenticatedUser authenticatedUser);

    public void deleteExpiredContentMigrations(IAuthenticatedUser authenticatedUser);

}
