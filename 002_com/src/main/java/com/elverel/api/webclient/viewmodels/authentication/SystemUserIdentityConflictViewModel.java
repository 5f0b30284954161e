/*
 * Turns one identity-migration conflict into display fields for the web client. The constructor
 * keeps the conflict and its system user, and eagerly maps each identity-data record into a nested
 * view model. The other getters read through to the conflict or the user on every call, so they
 * reflect their state at call time rather than at construction.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.auth.ISystemUserIdentityMigrationConflict;

import java.util.List;
import java.util.stream.Collectors;

public class SystemUserIdentityConflictViewModel
{
    private final ISystemUserIdentityMigrationConflict m_conflict;
    private final ISystemUser m_systemUser;

    public final List<SystemUserIdentityMigrationConflictIdentityDataViewModel> identities;

    public SystemUserIdentityConflictViewModel(final ISystemUserIdentityMigrationConflict conflict)
    {
        m_conflict = conflict;
        m_systemUser = conflict.getISystemUser();

        this.identities = conflict.getIIdentityDataRecords()
                .stream()
                .map(SystemUserIdentityMigrationConflictIdentityDataViewModel::new)
                .collect(Collectors.toList());
    }

    public String getId()
    {
        return Integer.toString(m_conflict.getId());
    }

    public String getDisplayName()
    {
        final String displayName = m_systemUser.getFriendlyName();
        // Falls back to the qualified name only when the friendly name is null; an empty friendly
        // name is returned as it is.
        if (displayName == null)
        {
            return m_systemUser.getQualifiedName();
        }
        else
        {
            return displayName;
        }
    }

    public String getUsername()
    {
        return m_systemUser.getName();
    }

    public String getDomainName()
    {
        return m_systemUser.getDomain().getName();
    }

    public String getFailureType()
    {
        return m_conflict.getFailureType().toString();
    }

    /**
     * The acknowledged state shown to the client comes from the conflict's discard-identity flag.
     */
    public Boolean getAcknowledged()
    {
        return m_conflict.getDiscardIdentity();
    }

    public String getErrorMessage()
    {
        return m_conflict.getErrorMessage();
    }

    public String getDuplicateSystemUserId()
    {
        // Returns null when there is no duplicate user, so the client receives no id rather than
        // an error.
        if (m_conflict.getDuplicateISystemUser() != null) {
            return Integer.toString(m_conflict.getDuplicateISystemUser().getSystemUserId().unsafeToInt());
        }
        return null;
    }
}
