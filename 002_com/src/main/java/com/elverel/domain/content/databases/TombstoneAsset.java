/*
 * Marks a database, the tables found under it and those tables' columns as tombstoned, and
 * publishes one notification for the database and one for each table. Each public method first
 * requires the acting user to be a site admin, system admin or service-process user, and throws
 * PermissionDeniedException otherwise. The combined entry point works in a fixed order: the
 * database, then its tables, then their columns, inside a transaction that rolls back on any
 * exception. The site lookup supplies the site LUID carried in every notification.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles the business logic for tombstoning various types of database assets.
 */
@Component
public class TombstoneAsset {
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;
    /**
     * Receives the TABLE_TOMBSTONED and DATABASE_TOMBSTONED events built by the private notify
     * helpers.
     */
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ISiteService m_siteService;

    @Autowired
    public TombstoneAsset(final ITableAssetDao tableAssetDao,
                          final IColumnAssetDao columnAssetDao,
                          final IVizportalNotificationService vizportalNotificationService,
                          final ISiteService siteService) {
        m_tableDao = tableAssetDao;
        m_columnDao = columnAssetDao;
        m_vizportalNotificationService = vizportalNotificationService;
        m_siteService = siteService;
    }

    /**
     * Tombstones the database with its tables and columns in one transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void tombstoneDatabaseTablesColumns(IAuthenticatedUser user,
                                               DatabaseAsset databaseAsset,
                                               DatabaseAsset.TombstoneReason tombstoneReason) {
        // The nested calls check the permission again, because each public method can also be
        // called on its own.
        checkUserIsAdminOrServiceProcessorOrThrow(user);

        // This only sets the tombstone flag and reason on the passed entity and publishes an
        // event; it makes no DAO call here.
        tombstoneDatabase(user, databaseAsset, tombstoneReason);

        // Getting tables that should be tombstoned
        List<TableAsset> tables = m_tableDao
                .findByDatabaseIds(databaseAsset.getSiteId(), Collections.singleton(databaseAsset.getId()));
        // The same table list feeds both steps, so columns are tombstoned exactly for the tables
        // tombstoned here; an empty list yields no table events and no column calls.
        tombstoneTables(user, tables);
        tombstoneColumns(user, tables);
    }

    // Tombstones multiple columns
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void tombstoneColumns(IAuthenticatedUser user, Collection<TableAsset> tableAssets) {
        checkUserIsAdminOrServiceProcessorOrThrow(user);
        // The site id comes from the user, not from each table, so every table is assumed to
        // belong to the user's site.
        tableAssets.forEach(table -> m_columnDao.tombstoneTableColumns(
                user.getSiteId(), table.getId(), true));
    }

    // Tombstones multiple tables and notifies observers
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void tombstoneTables(IAuthenticatedUser user, Collection<TableAsset> tables) {
        checkUserIsAdminOrServiceProcessorOrThrow(user);
        m_tableDao.tombstoneDatabaseTables(user.getSiteId(), tables, true, false);
        // The site is fetched once, after the DAO update, and its LUID is reused in every table
        // event.
        final ISite site = m_siteService.getSite(user.getSiteId());
        notifyTablesTombstoned(user, tables, site);
    }

    // Tombstones a database and notifies observers
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void tombstoneDatabase(IAuthenticatedUser user,
                                  DatabaseAsset databaseAsset,
                                  DatabaseAsset.TombstoneReason tombstoneReason) {
        checkUserIsAdminOrServiceProcessorOrThrow(user);
        // The site is fetched before the entity is changed, so if the lookup throws, the flags
        // stay as they were.
        final ISite site = m_siteService.getSite(user.getSiteId());

        databaseAsset.setIsTombstoned(true);
        databaseAsset.setTombstonedReason(tombstoneReason);
        notifyDatabaseTombstoned(user, databaseAsset, site);
    }

    private void notifyTablesTombstoned(final IAuthenticatedUser user,
                                        final Collection<TableAsset> tables,
                                        final ISite site) {
        // Publishes one event per table: three tables give three TABLE_TOMBSTONED events. Each
        // takes its site id from the table but its site LUID from the user's site.
        tables.forEach(table -> m_vizportalNotificationService.publish(
                Topic.TABLE_TOMBSTONED,
                new TableEventParams.Builder()
                        .setTableId(table.getId())
                        .setTableLuid(table.getLuid())
                        .setSiteId(table.getSiteId())
                        .setSiteLuid(site.getLuid())
                        .setActorUserId(user.getUserId())
                        .build()));
    }

    private void notifyDatabaseTombstoned(final IAuthenticatedUser user,
                                          final DatabaseAsset databaseAsset,
                                          final ISite site) {
            // Sends one DATABASE_TOMBSTONED event with the database's id, LUID and site id, plus
            // the acting user's id.
            m_vizportalNotificationService.publish(
                    Topic.DATABASE_TOMBSTONED,
                    new DatabaseEventParams.Builder()
                            .setDatabaseId(databaseAsset.getId())
                            .setDatabaseLuid(databaseAsset.getLuid())
                            .setSiteId(databaseAsset.getSiteId())
                            .setSiteLuid(site.getLuid())
                            .setActorUserId(user.getUserId())
                            .build());
    }

    private void checkUserIsAdminOrServiceProcessorOrThrow(final IAuthenticatedUser user) {
        // Any one of the three roles is enough. A service-process user that is neither kind of
        // admin passes, while a user with none of the roles throws.
        if (!user.isSiteAdmin() && !user.isSystemAdmin() && !user.isServiceProcessUser()) {
            // The error names the calling user's id so the denied request can be traced.
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not authorized to act on this database.");
        }
    }
}
