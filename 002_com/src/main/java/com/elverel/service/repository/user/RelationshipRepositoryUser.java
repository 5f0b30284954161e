/*
 * A single-constant enum naming the configuration keys that hold the relationship service's
 * database login and password. It declares that this user needs no elevated privileges and joins
 * no default roles.
 */
package com.elverel.service.repository.user;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The user the relationship service connects to its own database as; it owns that database.
 */
public enum RelationshipRepositoryUser implements IRepositoryUser {
    RELAPPUSER("relationship.graphsource.database_username", "relationship.graphsource.database_password");

    private final String m_usernameKey;
    private final String m_passwordKey;

    RelationshipRepositoryUser(String usernameKey, String passwordKey) {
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
        return Optional.of(false);
    }

    @Override
    public List<IRepositoryUser> defaultRoleMemberships() {
        // An immutable empty list, so this user is added to no other repository user's role.
        return Collections.emptyList();
    }
}
