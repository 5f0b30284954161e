/*
 * Keeps identities in user_identities with native SQL. registerUserIdentity inserts a row under
 * the default lookup with a fresh random UUID and no system user.
 * findUserIdentityByCredentialIdentifier maps a lookup and user name back to such a UUID. Both
 * first pass verifyActor, which admits system administrators, site administrators and the service
 * process user.
 */
package com.elverel.domain.user.auth.identity.service;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.CredentialIdentifierType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IUserIdentityService;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.jpa.TypedParameterValue;
import org.hibernate.type.StandardBasicTypes;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The identity store in the repository: one row of table {@code user_identities} per identity, with
 * {@code identity_uuid}, {@code lookup}, {@code user_name}, {@code domain_name} (null for local
 * users), {@code external_id}, {@code system_user_id} (null until linked, see
 * {@link SystemUserIdentityService}) and {@code created_at}. Only administrators and the service
 * process user use it.
 */
@Service
public class UserIdentityService implements IUserIdentityService {

    /**
     * SystemUserIdentityService writes the same lookup when it adds an identity while linking, so
     * rows from both paths are found under one lookup value.
     */
    static final String DEFAULT_LOOKUP = "default";

    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public UUID findUserIdentityByCredentialIdentifier(IAuthenticatedUser authenticatedUser, String lookup,
                                                       CredentialIdentifierType identifierType, String identifier) {
        verifyActor(authenticatedUser);
        // Only user names can be looked up; any other identifier type fails before the query runs.
        if (identifierType != CredentialIdentifierType.USERNAME) {
            throw new IllegalArgumentException("Unsupported credential identifier type: " + identifierType);
        }
        // Names match case-insensitively. When several rows match, ordering by created_at with a
        // single result returns the oldest, and no match yields null.
        List<?> found = m_entityManager
            .createNativeQuery("SELECT identity_uuid FROM user_identities WHERE lookup = ?1 AND LOWER(user_name) = LOWER(?2) "
                + "ORDER BY created_at")
            .setParameter(1, lookup)
            .setParameter(2, identifier)
            .setMaxResults(1)
            .getResultList();
        return found.isEmpty() ? null : UUID.fromString(found.get(0).toString());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public UUID registerUserIdentity(IAuthenticatedUser authenticatedUser, String userName, String domainName,
                                     Optional<String> externalId) {
        verifyActor(authenticatedUser);
        UUID identityUuid = UUID.randomUUID();
        // system_user_id is left out, so the identity stays unlinked until
        // SystemUserIdentityService sets it. The nullable domain name and external id are wrapped
        // in TypedParameterValue with a string type so that a null still binds with a known SQL
        // type.
        m_entityManager.createNativeQuery("INSERT INTO user_identities (identity_uuid, lookup, user_name, domain_name, "
                + "external_id, created_at) VALUES (?1, ?2, ?3, ?4, ?5, ?6)")
            .setParameter(1, identityUuid.toString())
            .setParameter(2, DEFAULT_LOOKUP)
            .setParameter(3, userName)
            .setParameter(4, new TypedParameterValue(StandardBasicTypes.STRING, domainName))
            .setParameter(5, new TypedParameterValue(StandardBasicTypes.STRING, externalId.orElse(null)))
            .setParameter(6, new Date())
            .executeUpdate();
        return identityUuid;
    }

    /**
     * Any one of the three roles suffices; any other caller gets PermissionDeniedException with
     * the insufficient-permissions code.
     */
    private static void verifyActor(IAuthenticatedUser actor) {
        if (!actor.isSystemAdmin() && !actor.isSiteAdmin() && !actor.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only an administrator may use the identity store");
        }
    }
}
