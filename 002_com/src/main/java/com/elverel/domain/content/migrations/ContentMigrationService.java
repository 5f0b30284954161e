/*
 * Manages content migrations between sites. The destination side creates a migration with a fresh
 * HPKE key pair and returns the public key. The source side records, or reuses, a migration aimed
 * at a destination server URL and site name that holds that public key. The destination later
 * accepts manifest entries and decrypts their payloads with its stored private key. Private keys
 * and decrypted payloads pass through the encrypted attributes service before they are persisted.
 * Migrations and their manifest entries share one expiration, seven days after creation, and a
 * service process user purges both once it passes.
 */
package com.elverel.domain.content.migrations;

import com.google.common.base.Preconditions;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.content.migrations.dao.IContentMigrationDao;
import com.elverel.domain.content.migrations.dao.IContentMigrationManifestDao;
import com.elverel.domain.content.migrations.entity.ContentMigrationEntity;
import com.elverel.domain.content.migrations.entity.ContentMigrationManifestEntryEntity;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISessionService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Content Migration Service Class
 */
@Component
public class ContentMigrationService implements IContentMigrationService {

    /**
     * These three collaborators come in through the constructor, unlike the field-injected
     * services below. The encrypted attributes service encrypts private keys and payloads, and it
     * decrypts stored private keys.
     */
    private final IContentMigrationDao m_contentMigrationDao;
    private final IContentMigrationManifestDao m_contentMigrationManifestDao;
    private final IEncryptedAttributesService m_encryptedAttributesService;

    /**
     * Used by getMigrationExpirationDate. Manifest entries copy their migration's expiration, so
     * this also bounds how long their stored payloads are kept.
     */
    private static final int MIGRATION_EXPIRATION_TIME_IN_DAYS = 7;

    @Autowired
    private IUserService m_userService;

    @Autowired
    private ISessionService m_sessionService;

    @Autowired
    private ISystemUserService m_systemUserService;

    protected Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Primary constructor used by Spring for dependency injection.
     */
    @Autowired
    public ContentMigrationService(
            final IContentMigrationDao contentMigrationDao,
            final IContentMigrationManifestDao contentMigrationManifestDao,
            final IEncryptedAttributesService encryptedAttributesService) {
        m_contentMigrationDao = contentMigrationDao;
        m_contentMigrationManifestDao = contentMigrationManifestDao;
        m_encryptedAttributesService = encryptedAttributesService;
    }

    /**
     * Source-side lookup keyed by site id, destination URL, destination site name and the calling
     * user's LUID as the fourth key. Because of noRollbackFor, the NotFoundException thrown here
     * does not trigger a rollback of the transaction.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IContentMigration findContentMigrationByDestinationInfo(
            final IAuthenticatedUser user,
            final ISite currentSite,
            final String destinationServerUrl,
            final String destinationSiteName) {

        // Check parameters
        Preconditions.checkNotNull(currentSite);
        // A null URL or site name fails with a NullPointerException from isEmpty, not an
        // IllegalArgumentException. Only an empty string reaches the IllegalArgumentException
        // path.
        Preconditions.checkArgument(!destinationServerUrl.isEmpty());
        Preconditions.checkArgument(!destinationSiteName.isEmpty());

        // check permissions.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be a site or server admin to query for existing content migrations");
        }

        // Find and return the content migration object
        ContentMigrationEntity migrationEntity = m_contentMigrationDao.find(
                currentSite.getId(), destinationServerUrl, destinationSiteName,
                UUID.fromString(user.getUser().getLuid()));
        if (migrationEntity == null) {
            throw new NotFoundException(CommonErrorCode.CONTENT_MIGRATION_NOT_FOUND);
        }
        return new ContentMigration(migrationEntity);
    }

    /**
     * Destination-side lookup by site id and the Base64 public key string as stored by
     * createNewContentMigrationDestinationSide. It takes no user and makes no permission check.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IContentMigration findContentMigrationByPublicKeyAndSite(
            final ISite destinationSite,
            final String destinationPublicEncryptionKey) {

        // Validate Parameters
        Preconditions.checkNotNull(destinationSite);
        Preconditions.checkArgument(!destinationPublicEncryptionKey.isEmpty());

        // Find and return the content migration object with matching site and public key
        ContentMigrationEntity migrationEntity = m_contentMigrationDao.find(
                destinationSite.getId(), destinationPublicEncryptionKey);
        if (migrationEntity == null) {
            throw new NotFoundException(CommonErrorCode.CONTENT_MIGRATION_NOT_FOUND);
        }
        return new ContentMigration(migrationEntity);
    }

    /**
     * Destination-side setup. It returns the Base64 public key for the source server, while the
     * matching private key stays here in encrypted form. Destination URL, destination site name
     * and authorized runner are left unset on this entity. Since rollbackFor covers Exception, a
     * checked GeneralSecurityException from key generation or serialization also rolls back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String createNewContentMigrationDestinationSide(
            final IAuthenticatedUser user,
            final ISite currentSite) throws GeneralSecurityException {

        // Check parameters
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(currentSite);

        // check permissions.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be a site or server admin to create new content migration encrypton keys");
        }

        // Create Content Migration Entity and set destination side fields
        ContentMigrationEntity migration = new ContentMigrationEntity();
        migration.setSiteId(currentSite.getId());
        migration.setSiteLuid(UUID.fromString(currentSite.getLuid()));
        migration.setIsDestination(true);
        migration.setMigrationExpiration(getMigrationExpirationDate());

        // Generate the public/private key pair and encode them then Generate a new BasicHPKE encryption context
        KeyPair keyPair = BasicHPKE.generateKeyPair(18, null);
        // The 18 passed to generateKeyPair also appears as the second constructor argument here
        // and in the decryptor built in createContentMigrationManifestEntries. All four leading
        // arguments are identical in both places, because that decryptor deserializes the keys
        // serialized here. Only the final boolean differs between the two.
        BasicHPKE basicHPKEncryptor =
                new BasicHPKE(
                        0,
                        18,
                        3,
                        2, true);
        byte[] serializedPublicKey = basicHPKEncryptor.serializePublicKey(keyPair.getPublic());
        // The private key is Base64 encoded before encryption because encryptAttribute takes a
        // string. createContentMigrationManifestEntries undoes this in reverse: decrypt, Base64
        // decode, then deserialize.
        byte[] serializedPrivateKey = basicHPKEncryptor.serializePrivateKey(keyPair.getPrivate());

        // Set the serialized public key
        migration.setPublicKey(Base64.getEncoder().encodeToString(serializedPublicKey));

        // Encrypt the private key and set the encrypted private key
        migration.setEncryptedPrivateKey(
                m_encryptedAttributesService.encryptAttribute(Base64.getEncoder()
                        .encodeToString(serializedPrivateKey)));

        // Persist the migration entity
        m_contentMigrationDao.persist(migration);

        // Return public key
        return migration.getPublicKey();
    }

    /**
     * Source-side counterpart, open to server admins only. When a migration already exists for
     * this site, destination and caller, its stored public key, runner and expiration are kept. In
     * that case the publicKey and migrationRunner arguments are validated but otherwise unused,
     * and persisting again does not move the expiration forward.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IContentMigration createOrFindContentMigrationSourceSide(
            final IAuthenticatedUser user,
            final ISite sourceSite,
            final String destinationSiteName,
            final String destinationUrl,
            final IUser migrationRunner,
            final String publicKey) {

        // Check parameters
        Preconditions.checkNotNull(sourceSite);
        Preconditions.checkArgument(!destinationSiteName.isEmpty());
        Preconditions.checkArgument(!destinationUrl.isEmpty());
        Preconditions.checkNotNull(migrationRunner);
        Preconditions.checkArgument(!publicKey.isEmpty());

        // check permissions.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be a server admin to create a new Content Migration");
        }

        // Check if a migration already exists for the site, destination and user.
        // An existing migration is persisted again as it is.
        ContentMigrationEntity migration = m_contentMigrationDao.find(sourceSite.getId(),
                destinationUrl, destinationSiteName, UUID.fromString(user.getUser().getLuid()));

        // If the migration doesn't exist, create a new one
        if (migration == null) {
            // Create Content Migration Entity
            migration = new ContentMigrationEntity();
            migration.setSiteId(sourceSite.getId());
            migration.setSiteLuid(UUID.fromString(sourceSite.getLuid()));
            migration.setIsDestination(false);
            migration.setMigrationExpiration(getMigrationExpirationDate());
            migration.setDestinationServerUrl(destinationUrl);
            migration.setDestinationSiteName(destinationSiteName);
            // Only the runner's LUID is kept. The caller's own LUID is used for the lookup above,
            // so the runner may be a different user from the caller.
            migration.setAuthorizedMigrationRunnerLuid(UUID
                    .fromString(migrationRunner.getLuid()));

            // Stored as received, with no Base64 decoding or key parsing at this point.
            migration.setPublicKey(publicKey);
        }

        m_contentMigrationDao.persist(migration);
        return new ContentMigration(migration);
    }


    /**
     * Lookup by site id and content token. The returned entry's payload is still encrypted by the
     * attributes service, and no permission check is made.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IContentMigrationManifestEntry findContentMigrationManifestEntryByContentToken(
            final ISite site,
            final UUID contentToken) {

        // Check arguments
        Preconditions.checkNotNull(site);
        Preconditions.checkNotNull(contentToken);

        // Find and return the content migration manifest entry
        ContentMigrationManifestEntryEntity manifestEntry =
                m_contentMigrationManifestDao.findBySiteAndContentToken(site.getId(),
                        contentToken);
        if (manifestEntry == null) {
            throw new NotFoundException(CommonErrorCode.CONTENT_MIGRATION_MANIFEST_ENTRY_NOT_FOUND);
        }
        return new ContentMigrationManifestEntry(manifestEntry);
    }

    /**
     * Destination-side import of a source's manifest. One decryptor is built from this migration's
     * stored keys plus the sender's public key bytes and encryption context, then it opens each
     * new payload in list order. Entries whose content token already exists for the site are
     * skipped without decrypting their payload. Any failure rolls back every entry persisted in
     * this call, including a GeneralSecurityException from one payload, because rollbackFor covers
     * checked exceptions.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createContentMigrationManifestEntries(
            final ISite site,
            final List<IContentMigrationManifestTransientEntry> manifestEntries,
            final IContentMigration migration,
            final byte[] sourcePublicKeyBytes,
            final byte[] encryptionContext) throws GeneralSecurityException {

        // Check arguments
        Preconditions.checkNotNull(manifestEntries);
        Preconditions.checkNotNull(site);
        Preconditions.checkNotNull(migration);

        // The stored public key and encrypted private key are read straight from the entity form
        // of the migration.
        ContentMigrationEntity migrationEntity = (ContentMigrationEntity) migration;
        // Create the basic HPKE decryption context from the stored keys of this migration.
        BasicHPKE basicHPKDecryptor = new BasicHPKE(
                0,
                18,
                3,
                2,
                false
        );
        PublicKey publicKey = basicHPKDecryptor.deserializePublicKey(Base64.getDecoder()
                .decode(migrationEntity.getPublicKey()));
        // Reverses the storage steps from key creation: decrypt the attribute, Base64 decode its
        // plain text, then deserialize.
        PrivateKey privateKey =
                basicHPKDecryptor.deserializePrivateKey(Base64.getDecoder()
                        .decode(m_encryptedAttributesService.decryptAttribute(
                                migrationEntity.getEncryptedPrivateKey()).getPlainText()));

        // Set the encryption context information on the HPKE decryptor.
        basicHPKDecryptor
                .initReceiver(privateKey, publicKey, sourcePublicKeyBytes, encryptionContext);

        // A content token that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException, which rolls back the whole batch.
        for (IContentMigrationManifestTransientEntry manifestEntry : manifestEntries) {
            ContentMigrationManifestEntryEntity existingManifestEntry =
                    m_contentMigrationManifestDao.findBySiteAndContentToken(site.getId(),
                            UUID.fromString(manifestEntry.getContentToken()));
            if (existingManifestEntry == null) {
                ContentMigrationManifestEntryEntity newManifestEntry =
                        new ContentMigrationManifestEntryEntity();

                // Site id comes from the migration, while the duplicate check above uses the site
                // argument's id.
                newManifestEntry.setContentMigrationId(migration.getId());
                newManifestEntry.setSiteId(migration.getSiteId());
                newManifestEntry.setContentMigrationContentToken(UUID.
                        fromString(manifestEntry.getContentToken()));
                newManifestEntry.setContentMigrationPayloadType(manifestEntry.getPayloadType());
                // The entry takes the migration's expiration, so deleteExpiredContentMigrations
                // removes both with the same cutoff.
                newManifestEntry.setEntryExpiration(migration.getMigrationExpiration());

                // Decrypt the payload without associated data.
                byte[] decryptedPayload =
                        basicHPKDecryptor.open(
                                null,
                                Base64.getDecoder().decode(
                                        manifestEntry.getEncryptedPayload().getBytes()));

                // The decrypted plaintext is Base64 encoded and re-encrypted by the attributes
                // service before it is persisted.
                newManifestEntry
                        .setEncryptedContentPayload(m_encryptedAttributesService
                                .encryptAttribute(Base64.getEncoder().encodeToString(
                                        decryptedPayload)));

                newManifestEntry.setIsProcessed(false);

                m_contentMigrationManifestDao.persist(newManifestEntry);
            }
        }
    }

    /**
     * Deletes the manifest entries first, then the migration, both keyed by the migration's site
     * LUID and id. Both deletes run in one transaction, so a failure in either leaves both in
     * place.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteContentMigration(
            final IContentMigration contentMigration,
            final IAuthenticatedUser authenticatedUser) {
        Preconditions.checkNotNull(contentMigration);

        if (!authenticatedUser.isSiteAdmin() && !authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be site or server admin to delete content migrations");
        }

        m_contentMigrationManifestDao.deleteBySiteAndContentMigrationId(
                contentMigration.getSiteLuid(),
                contentMigration.getId());

        m_contentMigrationDao.deleteBySiteAndMigrationId(
                contentMigration.getSiteLuid(),
                contentMigration.getId());
    }


    /**
     * Meant for background cleanup by the service process user. One timestamp is taken and used
     * for both deletes, so entries and migrations are judged against the same instant. Manifest
     * entries are deleted before migrations, in the same order as deleteContentMigration.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteExpiredContentMigrations(
            final IAuthenticatedUser authenticatedUser) {
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be service process user. This method is intended for backgrounder use only");
        }

        Date currentDate = new Date();
        m_contentMigrationManifestDao.deleteExpiredManifestEntries(currentDate);
        m_contentMigrationDao.deleteExpiredMigrations(currentDate);
    }

    /**
     * Returns now plus seven calendar days in the default time zone, and Calendar carries across
     * month ends. For example, a migration created on day 28 of a 30-day month at 14:00 expires on
     * day 5 of the next month at 14:00. Adding days keeps the wall-clock time, so across a
     * daylight-saving change the span can differ from exactly 168 hours.
     */
    private static Date getMigrationExpirationDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, MIGRATION_EXPIRATION_TIME_IN_DAYS);
        return calendar.getTime();
    }
}
