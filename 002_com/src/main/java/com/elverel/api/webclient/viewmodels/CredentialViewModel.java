/*
 * Read-only view over a keychain entry. It exposes the id as text, the database class and
 * subclass, the username, the instance url and the role, each read from the entry on every call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.keychain.IKeychainEntry;

public class CredentialViewModel
{
    final IKeychainEntry m_keychainEntry;

    public CredentialViewModel( IKeychainEntry keychainEntry )
    {
        m_keychainEntry = keychainEntry;
    }

    public String getId()
    {
        return Integer.toString( m_keychainEntry.getId() );
    }

    public String getType()
    {
        return m_keychainEntry.getDbClass();
    }

    public String getSubType()
    {
        return m_keychainEntry.getDbSubClass();
    }

    public String getUsername()
    {
        return m_keychainEntry.getUsername();
    }

    public String getInstanceUrl()
    {
        return m_keychainEntry.getInstanceUrl();
    }

    public String getRole()
    {
        return m_keychainEntry.getRole();
    }

    /**
     * True when the username ends with "gserviceaccount.com"; the username must be non-null, or
     * this throws NullPointerException.
     */
    public boolean isServiceAccountCredential()
    {
        return m_keychainEntry.getUsername().endsWith( "gserviceaccount.com" );
    }
}
