package com.elverel.domain.keychain;

import com.elverel.domain.user.auth.EncryptedAttribute;

/**
 * ManageKeychain class is used by the RemoteCredentialsStorage feature to allow sites to declare their ManagedKeychain
 */
public interface IManagedKeychain
{
    /**
     * @return returns the generated ID for this ManagedKeychain entry.
     */
    public Integer getId();

    public EncryptedAttribute getKeychainAndAssetKey();

    /**
     * Boxed Integer, like getId, so callers must allow for a null site id.
     */
    public Integer getSiteId();
}
