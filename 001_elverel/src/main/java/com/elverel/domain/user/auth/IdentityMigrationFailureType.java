package com.elverel.domain.user.auth;

/**
 * Why the identity migration could not link a system user to exactly one identity record.
 */
public enum IdentityMigrationFailureType {
    /** No identity record was found for the system user. */
    NO_IDENTITY_FOUND,
    /** More than one identity record matched the system user; one of them must be chosen. */
    AMBIGUOUS_IDENTITY,
    /** The matching identity is already linked to another system user. */
    DUPLICATE_SYSTEM_USER,
    /** The lookup of the identity failed with an error. */
    ERROR
}
