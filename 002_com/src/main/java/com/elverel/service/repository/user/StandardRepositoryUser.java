/*
 * Enumerates the two standard repository users, each naming the configuration keys of its username
 * and password and whether it needs elevated privileges. ADMIN does and APPUSER does not, and
 * neither joins any default role.
 */
package com.elverel.service.repository.user;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The repository's own users: its administrator and the user the application connects as.
 */
public enum StandardRepositoryUser implements IRepositoryUser {
    ADMIN("pgsql.adminusername", "pgsql.adminpassword", true),
    APPUSER("jdbc.username", "jdbc.password", false);

    private final String m_usernameKey;
    private final String m_passwordKey;
    private final boolean m_elevated;

    StandardRepositoryUser(String usernameKey, String passwordKey, boolean elevated) {
        m_usernameKey = usernameKey;
        m_passwordKey = passwordKey;
        m_elevated = elevated;
    }

    @Override
    public String getUsernameKey() {
        return m_usernameKey;
    }

    @Override
    public String getPasswordKey() {
        return m_passwordKey;
    }

    @Override
    public Optional<Boolean> needsElevatedPrivileges() {
        // Always a present value wrapping the constant's flag, so these users never return an
        // empty Optional.
        return Optional.of(m_elevated);
    }

    @Override
    public List<IRepositoryUser> defaultRoleMemberships() {
        return Collections.emptyList();
    }
}
