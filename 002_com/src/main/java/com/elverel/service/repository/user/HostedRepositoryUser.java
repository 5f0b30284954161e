package com.elverel.service.repository.user;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The users that only a hosted deployment's repository has, on top of the standard and
 * relationship users. Its callers name none of them, so none is listed yet.
 */
public enum HostedRepositoryUser implements IRepositoryUser {
    ;

    @Override
    public String getUsernameKey() {
        throw new IllegalStateException("no hosted repository user");
    }

    @Override
    public String getPasswordKey() {
        throw new IllegalStateException("no hosted repository user");
    }

    @Override
    public Optional<Boolean> needsElevatedPrivileges() {
        return Optional.empty();
    }

    @Override
    public List<IRepositoryUser> defaultRoleMemberships() {
        return Collections.emptyList();
    }
}
