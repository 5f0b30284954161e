/*
 * Stores string settings by key in a table chosen by the target passed in. The target's parameter
 * map gives the owner columns and their values. Each method writes those names into the SQL text
 * and also binds the same map as named parameters, so each map key must work as both. set inserts
 * or updates on the owner columns plus key, while get and delete filter on those same columns plus
 * key.
 */
package com.elverel.domain.usernotifications.services.settings.dao;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class SimpleSettingsDaoJpa<T extends ISettingsTarget> implements ISimpleSettingsDao<T> {

    /**
     * The container injects this for the workgroup persistence unit, and all three methods build
     * native queries on it.
     */
    @PersistenceContext(unitName = "workgroup")
    EntityManager m_entityManager;


    // Concrete implementation of Settings targets.

    public static class SettingsUser implements ISettingsTarget {
        private int m_userId;
        private int m_siteId;

        public SettingsUser(int userId, int siteId) {
            m_userId = userId;
            m_siteId = siteId;
        }

        @Override
        public String getTableName() {
            return "user_notifications_user_settings";
        }

        @Override
        public Map<String, Object> getParameters() {
            // Both ids are owner columns, so one user's settings on two sites are separate rows.
            return ImmutableMap.of(
                    "user_id", m_userId,
                    "site_id", m_siteId);
        }
    }

    public static class SettingsSite implements ISettingsTarget {
        private int m_siteId;

        public SettingsSite(int siteId) {
            m_siteId = siteId;
        }

        @Override
        public String getTableName() {
            return "user_notifications_site_settings";
        }

        @Override
        public Map<String, Object> getParameters() {
            return ImmutableMap.of(
                    "site_id", m_siteId);
        }
    }

    public static class SettingsServer implements ISettingsTarget {
        @Override
        public String getTableName() {
            return "user_notifications_server_settings";
        }

        @Override
        public Map<String, Object> getParameters() {
            // With no owner columns, the built SQL matches on key alone, giving one value per key
            // for the whole server.
            return ImmutableMap.of();
        }
    }

    @Override
    public void set(T target, String key, String value) {
        StringBuilder columns = new StringBuilder();
        StringBuilder rowParameters = new StringBuilder();
        Map<String, Object> parameters = target.getParameters();

        // For SettingsUser this yields columns "user_id, site_id, " and placeholders ":user_id,
        // :site_id, ". The trailing comma lets the template put key right after them. Both strings
        // come from iterating the same map, so the names and placeholders line up.
        parameters.forEach((k, v) -> {
            columns.append(k).append(", ");
            rowParameters.append(":").append(k).append(", ");
        });

        // ON CONFLICT ... DO UPDATE is PostgreSQL upsert syntax. It needs a unique constraint on
        // exactly the owner columns plus key, or the insert fails instead of updating.
        final String upsertQueryString =
                String.format(
                        "INSERT INTO %1$s (%2$s key, value) VALUES(%3$s :key, :value)" +
                                "ON CONFLICT (%2$s key)" +
                                "DO UPDATE SET value = :value",
                        target.getTableName(), columns, rowParameters

                );
        final Query upsertQuery = m_entityManager.createNativeQuery(upsertQueryString);
        upsertQuery.setParameter("key", key);
        upsertQuery.setParameter("value", value);
        parameters.forEach(upsertQuery::setParameter);
        // Like any JPA executeUpdate, this needs an active transaction.
        upsertQuery.executeUpdate();
    }

    @Override
    public Optional<String> get(T target, String key) {
        StringBuilder where = new StringBuilder();
        Map<String, Object> parameters = target.getParameters();

        // Each owner column adds "col = :col AND ", so site settings read WHERE site_id = :site_id
        // AND key = :key, and server settings just WHERE key = :key.
        parameters.forEach((k, v) -> where.append(k).append(" = :").append(k).append(" AND "));

        final String queryString = String.format(
                "SELECT value FROM %1$s WHERE %2$s key = :key",
                target.getTableName(), where
        );

        final Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter("key", key);
        parameters.forEach(query::setParameter);

        try {
            // More than one matching row makes getSingleResult throw NonUniqueResultException,
            // which is not caught here, while no row falls to the empty result below.
            return Optional.of((String) query.getSingleResult());
        } catch (final NoResultException e) {
            return Optional.empty();
        }
    }

    @Override
    public void delete(T target, String key) {
        StringBuilder where = new StringBuilder();
        Map<String, Object> parameters = target.getParameters();

        parameters.forEach((k, v) -> where.append(k).append(" = :").append(k).append(" AND "));

        final String queryString = String.format(
                "DELETE FROM %1$s WHERE %2$s key = :key",
                target.getTableName(), where
        );
        final Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter("key", key);
        parameters.forEach(query::setParameter);
        // A missing key deletes zero rows and raises nothing.
        query.executeUpdate();
    }

}
