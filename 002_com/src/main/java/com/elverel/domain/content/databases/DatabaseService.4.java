package com.elverel.domain.content.databases;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.columns.observers.ColumnEventParams;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.databases.permissions.DatabaseActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.exceptions.errorcodes.TableErrorCode;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tables.permissions.TableActionsPermissionsHelper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.utils.UnicodeUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service responsible for data asset behavior, such as changing a data asset's contact or
 * creating/updating a column asset.
 */
@Component
public class DatabaseService implements IDatabaseService,  IContentPermissionProvider, IContentProvider {
	
    private final IAppConfig m_app;

    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;

    private final DatabaseActionsPermissionsHelper m_databaseActionsPermissionsHelper;
    private final TableActionsPermissionsHelper m_tableActionsPermissionsHelper;

    private final IAuthorizationService m_authorizationService;
    private final IVizportalNotificationService m_vizportalNotificationService;

    private final ContactSetter<TableAsset, ContactableAuthCheckerTableAsset> m_contactSetterTableAsset;

    /**
     * Checks write permission before any field is touched, so a denied caller leaves the table
     * unchanged. Each param that is null is left as it is on the table. A contact change is
     * reported through the old and new contact IDs in the event, not through the change-type set.
     */
    TableAsset updateTable(IAuthenticatedUser user, TableAsset table, TableUpdateParams params, boolean isGroupUngroupOperation) {
    	// Caller needs write permission on the table.
    	verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.TABLE,
    			table.getId(), Cap.write);

        int tableId = table.getId();
        Set<TableEventParams.ChangeType> changes = new HashSet<>();
        // These stay null when no contact is given, so the published event then carries no contact
        // change.
        Integer oldContactId = null;
        Integer newContactId = null;
        if (params.getContactLuid() != null) {
    		ContactSetter.ContactChange contactChange = m_contactSetterTableAsset.setContact(user, table, params.getContactLuid(), 
                    params.getContactType(), isGroupUngroupOperation);
    		oldContactId = contactChange.getOldContactId();
    		newContactId = contactChange.getNewContactId();
        }
        if (params.getDescription() != null) {
    		setTableDescriptionOnEntity(user, table, params.getDescription());
    		changes.add(TableEventParams.ChangeType.DESCRIPTION_CHANGED);
        }
        // A null tombstone flag keeps the table's current flag; false clears it.
        if (params.getIsTombstoned() != null) {
        	table.setIsTombstoned(params.getIsTombstoned());
        }

        // isTrue is null-safe, so both false and null take the plain persist path; only an
        // explicit true goes through persistTombstone.
        if (BooleanUtils.isTrue(params.getIsTombstoned())) {
        	m_tableDao.persistTombstone(table);
        } else {
        	m_tableDao.persist(table);
        }
        // Group/ungroup operations publish no TABLE_UPDATED event from here.
        if (!isGroupUngroupOperation) {
	        m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder()
	                .setTableId(tableId).setSiteId(user.getSiteId()).setActorUserId(user.getUserId())
	                .setOldContactId(oldContactId).setNewContactId(newContactId).setChangeTypes(changes).build());
        } 
        return table;
    }
        
    /**
     * Creates the column when column is null; otherwise updates it only if its remote type or
     * nullability differ. Returns true only when the column was persisted, and the event is
     * published only in that case.
     */
    private boolean persistColumnWithProperties(int siteId, TableAsset table, ColumnAsset column, ColumnParams params, boolean isGroupUngroupOperation) {
    	boolean isNewColumn = (column == null);
    	int tableId = table.getId();
    	Topic eventTopic = null;
    	
        if (isNewColumn) {
            column = new ColumnAsset();
            // A new column always gets a fresh random UUID string as its LUID.
            column.setLuid(UUID.randomUUID().toString());
            column.setSiteId(siteId);
            column.setName(params.getName());
            column.setTableId(tableId);
            column.setRemoteType(params.getRemoteType());
            column.setIsNullable(params.getIsNullable());
            eventTopic = Topic.COLUMN_CREATED;
        } else if (requiresColumnUpdate(column, params)) {
        	updateColumn(column, params);
        	eventTopic = Topic.COLUMN_UPDATED;
        }
        
        if (eventTopic != null) {
	        m_columnDao.persist(column);
	        if (!isGroupUngroupOperation) {
	            m_vizportalNotificationService.publish(eventTopic, new ColumnEventParams(
	                    params.getSiteId(), tableId, column.getId(), null, column.getName()));
	        }
        }
        return eventTopic != null;
    }
    
    /**
     * Only remote type and nullability count as changes; a column that differs only in name is not
     * updated. The stored remote type must be non-null, or equals throws NullPointerException.
     */
    private boolean requiresColumnUpdate(ColumnAsset column, ColumnParams params) {
    	return !column.getRemoteType().equals(params.getRemoteType()) || column.getIsNullable() != params.getIsNullable();
    }
    
    private void updateColumn(ColumnAsset column, ColumnParams params) {
    	column.setRemoteType(params.getRemoteType());
    	column.setIsNullable(params.getIsNullable());
    }
    
    // Verify that the user making the request has a given capability for a given content
    // and throw an exception if they don't have the capability.
    private void verifyPermissions(boolean isServiceProcessUser, int userId, AuthorizableType type,
    		int contentId, Cap cap) {
    	
    	// Service process users skip the capability check entirely, for every type and capability.
    	if (isServiceProcessUser) {
    		return;
    	} 
    	
    	boolean hasCapabilityForContent = m_authorizationService.userHasCapabilityForContent(
    			userId, type, contentId, cap);
		
		if (!hasCapabilityForContent) {
			// A denied capability other than read is reported as insufficient permissions instead.
			if (cap == Cap.read) {
				// Without read access the content is reported with a resource-specific not-found code.
	    		CommonErrorCode errorCodeToReturn;
				switch (type) { 
					case TABLE:
						errorCodeToReturn = CommonErrorCode.TABLE_NOT_FOUND;
						break;
					case DATABASE:
						errorCodeToReturn = CommonErrorCode.DATABASE_NOT_FOUND;
						break;
					// Authorizable types other than TABLE and DATABASE get the NONE code.
					default:
						errorCodeToReturn = CommonErrorCode.NONE;
						break;		
				}
				
				throw new UserCannotSeeException(errorCodeToReturn, String.format("User [%s] does not have permission to see type [%s] "
						+ "with id [%s].",
						userId, type, contentId));
				
			} else {
				throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
						"Insufficient permissions.");
			}

		}
    }
    
	private void checkServiceProcessUserPermissions(IAuthenticatedUser user) {
		// With an empty site ID the cross-site condition is always false, so this overload never
		// throws.
		checkServiceProcessUserPermissions(user, Optional.empty());
	}

    /**
     * If user is not a service process user,
     * checks if user belongs to the provided site ID.
     * 
     * <p>Throws {@link PermissionDeniedException} if a user who is not a service process user
     * belongs to a different site.
     */
	private void checkServiceProcessUserPermissions(IAuthenticatedUser user, Optional<Integer> siteId) {
		// Only a caller who is not a service process user and whose site differs from a given site
		// ID is rejected.
		boolean isSiteProcessUserFromACrossSite = !user.isServiceProcessUser() 
				&& siteId.isPresent() && user.getSiteId() != siteId.get();
    	if (isSiteProcessUserFromACrossSite) {
    		throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
    				"User with ID "+user.getUserId()+" is not a service process user.");
    	}
	}
    
    /**
     * Throws {@link NotFoundException} if {@code asset} is null.
     * 
     * @param id the ID of the resource that the caller is looking for.
     */
    private void throwNotFoundIfNull(Object asset, ContentType contentType, int id) {
    	throwNotFoundIfNull(asset, contentType, Integer.toString(id));
    }
    
    private void throwNotFoundIfNull(Object asset, ContentType contentType, String id) {
    	CommonErrorCode commonErrorCode;
    	// The error code is chosen before the null check; content types other than TABLE, DATABASE
    	// and COLUMN map to NONE.
    	switch (contentType) { 
			case TABLE:
				commonErrorCode = CommonErrorCode.TABLE_NOT_FOUND;
				break;
			case DATABASE:
				commonErrorCode = CommonErrorCode.DATABASE_NOT_FOUND;
				break;
			case COLUMN:
				commonErrorCode = CommonErrorCode.COLUMN_NOT_FOUND;
				break;
			default:
				commonErrorCode = CommonErrorCode.NONE;
				break;		
    	}
    	
    	if (asset == null) {
    		throw new NotFoundException(commonErrorCode, 
    				contentType.toString()+" with id "+id+" could not be found.");
    	}
    }
    
    private void throwNotFoundIfNull(IUser user, String id) {
    	if (user == null) {
    		throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, 
    				"User with id "+id+" could not be found.");
    	}
    }

    /**
     * Lookups are scoped to the caller's site, so an ID from another site fails as not found.
     */
    @Override
    public Map<ContentAction, Boolean> getTableActions(IAuthenticatedUser user, int tableId) {
        checkExternalContentFeatureFlag();

        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        return m_tableActionsPermissionsHelper.getActionsMap(user, table);
    }

    @Override
    public Map<ContentAction, Boolean> getDatabaseActions(IAuthenticatedUser user, int databaseId) {
        checkExternalContentFeatureFlag();

        DatabaseAsset database = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);
        return m_databaseActionsPermissionsHelper.getActionsMap(user, database);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatabaseDescription(IAuthenticatedUser user, int databaseId, String description) {
        DatabaseAsset dataAsset = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);

        setDatabaseDescriptionOnEntity(user, dataAsset, description);
        // The entity is persisted even when the description was unchanged.
        m_databaseDao.persist(dataAsset);
    }

    private void setDatabaseDescriptionOnEntity(IAuthenticatedUser user, DatabaseAsset databaseEntity, String description) {
        // Trimming happens first, so both the length check and the equality check use the trimmed
        // text. A null description throws NullPointerException here.
        description = description.trim();

        int maxDescriptionLength = m_app.getInt("vizportal.max_description_length");

        // The length check runs before the permission check, so an over-long description is
        // rejected as invalid even for callers without permission.
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new InvalidParameterException(DatabaseErrorCode.DATABASE_DESCRIPTION_TOO_LONG,
                    "description cannot have more than " + maxDescriptionLength + " characters");

        }

        // An unchanged description returns before the permission check; for example "  abc "
        // becomes "abc" and, if the stored value is "abc", the call succeeds for any caller
        // without changing anything.
        if ((databaseEntity.getDescription() != null) && (databaseEntity.getDescription().equals(description))) {
            return;
        }

        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, databaseEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for database: "
                            + databaseEntity.getId());
        }

        databaseEntity.setDescription(description);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatabaseContact(IAuthenticatedUser user, int databaseId, int contactId, String contactTypeString) {
        DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);

        // The permission check runs before any contact change is made.
        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CONTACT, user, databaseAsset)){
        	throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for database: "
                    + databaseAsset.getId());
        }

        m_contactSetterDatabaseAsset.setContactTablesWithUnassignedContact(user, databaseAsset, contactId, contactTypeString);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeDatabaseContact(IAuthenticatedUser user, int databaseId) {
        DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);

        // The permission check runs before the contact is removed.
        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CONTACT, user, databaseAsset)){
        	throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for database: "
                    + databaseAsset.getId());
        }

        m_contactSetterDatabaseAsset.removeContactAndTablesContact(user, databaseAsset);
    }

	@Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabase(IAuthenticatedUser user, String databaseLuid, boolean deleteTombstonedChildren) {
        checkExternalContentFeatureFlag();

        checkServiceProcessUserPermissions(user);

        // The LUID lookup is scoped to the caller's site; a LUID from another site is reported as
        // not found.
        DatabaseAsset databaseAsset = m_databaseDao.findBySiteIdAndLuid(user.getSiteId(), databaseLuid).orElse(null);
        throwNotFoundIfNull(databaseAsset, ContentType.DATABASE, databaseLuid);
        // Caller needs write permission on the database.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.DATABASE,
                databaseAsset.getId(), Cap.write);

        List<TableAsset> tablesToDelete = m_tableDao.findBySiteIdAndDatabaseId(user.getSiteId(), databaseAsset.getId());
        tablesToDelete.forEach(table -> {
            if (deleteTombstonedChildren || !table.isHardDeleted()) {
                deleteTable(user, table.getLuid(), true);
            }
        });

        // The event params are built before the delete, so they hold the database ID read from the
        // entity while it still exists.
        DatabaseEventParams databaseEventParams = new DatabaseEventParams.Builder()
                .setSiteId(user.getSiteId()).setDatabaseId(databaseAsset.getId()).setActorUserId(user.getUserId())
                .setLuid(databaseLuid).build();

        m_databaseDao.delete(databaseAsset);
        // The event is published only after the database delete call returns without throwing.
        m_vizportalNotificationService.publish(Topic.DATABASE_DELETED, databaseEventParams);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabase(IAuthenticatedUser user, String databaseLuid) {
        // By default, hard-deleted child tables are not deleted.
        deleteDatabase(user, databaseLuid, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabase(IAuthenticatedUser user, int databaseId) {
        checkExternalContentFeatureFlag();

        checkServiceProcessUserPermissions(user);

        DatabaseAsset databaseAsset = m_databaseDao.findBySiteIdAndId(user.getSiteId(), databaseId);
        throwNotFoundIfNull(databaseAsset, ContentType.DATABASE, databaseId);
        // Caller needs write permission on the database.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.DATABASE,
                databaseAsset.getId(), Cap.write);

        List<TableAsset> tablesToDelete = m_tableDao.findBySiteIdAndDatabaseId(user.getSiteId(), databaseAsset.getId());
        tablesToDelete.forEach(table -> deleteTable(user, table.getLuid(), true));

        // This event takes its database ID from the argument and its LUID from the entity loaded
        // before the delete.
        DatabaseEventParams databaseEventParams = new DatabaseEventParams.Builder()
                .setSiteId(user.getSiteId()).setDatabaseId(databaseId).setActorUserId(user.getUserId())
                .setLuid(databaseAsset.getLuid()).build();

        m_databaseDao.delete(databaseAsset);
        m_vizportalNotificationService.publish(Topic.DATABASE_DELETED, databaseEventParams);
    }

    // Retrieval methods
    private DatabaseAsset getDatabaseBySiteIdAndIdOrFail(int siteId, int id) {
        DatabaseAsset databaseAsset = m_databaseDao.findBySiteIdAndId(siteId, id);
        verifyDatabaseFound(databaseAsset, id);
        return databaseAsset;
    }

    /**
     * Returns the table in the given site, or throws NotFoundException with TABLE_NOT_FOUND; it
     * never returns null.
     */
    private TableAsset getTableBySiteIdAndIdOrFail(int siteId, int id) {
        TableAsset tableAsset = m_tableDao.findBySiteIdAndId(siteId, id);
        verifyTableFound(tableAsset, id);
        return tableAsset;
    }

    /**
     * Returns the column in the given site, or throws NotFoundException with COLUMN_NOT_FOUND; it
     * never returns null.
     */
    private ColumnAsset getColumnBySiteIdAndIdOrFail(int siteId, int id) {
        ColumnAsset columnAsset = m_columnDao.findBySiteIdAndId(siteId, id);
        verifyColumnFound(columnAsset, id);
        return columnAsset;
    }

    // Utilities
	private void verifyDatabaseFound(DatabaseAsset database, int id) {
		throwNotFoundIfNull(database, ContentType.DATABASE, id);
	}

    private void verifyTableFound(TableAsset table, int id) {
    	throwNotFoundIfNull(table, ContentType.TABLE, id);
    }

    private void verifyColumnFound(ColumnAsset column, int id) {
    	throwNotFoundIfNull(column, ContentType.COLUMN, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setTableDescription(IAuthenticatedUser user, int tableId, String description) {
        TableAsset tableAsset = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);

        setTableDescriptionOnEntity(user, tableAsset, description);
        // The table is persisted even when the description was unchanged.
        m_tableDao.persist(tableAsset);
    }

    private void setTableDescriptionOnEntity(IAuthenticatedUser user, TableAsset tableEntity, String description) {
        // Trimming happens first, so both the length check and the equality check use the trimmed
        // text. A null description throws NullPointerException here.
        description = description.trim();

        int maxDescriptionLength = m_app.getInt("vizportal.max_description_length");

        // The length check runs before the permission check, so an over-long description is
        // rejected as invalid even for callers without permission.
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new InvalidParameterException(TableErrorCode.TABLE_DESCRIPTION_TOO_LONG,
                    "description cannot have more than " + maxDescriptionLength + " characters");
        }

        // An unchanged description returns before the permission check, so the call then succeeds
        // for any caller.
        if ((tableEntity.getDescription() != null) && (tableEntity.getDescription().equals(description))) {
            return;
        }

        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, tableEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for table: "
                            + tableEntity.getId());
        }

        tableEntity.setDescription(description);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setTableContact(IAuthenticatedUser user, int tableId, int contactId, String contactTypeString) {
        TableAsset tableAsset = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        // This passes true in the argument position that updateTable fills from
        // isGroupUngroupOperation.
        m_contactSetterTableAsset.setContact(user, tableAsset, contactId, contactTypeString, true);
    }


}
