package com.elverel.domain.user;

/**
 * The kind of credential identifier by which a user identity is looked up in an identity store.
 */
public enum CredentialIdentifierType {
    /** The user name the user signs in with. */
    USERNAME
}
