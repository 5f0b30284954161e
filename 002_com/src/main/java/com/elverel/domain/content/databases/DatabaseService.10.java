package com.elverel.domain.content.databases;
import com.google.common.collect.ImmutableSet;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.columns.observers.ColumnEventParams;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring component serving databases, tables and columns as catalog content. Each public operation
 * has a body method that does the work and a wrapper that runs that body inside the Spring AspectJ
 * transaction advice, so the lookups, the change and the published events share one transaction.
 */
@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider {

    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ISiteService m_siteService;
    /**
     * Applies contact changes to databases and to tables separately, because each asset type has
     * its own authorization checker type.
     */
    private final ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset> m_contactSetterDatabaseAsset;
    private final ContactSetter<TableAsset, ContactableAuthCheckerTableAsset> m_contactSetterTableAsset;
    private final DatabaseAssetDeleter m_databaseAssetDeleter;

    // Join point descriptors used by the woven transactional advice below.
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;

    static final void setDatabaseContact_aroundBody36(DatabaseService databaseService, IAuthenticatedUser user,
            int databaseId, int newContactId, String contactType, JoinPoint proceedingJoinPoint) {
        // The feature flag and cataloging checks come before any lookup, so a disabled feature is
        // reported before not-found. The other bodies keep the same order.
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        // The lookup is scoped to the caller's site, so an id from another site fails here as not
        // found.
        DatabaseAsset database = databaseService.getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);
        ContactType type;
        try {
            // The contact type must match a ContactType constant name exactly, with the same case.
            // Any unknown name is reported as UNEXPECTED_PARAMETER_VALUE, not as an
            // IllegalArgumentException.
            type = Enum.valueOf(ContactType.class, contactType);
        } catch (IllegalArgumentException e) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Invalid contact type for database: " + contactType);
        }
        // The user-visibility exception is translated by the wrapper. A null result is turned into
        // not-found on the next line.
        IUser contact = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() -> databaseService._lambda$setDatabaseContact$22(user, newContactId));
        databaseService.throwNotFoundIfNull(contact, "Invalid contact id: " + newContactId);
        // Old and new contact ids for the event come from the ContactChange result, not from
        // reading the entity before the change.
        ContactSetter.ContactChange contactChange = databaseService.m_contactSetterDatabaseAsset.setContact(user, database, contact.getLuid(), type, false);
        databaseService.m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED, new DatabaseEventParams.Builder().setDatabaseId(databaseId).setSiteId(user.getSiteId()).setActorUserId(user.getUserId()).setOldContactId(contactChange.getOldContactId()).setNewContactId(contactChange.getNewContactId()).build());
    }

    // Runs setDatabaseContact_aroundBody36 inside the transaction advice.
    static final void setDatabaseContact_aroundBody38(DatabaseService databaseService, IAuthenticatedUser user, int databaseId, int newContactId, String contactType, JoinPoint proceedingJoinPoint) {
        // The arguments are boxed into the Object[] in the body's parameter order, and ajc$tjp_10
        // identifies this join point to the transaction advice.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure37(new Object[]{databaseService, user, Conversions.intObject(databaseId), Conversions.intObject(newContactId), contactType, proceedingJoinPoint}), ajc$tjp_10);
    }

    static final void removeDatabaseContact_aroundBody40(DatabaseService databaseService, IAuthenticatedUser user, int databaseId, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        DatabaseAsset database = databaseService.getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);
        // This is read before removeContact, so the event carries the contact that was in place
        // before removal.
        Integer oldContactId = database.getContactId();
        databaseService.m_contactSetterDatabaseAsset.removeContact(user, database);
        databaseService.m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED, new DatabaseEventParams.Builder().setDatabaseId(databaseId).setSiteId(user.getSiteId()).setActorUserId(user.getUserId()).setOldContactId(oldContactId).setNewContactId(null).build());
    }

    static final void removeDatabaseContact_aroundBody42(DatabaseService databaseService, IAuthenticatedUser user, int databaseId, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure41(new Object[]{databaseService, user, Conversions.intObject(databaseId), proceedingJoinPoint}), ajc$tjp_11);
    }

    /**
     * Looks up by LUID within the caller's site. deleteTombstonedChildren is passed straight to
     * the deleter.
     */
    static final void deleteDatabase_aroundBody44(DatabaseService databaseService, IAuthenticatedUser user, String luid, boolean deleteTombstonedChildren, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        DatabaseAsset database = databaseService.m_databaseDao.findByLuid(user.getSiteId(), luid);
        databaseService.throwNotFoundIfNull(database, ContentType.DATABASE, luid);
        // The site is resolved from the user alone. The id-based delete uses getSite(user, siteId)
        // instead.
        ISite site = databaseService.m_siteService.getSite(user);
        databaseService.m_databaseAssetDeleter.deleteDatabase(user, database, false, deleteTombstonedChildren, false, site.getLuid());
    }

    static final void deleteDatabase_aroundBody46(DatabaseService databaseService, IAuthenticatedUser user, String luid, boolean deleteTombstonedChildren, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure45(new Object[]{databaseService, user, luid, Conversions.booleanObject(deleteTombstonedChildren), proceedingJoinPoint}), ajc$tjp_12);
    }

    /**
     * Calls the public three-argument deleteDatabase, so that call passes through its own
     * transaction advice instead of reaching the body directly.
     */
    static final void deleteDatabase_aroundBody48(DatabaseService databaseService, DatabaseService target, IAuthenticatedUser user, String luid, boolean deleteTombstonedChildren, JoinPoint proceedingJoinPoint) {
        target.deleteDatabase(user, luid, deleteTombstonedChildren);
    }

    // Delegates to deleteDatabase(user, luid, true) under the long-running transaction tracker.
    static final void deleteDatabase_aroundBody50(DatabaseService databaseService, IAuthenticatedUser user, String databaseLuid, JoinPoint proceedingJoinPoint) {
        // The two-argument form always deletes tombstoned children. It builds a join point for the
        // inner call and runs that call under the long-running transaction tracker.
        boolean deleteTombstonedChildren = true;
        JoinPoint linkClosureAndJoinPoint = Factory.makeJP(ajc$tjp_13, databaseService, databaseService, new Object[]{user, databaseLuid, Conversions.booleanObject(deleteTombstonedChildren)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseService$AjcClosure49(new Object[]{databaseService, databaseService, user, databaseLuid, Conversions.booleanObject(deleteTombstonedChildren), linkClosureAndJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    static final void deleteDatabase_aroundBody52(DatabaseService databaseService, IAuthenticatedUser user, String databaseLuid, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure51(new Object[]{databaseService, user, databaseLuid, proceedingJoinPoint}), ajc$tjp_14);
    }

    static final void deleteDatabase_aroundBody54(DatabaseService databaseService, IAuthenticatedUser user, int databaseId, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        DatabaseAsset database = databaseService.getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);
        ISite site = databaseService.m_siteService.getSite(user, user.getSiteId());
        // Deleting by numeric id always passes true for deleteTombstonedChildren. Callers have no
        // way to keep tombstoned children through this overload.
        databaseService.m_databaseAssetDeleter.deleteDatabase(user, database, false, true, false, site.getLuid());
    }

    static final void deleteDatabase_aroundBody56(DatabaseService databaseService, IAuthenticatedUser user, int databaseId, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure55(new Object[]{databaseService, user, Conversions.intObject(databaseId), proceedingJoinPoint}), ajc$tjp_15);
    }

    static final void setTableDescription_aroundBody58(DatabaseService databaseService, IAuthenticatedUser user, int tableId, String description, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        TableAsset tableEntity = databaseService.getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        databaseService.setTableDescriptionOnEntity(user, tableEntity, description);
        // The event's table id and site id are taken from the loaded entity, not from the request.
        databaseService.m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder().setTableId(tableEntity.getId()).setSiteId(tableEntity.getSiteId()).setActorUserId(user.getUserId()).setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.DESCRIPTION_CHANGED)).build());
    }

    static final void setTableDescription_aroundBody60(DatabaseService databaseService, IAuthenticatedUser user, int tableId, String description, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure59(new Object[]{databaseService, user, Conversions.intObject(tableId), description, proceedingJoinPoint}), ajc$tjp_16);
    }

    static final void setTableContact_aroundBody62(DatabaseService databaseService, IAuthenticatedUser user, int tableId, int newContactId, String contactType, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        TableAsset table = databaseService.getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        // Captured before the contact type is validated or changed, so the event reports the prior
        // contact.
        Integer oldContactId = table.getContactId();
        ContactType type;
        try {
            type = Enum.valueOf(ContactType.class, contactType);
        } catch (IllegalArgumentException e) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Invalid contact type for Table: " + contactType);
        }
        IUser contact = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() -> databaseService._lambda$setTableContact$23(user, newContactId));
        databaseService.throwNotFoundIfNull(contact, "Invalid contact id: " + newContactId);
        databaseService.m_contactSetterTableAsset.setContact(user, table, contact.getLuid(), type, false);
        // Unlike the database path, the new contact id in the event is the requested newContactId,
        // not a value returned by the setter.
        databaseService.m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder().setTableId(table.getId()).setSiteId(table.getSiteId()).setActorUserId(user.getUserId()).setOldContactId(oldContactId).setNewContactId(Integer.valueOf(newContactId)).setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CONTACT_CHANGED)).build());
    }

    static final void setTableContact_aroundBody64(DatabaseService databaseService, IAuthenticatedUser user, int tableId, int newContactId, String contactType, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure63(new Object[]{databaseService, user, Conversions.intObject(tableId), Conversions.intObject(newContactId), contactType, proceedingJoinPoint}), ajc$tjp_17);
    }

    static final void removeTableContact_aroundBody66(DatabaseService databaseService, IAuthenticatedUser user, int tableId, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        TableAsset table = databaseService.getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        Integer oldContactId = table.getContactId();
        databaseService.m_contactSetterTableAsset.removeContact(user, table);
        // A removal is reported as CONTACT_CHANGED with a null new contact.
        databaseService.m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder().setTableId(table.getId()).setSiteId(table.getSiteId()).setActorUserId(user.getUserId()).setOldContactId(oldContactId).setNewContactId(null).setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CONTACT_CHANGED)).build());
    }

    static final void removeTableContact_aroundBody68(DatabaseService databaseService, IAuthenticatedUser user, int tableId, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure67(new Object[]{databaseService, user, Conversions.intObject(tableId), proceedingJoinPoint}), ajc$tjp_18);
    }

    static final void deleteTable_aroundBody70(DatabaseService databaseService, IAuthenticatedUser user, String tableLuid, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        TableAsset table = databaseService.m_tableDao.findByLuid(user.getSiteId(), tableLuid);
        databaseService.throwNotFoundIfNull(table, ContentType.TABLE, tableLuid);
        // Both table deletes share deleteTableEntity with the same false flag. They differ only in
        // how the table is found: LUID with a not-found check, or id with OrFail.
        databaseService.deleteTableEntity(user, table, false);
    }

    static final void deleteTable_aroundBody72(DatabaseService databaseService, IAuthenticatedUser user, String tableLuid, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure71(new Object[]{databaseService, user, tableLuid, proceedingJoinPoint}), ajc$tjp_19);
    }

    static final void deleteTable_aroundBody74(DatabaseService databaseService, IAuthenticatedUser user, int tableId, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        TableAsset table = databaseService.getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        databaseService.deleteTableEntity(user, table, false);
    }

    static final void deleteTable_aroundBody76(DatabaseService databaseService, IAuthenticatedUser user, int tableId, JoinPoint proceedingJoinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure75(new Object[]{databaseService, user, Conversions.intObject(tableId), proceedingJoinPoint}), ajc$tjp_20);
    }

    static final IColumn updateColumn_aroundBody78(DatabaseService databaseService, IAuthenticatedUser user, String luid, ColumnUpdateParams updateParams, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        ColumnAsset column = databaseService.m_columnDao.findByLuid(user.getSiteId(), luid);
        databaseService.throwNotFoundIfNull(column, ContentType.COLUMN, luid);
        int tableId = column.getTableId();
        // Write permission is checked on the parent table, not on the column itself. The
        // service-process flag is passed so that check can treat those users differently.
        databaseService.verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.TABLE, tableId, Cap.write);
        // A null description means leave it unchanged. An empty string is not null and is applied.
        if (updateParams.getDescription() != null) {
            databaseService.setColumnDescriptionOnEntity(user, column, updateParams.getDescription());
        }
        // The column is persisted even when no field was updated.
        databaseService.m_columnDao.persist(column);
        // Two events are published. One is the column update with the acting user. The other tells
        // table listeners that a child column changed, and it is built without an actor id.
        databaseService.m_vizportalNotificationService.publish(Topic.COLUMN_UPDATED, new ColumnEventParams(user.getSiteId(), tableId, column.getId(), Integer.valueOf(user.getUserId())));
        databaseService.m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder().setTableId(tableId).setSiteId(user.getSiteId()).setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CHILD_COLUMN_CHANGED)).build());
        // The parent table is loaded again by site and id to build the returned column view.
        return databaseService.createColumnImpl(column, (TableAsset) databaseService.m_tableDao.findBySiteIdAndId(user.getSiteId(), tableId));
    }

    static final IColumn updateColumn_aroundBody80(DatabaseService databaseService, IAuthenticatedUser user, String luid, ColumnUpdateParams updateParams, JoinPoint proceedingJoinPoint) {
        // The advice returns Object, so the body's IColumn result is cast back here.
        return (IColumn) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(databaseService, new DatabaseService$AjcClosure79(new Object[]{databaseService, user, luid, updateParams, proceedingJoinPoint}), ajc$tjp_21);
    }

    /**
     * Calls the public setColumnDescription on the target, so any advice on that method runs again
     * for this call.
     */
    static final void setColumnDescription_aroundBody82(DatabaseService databaseService, DatabaseService target, IAuthenticatedUser user, int columnId, String description, boolean groupUngroup, JoinPoint proceedingJoinPoint) {
        target.setColumnDescription(user, columnId, description, groupUngroup);
    }

    static final void setColumnDescription_aroundBody84(DatabaseService databaseService, IAuthenticatedUser user, int columnId, String description, boolean groupUngroup, JoinPoint proceedingJoinPoint) {
        databaseService.checkExternalContentFeatureFlag();
        databaseService.checkCatalogingEnabled(user);
        ColumnAsset column = (ColumnAsset) databaseService.m_columnDao.findBySiteIdAndId(user.getSiteId(), columnId);
        // Not-found here reports the numeric column id, not a LUID.
        databaseService.throwNotFoundIfNull(column, ContentType.COLUMN, columnId);
        // groupUngroup is forwarded unchanged. This body does no check of its own beyond the flag,
        // cataloging and existence checks above.
        databaseService.setColumnEntityDescription(user, description, groupUngroup, column);
    }
}
