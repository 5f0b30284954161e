package com.elverel.domain.user.configuration;

/**
 * The state of moving users to a new way of identifying them.
 */
public interface IUserIdentityConfiguration {

    boolean isUserIdentityMigrationInProgress();

    /** True when users are no longer matched by their old identity. */
    boolean isLegacyIdentityMatchingDisabled();
}
