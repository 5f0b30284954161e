package com.elverel.domain.user.auth;

import com.elverel.domain.user.CredentialIdentifierType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;
import java.util.UUID;

/**
 * The identity store: user identities, each known by a UUID and found by its credential identifiers
 * within a lookup (an identity store instance, e.g. "default").
 */
public interface IUserIdentityService {

    /** The identity with the given credential identifier in the lookup, or null if there is none. */
    UUID findUserIdentityByCredentialIdentifier(IAuthenticatedUser authenticatedUser, String lookup,
                                                CredentialIdentifierType identifierType, String identifier);

    /**
     * Registers a new identity for the user name (in the domain, null for a local user) in the
     * "default" lookup, with the IdP's external id when there is one.
     */
    UUID registerUserIdentity(IAuthenticatedUser authenticatedUser, String userName, String domainName,
                              Optional<String> externalId);
}
