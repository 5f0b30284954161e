/*
 * Stores server-wide settings with JPA through the "workgroup" persistence unit, querying the
 * ServerSecuritySetting entity in JPQL. Persist and remove pass entities straight to the entity
 * manager, so they rely on a transaction being active when called. The two reads either find one
 * row by key or collect every row into a map keyed by setting key.
 */
package com.elverel.domain.mobilesecurity.dao;

import com.elverel.domain.mobilesecurity.entity.SecuritySetting;
import com.elverel.domain.mobilesecurity.entity.ServerSecuritySetting;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class MobileServerSecuritySettingsDaoJpa implements IMobileServerSecuritySettingsDao {
    @Override
    public void persist(ServerSecuritySetting setting) {
        m_entityManager.persist(setting);
    }

    @Override
    public Optional<ServerSecuritySetting> get(String key) {
        TypedQuery<ServerSecuritySetting> q = m_entityManager.createQuery("SELECT s FROM ServerSecuritySetting s WHERE s.key = :key", ServerSecuritySetting.class);
        q.setParameter("key", key);

        // getSingleResult throws NoResultException when no row matches, which becomes an empty
        // Optional; NonUniqueResultException from two matching rows is not caught here.
        try {
            return Optional.of(q.getSingleResult());
        } catch (NoResultException e) {
           return Optional.empty();
        }
    }

    @Override
    public Map<String, ServerSecuritySetting> get() {
        TypedQuery<ServerSecuritySetting> q = m_entityManager.createQuery("SELECT s FROM ServerSecuritySetting s", ServerSecuritySetting.class);

        List<ServerSecuritySetting> result = q.getResultList();
        // An empty table gives an empty map; two rows with the same key make Collectors.toMap
        // throw IllegalStateException.
        return result.stream().collect(Collectors.toMap(SecuritySetting::getKey, p -> p));
    }


    @Override
    public void remove(ServerSecuritySetting newSetting) {
        // JPA requires a managed instance here; passing a detached entity makes the entity manager
        // throw IllegalArgumentException.
        m_entityManager.remove(newSetting);
    }

    /**
     * The container injects this, and the unit name must match a persistence unit that the
     * configuration defines.
     */
    @PersistenceContext(unitName = "workgroup")
    EntityManager m_entityManager;
}
