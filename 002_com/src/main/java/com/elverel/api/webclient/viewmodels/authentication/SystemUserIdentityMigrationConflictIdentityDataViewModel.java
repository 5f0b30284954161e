/*
 * Exposes one identity record attached to a migration conflict, reading each field from the
 * wrapped record on every call.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import com.elverel.domain.user.auth.ISystemUserIdentityMigrationConflictIdentityData;

public class SystemUserIdentityMigrationConflictIdentityDataViewModel
{
    private final ISystemUserIdentityMigrationConflictIdentityData m_migrationConflictIdentityData;

    public SystemUserIdentityMigrationConflictIdentityDataViewModel(final ISystemUserIdentityMigrationConflictIdentityData migrationConflictIdentityData)
    {
        // The record is held, not copied, so the getters show its state at call time rather than
        // at construction.
        m_migrationConflictIdentityData = migrationConflictIdentityData;
    }

    /**
     * The int id is turned into a string, so an id of 42 reaches the client as "42".
     */
    public String getId()
    {
        return Integer.toString(m_migrationConflictIdentityData.getId());
    }

    public String getDisplayName()
    {
        return m_migrationConflictIdentityData.getDisplayName();
    }

    public String getDistinguishedName()
    {
        return m_migrationConflictIdentityData.getDistinguishedName();
    }

    public String getSAMAccountName()
    {
        return m_migrationConflictIdentityData.getSAMAccountName();
    }

    public String getDomainFqdn()
    {
        return m_migrationConflictIdentityData.getDomainFqdn();
    }

    public String getUserPrincipalName()
    {
        return m_migrationConflictIdentityData.getUserPrincipalName();
    }
}
