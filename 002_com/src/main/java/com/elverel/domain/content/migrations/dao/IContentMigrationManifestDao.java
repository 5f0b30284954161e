package com.elverel.domain.content.migrations.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.migrations.entity.ContentMigrationManifestEntryEntity;

import java.util.Date;
import java.util.UUID;

/**
 * DAO interface for accessing content migration manifest table.
 */
public interface IContentMigrationManifestDao extends IBaseDao<ContentMigrationManifestEntryEntity> {

    /**
     * Finds content migration manifest entry in ContentMigrationManifest table by site and content token.
     * @param sourceSiteId Site id for the manifest entry to find.
     * @param contentTokenToFind Content token to find entry for.
     * @return ContentMigrationManifestEntryEntity for the token.
     */
    public ContentMigrationManifestEntryEntity findBySiteAndContentToken(int sourceSiteId, UUID contentTokenToFind);

    /**
     * Removes all content migration manifest entries which are older than expirationTime.
     * @param expirationTime Older than this time will be deleted.
     */
    public void deleteExpiredManifestEntries(final Date expirationTime);

    /**
     * Removes all contentMigrationManifest entries for a given site.
     * @param siteLuid To luid of the site which to remove the entries.
     */
    public void deleteBySite(final UUID siteLuid);

    /**
     * Removes all contentMigrationManifest entries for a given site and a given contentMigrationId.
     * @param siteLuid To luid of the site which to remove the entries.
     * @param contentMigrationId To ID of a migration which to remove the entries.
     */
    public void deleteBySiteAndContentMigrationId(UUID siteLuid, int contentMigrationId);
}
