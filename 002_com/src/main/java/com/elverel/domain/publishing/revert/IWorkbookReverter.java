/*
 * Declares a single operation that reverts a workbook to a given revision, taking the acting user,
 * content id, revert parameters and any new embedded secrets.
 */
package com.elverel.domain.publishing.revert;

import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IWorkbookReverter
{
    /**
     * A connection authentication failure is handed back as the return value, apart from the broad
     * declared Exception.
     */
    ConnectionAuthenticationException revertWorkbook(IAuthenticatedUser user, int revision, int contentId, IRevertResourceParams revertResourceParams, List<KeychainAttributes> newEmbeddedSecrets)
        throws Exception;
}
