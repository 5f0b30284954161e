package com.elverel.domain.user.auth;

import com.elverel.domain.content.IKeychainEntry;

/**
 * Flags for which kinds of credential a user/datasource relationship has, plus the OAuth keychain
 * entry itself. Each flag has its own setter, so nothing here keeps the flags mutually exclusive.
 */
public interface ICommonUserOAuthCredential {
    boolean hasEmbedded();

    void setHasEmbedded(boolean hasEmbedded);

    boolean hasNone();

    void setHasNone(boolean hasNone);

    boolean hasManagedKeychain();

    void setHasManagedKeychain(boolean hasManagedKeychain);

    boolean hasOAuthCredential();

    void setHasOAuthCredential(boolean hasOAuthCredential);

    /**
     * Sets a user keychain representing OAuth credentials which is associated with a
     * user/datasource relationship.
     *
     * @param commonCredential The keychain entry containing OAuth credentials to be associated
     *                         with a user/datasource relationship.
     */
    void setCommonCredential(IKeychainEntry commonCredential);

    /**
     * Gets the associated Keychain, if any, associated with a user/datasource relationship.
     *
     * @return The keychain entry containing the OAuth credentials to be associated with
     *         a user/datasource relationship.
     */
    IKeychainEntry getCommonCredential();

    /** The id of the common keychain entry, or null when there is none. */
    Integer getKeychainEntryId();

    /** The user name of the common keychain entry, or null when there is none. */
    String getKeychainEntryUsername();
}
