/*
 * Authorizes a contact change on a table. It checks that the CHANGE_CONTACT action is enabled,
 * then that the table's parent database, loaded through the DAO, is not embedded, then that the
 * user may act on the table. Each failure throws its own exception type, and passing all three
 * returns normally.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.exceptions.EmbeddedTableException;
import com.elverel.domain.content.tables.exceptions.errorcodes.TableErrorCode;
import com.elverel.domain.content.tables.permissions.TableActionsPermissionsHelper;
import com.elverel.domain.exceptions.ChangeContactPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks to see if a user is allowed to set a table contact.
 */
@Component
public class ContactableAuthCheckerTableAsset implements IContactableAuthChecker<TableAsset> {

    private final IDatabaseAssetDao m_databaseDao;
    private final TableActionsPermissionsHelper m_tableActionsPermissionsHelper;

    @Autowired
    public ContactableAuthCheckerTableAsset(final IDatabaseAssetDao databaseAssetDao,
                                            final TableActionsPermissionsHelper tableActionsPermissionsHelper) {
        m_databaseDao = databaseAssetDao;
        m_tableActionsPermissionsHelper = tableActionsPermissionsHelper;
    }

    @Override
    public void authorizeOrFail(IAuthenticatedUser authUser, TableAsset contactableAsset) {
        final ContentAction actionToCheck = ContentAction.CHANGE_CONTACT;
        // Checked first, so a disabled action fails the same way for every caller, before any
        // database lookup.
        if (!m_tableActionsPermissionsHelper.isActionEnabled(actionToCheck)) {
            throw new FeatureNotEnabledException(TableErrorCode.TABLE_CHANGE_CONTACT_DISABLED, "Changing asset contact is not enabled");
        }

        // Embedding is read from the parent database, not from the table. If findById returns
        // null, the embedded check is skipped and only the permission check remains.
        DatabaseAsset database = m_databaseDao.findById(contactableAsset.getDatabaseId());
        if (database != null && database.getIsEmbedded()) {
            throw new EmbeddedTableException(TableErrorCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_TABLE, "Table " + contactableAsset.getId() + " is embedded and cannot be set contact.");
        }

        // Here the embedded check comes before permission, the reverse of the database checker. An
        // embedded table reports EmbeddedTableException even to a user without the permission.
        if (!m_tableActionsPermissionsHelper.canPerformAction(actionToCheck, authUser, contactableAsset)) {
            throw new ChangeContactPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authUser.getUserId() + " does not have permission to set contact for table: " + contactableAsset.getId());
        }
    }
}
