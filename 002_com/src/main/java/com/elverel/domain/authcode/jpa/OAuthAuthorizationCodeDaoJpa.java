/*
 * Keeps OAuth authorization code records through JPA. It can check whether a record with a given
 * UUID exists, save a new one, and bulk-delete the expired ones, all through the entity manager
 * injected for the "workgroup" persistence unit.
 */
package com.elverel.domain.authcode.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authcode.dao.IOAuthAuthorizationCodeDao;
import com.elverel.domain.authcode.entity.OAuthAuthorizationCode;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

/**
 * JPA implementation of {@link IOAuthAuthorizationCodeDao}.
 */
@Repository
public class OAuthAuthorizationCodeDaoJpa extends BaseDaoJpa<OAuthAuthorizationCode> implements IOAuthAuthorizationCodeDao {
    @PersistenceContext(unitName = "workgroup")
    protected EntityManager m_entityManager;

    public OAuthAuthorizationCodeDaoJpa() {
        super(OAuthAuthorizationCode.class);
    }

    @Override
    public boolean exists(final UUID authCodeUUID) {
        // JPQL over the entity, so at.UUID names the property read by getUUID; the UUID is bound
        // as a named parameter below.
        String sql = "select at from OAuthAuthorizationCode at where at.UUID = :authCodeUUID";
        TypedQuery<OAuthAuthorizationCode> query = m_entityManager.createQuery(sql, OAuthAuthorizationCode.class);

        query.setParameter("authCodeUUID", authCodeUUID);
        // Every matching entity is loaded, and the result is true when at least one comes back.
        List<OAuthAuthorizationCode> authCodes = query.getResultList();

        if (!authCodes.isEmpty()) {
            // We found a matching authorization code for UUID query
            return true;
        }

        return false;
    }

    @Override
    public void persist(final OAuthAuthorizationCode authCode) {
        m_entityManager.persist(authCode);
    }

    @Override
    public int cleanup() {
        // Get a JPA query interface
        Query eQuery = m_entityManager.createQuery(
                "DELETE FROM OAuthAuthorizationCode WHERE expiresAt < CURRENT_TIMESTAMP");
        // Bulk delete that runs in the database without loading entities and returns the number of
        // rows removed. A code expiring exactly at the current timestamp is kept, and a null
        // expiry never matches.
        int numDeleted = eQuery.executeUpdate();
        return numDeleted;
    }

}
