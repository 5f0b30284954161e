/*
 * Wraps a common user credential and exposes its flags and keychain details as read-only
 * properties. Every getter delegates to the wrapped object on each call, so the constructor
 * argument must be non-null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.auth.ICommonUserOAuthCredential;

public class CommonUserOAuthCredentialViewModel
{
    private ICommonUserOAuthCredential m_commonOAuthCredential;

    public CommonUserOAuthCredentialViewModel( ICommonUserOAuthCredential commonOAuthCredential )
    {
        m_commonOAuthCredential = commonOAuthCredential;
    }

    public boolean getHasEmbeddedPassword()
    {
        return m_commonOAuthCredential.hasEmbedded();
    }

    public boolean getHasNone()
    {
        return m_commonOAuthCredential.hasNone();
    }

    public boolean getHasManagedKeychain()
    {
        return m_commonOAuthCredential.hasManagedKeychain();
    }

    public boolean getHasOAuthCredential()
    {
        return m_commonOAuthCredential.hasOAuthCredential();
    }

    /**
     * Returns the keychain entry id as text only when an id is present and the credential is an
     * OAuth credential; otherwise it returns null.
     */
    public String getOAuthCredentialId()
    {
        if ( m_commonOAuthCredential.getKeychainEntryId() != null && m_commonOAuthCredential.hasOAuthCredential() )
        {
            return m_commonOAuthCredential.getKeychainEntryId().toString();
        }
        return null;
    }

    /**
     * Null when the keychain entry has no username.
     */
    public String getCommonUsername()
    {
        if ( m_commonOAuthCredential.getKeychainEntryUsername() != null )
        {
            return m_commonOAuthCredential.getKeychainEntryUsername();
        }
        return null;
    }

}
