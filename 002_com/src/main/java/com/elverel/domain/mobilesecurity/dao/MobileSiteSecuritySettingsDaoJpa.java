/*
 * Stores per-site settings with JPA through the "workgroup" persistence unit, filtering every
 * query by site id. Persist and remove pass entities straight to the entity manager and rely on an
 * active transaction. Lookups return either one setting for a site and key, or all of a site's
 * settings keyed by key.
 */
package com.elverel.domain.mobilesecurity.dao;

import com.elverel.domain.mobilesecurity.entity.SecuritySetting;
import com.elverel.domain.mobilesecurity.entity.SiteSecuritySetting;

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
public class MobileSiteSecuritySettingsDaoJpa implements IMobileSiteSecuritySettingsDao {
    @Override
    public void persist(SiteSecuritySetting setting) {
        m_entityManager.persist(setting);
    }

    @Override
    public Optional<SiteSecuritySetting> get(Integer site, String key) {
        // Both site and key must match, so one key may appear once per site; for example, site 3
        // with key "pin" finds only that site's row.
        TypedQuery<SiteSecuritySetting> q = m_entityManager.createQuery("SELECT s FROM SiteSecuritySetting s WHERE s.site = :siteId AND s.key = :key", SiteSecuritySetting.class);
        q.setParameter("siteId", site);
        q.setParameter("key", key);
        // A missing row gives an empty Optional, but more than one row for the same site and key
        // raises an uncaught NonUniqueResultException.
        try {
            return Optional.of(q.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    @Override
    public Map<String, SiteSecuritySetting> get(Integer site) {
        // With a null site the parameter binds as null, and JPQL equality with null matches no
        // row, giving an empty map.
        TypedQuery<SiteSecuritySetting> q = m_entityManager.createQuery("SELECT s FROM SiteSecuritySetting s WHERE s.site = :siteId", SiteSecuritySetting.class);
        q.setParameter("siteId", site);

        List<SiteSecuritySetting> result = q.getResultList();
        // Keys only need to be unique within one site, since a repeated key among this site's rows
        // makes toMap throw IllegalStateException.
        return result.stream().collect(Collectors.toMap(SecuritySetting::getKey, p -> p));
    }

    @Override
    public void remove(SiteSecuritySetting newSetting) {
        // The entity must be managed; a detached instance makes the entity manager throw
        // IllegalArgumentException.
        m_entityManager.remove(newSetting);
    }

    @PersistenceContext(unitName = "workgroup")
    EntityManager m_entityManager;
}
