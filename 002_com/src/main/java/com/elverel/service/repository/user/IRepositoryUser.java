package com.elverel.service.repository.user;

import java.util.List;
import java.util.Optional;

/**
 * A user of the repository, known by the configuration keys of its credentials. A user that
 * supports password rotation also names its base role, which the rotating logins are members of;
 * the logins of the last rotation are under the same keys prefixed with "previous.".
 */
public interface IRepositoryUser {
    String PREVIOUS_PREFIX = "previous.";

    String getUsernameKey();

    String getPasswordKey();

    String name();

    /** Whether the user is to be a superuser; empty when it does not matter. */
    Optional<Boolean> needsElevatedPrivileges();

    /** The users whose base roles this user is a member of. */
    List<IRepositoryUser> defaultRoleMemberships();

    /** The key of the flag that enables the user; null when the user is always enabled. */
    default String getEnabledKey() {
        return null;
    }

    default boolean supportsPasswordRotation() {
        return false;
    }

    /** The key of the name of the user's base role; the user's own name without rotation. */
    default String getBaseRoleKey() {
        return getUsernameKey();
    }

    default String getPreviousUsernameKey() {
        return PREVIOUS_PREFIX + getUsernameKey();
    }

    default String getPreviousPasswordKey() {
        return PREVIOUS_PREFIX + getPasswordKey();
    }

    /** Whether the user bypasses row level security. */
    default boolean needsBypassRoleLevelSecurity() {
        return false;
    }
}
