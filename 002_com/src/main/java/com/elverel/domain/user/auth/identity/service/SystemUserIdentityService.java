package com.elverel.domain.user.auth.identity.service;

import com.elverel.domain.user.auth.identity.exception.DuplicateSystemUserException;
import com.elverel.domain.user.entity.SystemUser;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Links identities of the identity store (table {@code user_identities}, see
 * {@link UserIdentityService}) to system users. An identity belongs to at most one system user.
 */
@Service
public class SystemUserIdentityService {

    @PersistenceContext
    private EntityManager m_entityManager;

    /**
     * Links the identity to the system user. An identity not yet in the store is added for the
     * system user's name in the "default" lookup; linking it again to the same user changes nothing.
     *
     * @throws DuplicateSystemUserException when the identity belongs to another system user
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void linkIdentityToSystemUser(SystemUser systemUser, UUID identityUuid) throws DuplicateSystemUserException {
        if (identityUuid == null) {
            throw new IllegalArgumentException("An identity is required to link system user " + systemUser.getId());
        }
        List<?> owners = m_entityManager
            .createNativeQuery("SELECT system_user_id FROM user_identities WHERE identity_uuid = ?1")
            .setParameter(1, identityUuid.toString())
            .getResultList();
        if (owners.isEmpty()) {
            m_entityManager.createNativeQuery("INSERT INTO user_identities (identity_uuid, lookup, user_name, "
                    + "system_user_id, created_at) VALUES (?1, ?2, ?3, ?4, ?5)")
                .setParameter(1, identityUuid.toString())
                .setParameter(2, UserIdentityService.DEFAULT_LOOKUP)
                .setParameter(3, systemUser.getName())
                .setParameter(4, systemUser.getId())
                .setParameter(5, new Date())
                .executeUpdate();
            return;
        }
        Number owner = (Number) owners.get(0);
        if (owner != null && owner.intValue() != systemUser.getId()) {
            throw new DuplicateSystemUserException("Identity " + identityUuid + " is linked to system user "
                + owner.intValue() + ", not to " + systemUser.getId());
        }
        if (owner == null) {
            m_entityManager.createNativeQuery("UPDATE user_identities SET system_user_id = ?1 WHERE identity_uuid = ?2")
                .setParameter(1, systemUser.getId())
                .setParameter(2, identityUuid.toString())
                .executeUpdate();
        }
    }
}
