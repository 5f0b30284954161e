package com.elverel.domain.content.databases;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.observers.ColumnEventParams;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.databases.permissions.DatabaseActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tables.permissions.TableActionsPermissionsHelper;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/*
 * Service layer for Databases (aka Data sources).
 */
@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider
{
    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;
    private final DatabaseActionsPermissionsHelper m_databaseActionsPermissionsHelper;
    private final TableActionsPermissionsHelper m_tableActionsPermissionsHelper;
    private final IAuthorizationService m_authorizationService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ITableAssetSourceDao m_tableSourceDao;
    private final ITagService m_tagService;

    @Override
    @Transactional
    public void deleteColumn(final IAuthenticatedUser user, final int columnId) {
        // The feature flag and cataloging checks run before any lookup, so a refused call never
        // reveals whether the column exists.
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        // The column is found only within the user's site; if it is missing, the call fails before
        // anything is deleted.
        var columnEntity = m_columnDao.findBySiteIdAndId(user.getSiteId(), columnId);
        throwNotFoundIfNull(columnEntity, ContentType.COLUMN, columnId);
        // The last argument is always false from both column deletion entry points.
        deleteColumnEntity(user, columnEntity, false);
    }

    @Override
    @Transactional
    public void deleteColumn(final IAuthenticatedUser user, final String columnLuid) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        // The lookup is by luid but is still limited to the user's site.
        var columnEntity = m_columnDao.findByLuid(user.getSiteId(), columnLuid);
        throwNotFoundIfNull(columnEntity, ContentType.COLUMN, columnLuid);
        deleteColumnEntity(user, columnEntity, false);
    }

    @Override
    @Transactional
    public void setDatabaseControlledPermissionsEnabled(final IAuthenticatedUser user,
                                                        final List<Integer> databaseIds,
                                                        final boolean controlledPermissionsEnabled) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        // If an id in the list is not found, the loop stops at that point. Databases already
        // processed in this call are undone only if the transaction rolls back on that exception.
        // An empty list does nothing beyond the checks above.
        for (var databaseId : databaseIds) {
            var entity = m_databaseDao.findBySiteIdAndId(user.getSiteId(), databaseId);
            throwNotFoundIfNull(entity, ContentType.DATABASE, databaseId);

            // Every database in the list gets the same enabled value.
            setDatabaseControlledPermissionsEnabledOnEntity(
                    user,
                    entity,
                    controlledPermissionsEnabled);
        }
    }

    @Override
    @Transactional
    public void deleteTableSourcesForSource(final IAuthenticatedUser svcProcessUser,
                                            final int sourceId,
                                            final SourceType sourceType) {
        // All work is delegated, with the last argument fixed to false.
        deleteTableSourcesForSourceInternal(svcProcessUser,
                                            sourceId,
                                            sourceType,
                                            false);
    }

    @Override
    @Transactional
    public void deleteTableSourceB4ContentRepublish(final IAuthenticatedUser svcCatalogProcessor,
                                                    final int sourceId,
                                                    final SourceType sourceType) {

        // Only service process users may run this, and the check comes before any lookup or
        // deletion, so a refused call changes nothing.
        if (!svcCatalogProcessor.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User with ID " + svcCatalogProcessor.getUserId() + " is not a service process user.");
        }

        // Every lookup and delete below is scoped to the caller's site, so ids from another site
        // are never matched.
        final int siteId = svcCatalogProcessor.getSiteId();

        // Table ids must be read before deleteForSource runs, because afterwards the relationships
        // for this source no longer exist and this lookup would come back empty.
        var tableSourcesBeforeDeletion = m_tableSourceDao.findForSource(siteId,
                                                                        sourceId,
                                                                        sourceType);
        // Collected into a set so a table linked to the source by several relationship rows is
        // looked up only once.
        var tableIds = tableSourcesBeforeDeletion
                .stream()
                .map(TableSource::getTableId)
                .collect(Collectors.toSet());

        // Remove the table source relationships of the republished source
        m_tableSourceDao.deleteForSource(siteId,
                                         sourceId,
                                         sourceType);

        // Only the relationships are removed; the tables themselves are still loaded here to find
        // which databases they belong to.
        var findTableResult = m_tableDao.findBySiteIdAndIds(siteId,
                                                            tableIds);
        // Several tables can share a database, so the set keeps each database id once.
        final var tableDatabaseIds = findTableResult
                .stream()
                .map(TableAsset::getDatabaseId)
                .collect(Collectors.toSet());

        // Only embedded databases that are not grouped parents are processed further
        final var findDatabasesResult = m_databaseDao.findBySiteIdAndIds(siteId,
                                                                         tableDatabaseIds);
        // Non-embedded databases and grouped parents are left untouched even if their tables lost
        // this source.
        final var persistedEmbeddedDatabases = findDatabasesResult
                .stream()
                .filter(DatabaseAsset::getIsEmbedded)
                .filter(databaseAsset -> !databaseAsset.getIsGroupedParent())
                .collect(Collectors.toList());

        // Each database is handled as the site's service process user, not as the calling user.
        // The site id comes from the caller, so the user matches the site the lookups were scoped
        // to.
        final var svcProcessUserForSite = m_authorizationService
                .getAuthenticatedServiceProcessUser(svcCatalogProcessor.getSiteId());
        persistedEmbeddedDatabases.forEach(embeddedDatabase ->
                _lambda$deleteTableSourceB4ContentRepublish$26(svcProcessUserForSite, embeddedDatabase));
    }

    @Override
    @Transactional
    public void addDatabaseTags(final IAuthenticatedUser user,
                                final int databaseId,
                                final Set<String> tags) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        final int siteId = user.getSiteId();
        // The database is loaded first, so a missing id fails as not found rather than as
        // permission denied.
        final DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(siteId,databaseId);

        // Permission is checked on the loaded entity, so the tag service is only reached once the
        // user is allowed to tag this database.
        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS,
                                                                 user,
                                                                 databaseAsset)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User does not have enough permissions to add tags on the datasource.");
        }

        m_tagService.addTagsForContent(user,
                                       databaseId,
                                       tags,
                                       ContentType.DATABASE);

        // The event is published only after the tags were added; an exception from the tag service
        // skips it.
        m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED,
                                               new DatabaseEventParams.Builder()
                                                       .setDatabaseId(databaseId)
                                                       .setSiteId(siteId)
                                                       .build());
    }

    @Override
    @Transactional
    public void addTableTags(final IAuthenticatedUser user,
                             final int tableId,
                             final Set<String> tags) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        final int siteId = user.getSiteId();
        // The table is loaded first, so a missing id fails as not found before permissions are
        // checked.
        final var tableAsset = getTableBySiteIdAndIdOrFail(siteId,tableId);

        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS,
                                                                 user,
                                                                 tableAsset)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User does not have enough permissions to add tags on the datasource.");
        }

        m_tagService.addTagsForContent(user,
                                       tableId,
                                       tags,
                                       ContentType.TABLE);

        m_vizportalNotificationService.publish(Topic.TABLE_UPDATED,
                                               new TableEventParams.Builder()
                                                       .setTableId(tableId)
                                                       .setSiteId(siteId)
                                                       .build());

    }

    @Override
    @Transactional
    public void addColumnTags(final IAuthenticatedUser user,
                              final int columnId,
                              final Set<String> tags) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        final int siteId = user.getSiteId();
        // The column is loaded only to find its table id, which drives the permission check and
        // both events.
        final var columnAsset = getColumnBySiteIdAndIdOrFail(siteId,columnId);
        final var tableId = columnAsset.getTableId();

        // Column tags are authorized against the column's parent table by id, not against the
        // column itself. A user allowed to tag the table can therefore tag any of its columns.
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS,
                                                                 user,
                                                                 tableId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User does not have enough permissions to add tags on the datasource.");
        }

        m_tagService.addTagsForContent(user,
                                       columnId,
                                       tags,
                                       ContentType.COLUMN);

        // Both a table update and a column update are published, so listeners on either topic
        // learn of the column tag change.
        m_vizportalNotificationService.publish(Topic.TABLE_UPDATED,
                                               new TableEventParams.Builder()
                                                       .setTableId(tableId)
                                                       .setSiteId(siteId)
                                                       .build());

        m_vizportalNotificationService.publish(Topic.COLUMN_UPDATED,
                                               new ColumnEventParams.Builder()
                                                       .setColumnId(columnId)
                                                       .setTableId(tableId)
                                                       .setSiteId(siteId)
                                                       .build());
    }

    @Override
    @Transactional
    public void removeDatabaseTags(final IAuthenticatedUser user,
                                   final int databaseId,
                                   final Set<String> tags) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        final int siteId = user.getSiteId();
        // The order matches adding tags: look up, authorize, change, then notify.
        final DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(siteId,databaseId);

        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS,
                                                                 user,
                                                                 databaseAsset)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getUserId() + " does not have the remove tag permissions for database " + databaseId);
        }

        m_tagService.removeTagsForContent(user,
                                          databaseId,
                                          tags,
                                          ContentType.DATABASE);

        // The event is published only after the tags were removed; an exception from the tag
        // service skips it.
        m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED,
                                               new DatabaseEventParams.Builder()
                                                       .setDatabaseId(databaseId)
                                                       .setSiteId(siteId)
                                                       .build());
    }

    @Override
    @Transactional
    public void removeTableTags(final IAuthenticatedUser user,
                                final int tableId,
                                final Set<String> tags) {

        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        final int siteId = user.getSiteId();
        // The table is loaded first, so a missing id fails as not found before permissions are
        // checked.
        final var tableAsset = getTableBySiteIdAndIdOrFail(siteId,tableId);

        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS,
                                                                 user,
                                                                 tableAsset)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getUserId() + " does not have the remove tag permissions for table " + tableId);
        }

        m_tagService.removeTagsForContent(user,
                                          tableId,
                                          tags,
                                          ContentType.TABLE);

        m_vizportalNotificationService.publish(Topic.TABLE_UPDATED,
                                               new TableEventParams.Builder()
                                                       .setTableId(tableId)
                                                       .setSiteId(siteId)
                                                       .build());
    }

    @Override
    @Transactional
    public void removeColumnTags(final IAuthenticatedUser user,
                                 final int columnId,
                                 final Set<String> tags) {

        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        final int siteId = user.getSiteId();
        final var columnAsset = getColumnBySiteIdAndIdOrFail(siteId,columnId);
        final var tableId = columnAsset.getTableId();

        // As when adding, removal is authorized through the parent table rather than the column.
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS,
                                                                 user,
                                                                 tableId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getUserId() + " does not have the remove tag permissions for column " + columnId);
        }

        m_tagService.removeTagsForContent(user,
                                          columnId,
                                          tags,
                                          ContentType.COLUMN);

        // Both a table update and a column update are published, as when adding column tags.
        m_vizportalNotificationService.publish(Topic.TABLE_UPDATED,
                                               new TableEventParams.Builder()
                                                       .setTableId(tableId)
                                                       .setSiteId(siteId)
                                                       .build());

        m_vizportalNotificationService.publish(Topic.COLUMN_UPDATED,
                                               new ColumnEventParams.Builder()
                                                       .setColumnId(columnId)
                                                       .setTableId(tableId)
                                                       .setSiteId(siteId)
                                                       .build());
    }
}
