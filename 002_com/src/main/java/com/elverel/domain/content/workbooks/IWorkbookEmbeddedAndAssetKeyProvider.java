/*
 * Looks up a workbook's embedded and asset key, as an encrypted attribute, by workbook id for an
 * authenticated user.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

public interface IWorkbookEmbeddedAndAssetKeyProvider {
    EncryptedAttribute getEmbeddedAndAssetKey(IAuthenticatedUser authenticatedUser, int workbookId);
}
