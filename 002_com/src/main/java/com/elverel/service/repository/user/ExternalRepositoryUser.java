package com.elverel.service.repository.user;

import com.elverel.service.repository.RepositoryFlavor;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The users of an external repository that the deployment does not create: its superuser, whose
 * credentials the external repository's settings give.
 */
public enum ExternalRepositoryUser implements IRepositoryUser {
    SUPERUSER(RepositoryFlavor.MASTER_USER_PROPERTY, RepositoryFlavor.MASTER_PASSWORD_PROPERTY);

    private final String m_usernameKey;
    private final String m_passwordKey;

    ExternalRepositoryUser(String usernameKey, String passwordKey) {
        m_usernameKey = usernameKey;
        m_passwordKey = passwordKey;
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
        return Optional.of(true);
    }

    @Override
    public List<IRepositoryUser> defaultRoleMemberships() {
        return Collections.emptyList();
    }
}
