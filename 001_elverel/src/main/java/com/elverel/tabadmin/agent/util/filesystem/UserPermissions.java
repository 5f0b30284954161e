/*
 * Holds one account type's permission and flag names for a directory, as built by
 * FilePermissionsReader.
 */
package com.elverel.tabadmin.agent.util.filesystem;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public final class UserPermissions {

    private AccountType m_accountType;
    private List<String> m_permissions;
    private List<String> m_flags;

    UserPermissions( AccountType accountType, List<String> permissions, List<String> flags) {
        m_accountType = accountType;
        // The copies keep later changes to the caller's lists from reaching this object.
        m_permissions = Lists.newArrayList(permissions);
        m_flags = Lists.newArrayList(flags);
    }

    public AccountType getAccountType() {
        return m_accountType;
    }

    public List<String> getPermissions() {
        // Returns a read-only view, so callers cannot alter the stored names.
        return Collections.unmodifiableList(m_permissions);
    }

    public List<String> getFlags() {
        return Collections.unmodifiableList(m_flags);
    }
}
