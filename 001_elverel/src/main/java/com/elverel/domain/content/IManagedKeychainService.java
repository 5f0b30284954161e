/*
 * Declares bulk keychain operations. They re-encrypt for a site, delete all for a user (which may
 * throw PermissionDeniedException), and delete the keychains of a site.
 */
package com.elverel.domain.content;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IManagedKeychainService {

    public int reencryptEncryptedKeychains(int siteId, final IEncryptionProperty globalEncryptionProperty);

    public int deleteAll(final IAuthenticatedUser user) throws PermissionDeniedException;

    void deleteManagedKeychainsBySite(IAuthenticatedUser user, int siteId);
}
