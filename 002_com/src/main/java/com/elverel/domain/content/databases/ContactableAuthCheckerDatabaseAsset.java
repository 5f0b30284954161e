/*
 * Authorizes a contact change on a database with three checks in a fixed order. They test that the
 * CHANGE_CONTACT action is enabled, that the user may perform it on this database, and that the
 * database is not embedded. Each failure throws its own exception type, and passing all three
 * returns normally.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.exceptions.EmbeddedDatabaseException;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.databases.permissions.DatabaseActionsPermissionsHelper;
import com.elverel.domain.exceptions.ChangeContactPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks to see if a user is allowed to set a database contact.
 */
@Component
public class ContactableAuthCheckerDatabaseAsset implements IContactableAuthChecker<DatabaseAsset> {

    private final DatabaseActionsPermissionsHelper m_databaseActionsPermissionsHelper;

    @Autowired
    public ContactableAuthCheckerDatabaseAsset(final DatabaseActionsPermissionsHelper databaseActionsPermissionsHelper) {
        m_databaseActionsPermissionsHelper = databaseActionsPermissionsHelper;
    }

    @Override
    public void authorizeOrFail(IAuthenticatedUser authUser, DatabaseAsset contactableAsset) {
        final ContentAction actionToCheck = ContentAction.CHANGE_CONTACT;
        // Checked first, so when the action is disabled every caller gets
        // FeatureNotEnabledException, whatever their rights.
        if (!m_databaseActionsPermissionsHelper.isActionEnabled(actionToCheck)) {
            throw new FeatureNotEnabledException(DatabaseErrorCode.DATABASE_CHANGE_CONTACT_DISABLED, "Changing asset contact is not enabled");
        }

        // Permission is checked before embedding. A user without rights on an embedded database
        // therefore gets the permission error, not the embedded error.
        if (!m_databaseActionsPermissionsHelper.canPerformAction(actionToCheck, authUser, contactableAsset)) {
            throw new ChangeContactPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authUser.getUserId() + " does not have permission to set contact for contactableAsset: " + contactableAsset.getId());
        }

        // Reached only by users who already hold the permission.
        if (contactableAsset.getIsEmbedded()) {
            throw new EmbeddedDatabaseException(DatabaseErrorCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATABASE, "Database " + contactableAsset.getId() + " is embedded and cannot be set contact.");
        }
    }
}
